package com.velravio;

public final class R {
  private R() {}
}
