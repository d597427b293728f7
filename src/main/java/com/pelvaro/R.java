package com.pelvaro;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int icon_share = 0x7f0700c0;
  }

  public static final class id {
    private id() {}

    public static int icon = 0x7f0900fe;

    public static int rvPaymentModesList = 0x7f0901b7;

    public static int tvName = 0x7f090232;

    public static int tvNoAppAvailable = 0x7f090233;
  }

  public static final class layout {
    private layout() {}

    public static int payment_mode_item = 0x7f0c006e;

    public static int payment_modes = 0x7f0c006f;
  }

  public static final class string {
    private string() {}

    public static int no_apps_available = 0x7f1200d7;
  }
}
