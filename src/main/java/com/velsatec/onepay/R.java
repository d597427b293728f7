package com.velsatec.onepay;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int slide_down = 0x7f01004d;

    public static int slide_up = 0x7f01004e;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f040022;

    public static int purple_200 = 0x7f04030a;

    public static int purple_500 = 0x7f04030b;

    public static int purple_700 = 0x7f04030c;

    public static int teal_200 = 0x7f040319;

    public static int teal_700 = 0x7f04031a;

    public static int white = 0x7f040336;
  }

  public static final class drawable {
    private drawable() {}

    public static int bottom_sheet_background = 0x7f070089;
  }

  public static final class id {
    private id() {}

    public static int frameContainer = 0x7f0900e9;
  }

  public static final class layout {
    private layout() {}

    public static int frame_container = 0x7f0c0030;
  }

  public static final class string {
    private string() {}

    public static int noInternetConnect = 0x7f1200d6;
  }

  public static final class style {
    private style() {}

    public static int BottomSheetDialogTheme = 0x7f130126;

    public static int CustomBottomSheetStyle = 0x7f13012c;

    public static int DialogSlideAnimation = 0x7f13012f;

    public static int FullScreenDialog = 0x7f130130;
  }
}
