package com.telrevik.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int appColor = 0x7f04001d;

    public static int black = 0x7f040022;

    public static int colorAccent = 0x7f040033;

    public static int colorPrimary = 0x7f040034;

    public static int colorPrimaryDark = 0x7f040035;

    public static int ic_launcher_background = 0x7f040071;

    public static int white = 0x7f040336;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_images_avatar = 0x7f070077;

    public static int assets_images_background = 0x7f070078;

    public static int assets_images_call = 0x7f070079;

    public static int assets_images_dollar_symbol = 0x7f07007a;

    public static int assets_images_edit = 0x7f07007b;

    public static int assets_images_eye = 0x7f07007c;

    public static int assets_images_logo = 0x7f07007d;

    public static int assets_images_notifications = 0x7f07007e;

    public static int assets_images_pattern_shape = 0x7f07007f;

    public static int assets_images_right = 0x7f070080;

    public static int assets_images_rocket = 0x7f070081;

    public static int assets_images_select = 0x7f070082;

    public static int assets_images_trusted = 0x7f070083;

    public static int assets_images_wallet = 0x7f070084;

    public static int assets_images_whatsapp = 0x7f070085;

    public static int logo = 0x7f0700c2;

    public static int node_modules_reactnativeelementdropdown_src_assets_close = 0x7f0700fe;

    public static int node_modules_reactnativeelementdropdown_src_assets_down = 0x7f0700ff;

    public static int node_modules_reactnavigation_drawer_lib_module_views_assets_toggledrawericon = 0x7f070100;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f070101;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f070102;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f070103;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f070104;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f070105;

    public static int rn_edit_text_material = 0x7f070117;

    public static int splash = 0x7f07011a;
  }

  public static final class font {
    private font() {}

    public static int font_regular = 0x7f080000;

    public static int merienda = 0x7f080001;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0a0043;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen = 0x7f0c0033;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f12001d;

    public static int gcm_defaultSenderId = 0x7f120063;

    public static int google_api_key = 0x7f120064;

    public static int google_app_id = 0x7f120065;

    public static int google_crash_reporting_api_key = 0x7f120066;

    public static int google_storage_bucket = 0x7f120067;

    public static int project_id = 0x7f1200de;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f13000d;

    public static int AppTheme_Alert_Button_Negative = 0x7f13000e;

    public static int AppTheme_Alert_Button_Neutral = 0x7f13000f;

    public static int AppTheme_Alert_Button_Positive = 0x7f130010;

    public static int AppTheme_DatePickerDialog = 0x7f130011;
  }

  public static final class xml {
    private xml() {}

    public static int provider_paths = 0x7f150003;
  }
}
