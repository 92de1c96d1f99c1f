package com.rensabex.autotaxiview;

public final class R {
  private R() {}

  public static final class anim {
    public static final int enter_from_left = 2130771996;
    public static final int enter_from_right = 2130771997;
    public static final int exit_to_left = 2130771998;
    public static final int exit_to_right = 2130771999;
    public static final int slide_in = 2130772004;
    public static final int slide_out = 2130772005;
    public static final int stay = 2130772006;

    private anim() {
    }
  }

  public static final class color {
    public static final int AliceBlue = 2131034112;
    public static final int activity = 2131034140;
    public static final int allcars = 2131034141;
    public static final int black = 2131034148;
    public static final int blank = 2131034149;
    public static final int colorAccent = 2131034169;
    public static final int colorPrimary = 2131034170;
    public static final int colorPrimaryDark = 2131034171;
    public static final int eleythera = 2131034238;
    public static final int favorites = 2131034241;
    public static final int green = 2131034244;
    public static final int home = 2131034247;
    public static final int ic_launcher_background = 2131034248;
    public static final int icon_color = 2131034249;
    public static final int main = 2131034568;
    public static final int misthomena = 2131034673;
    public static final int promisthomena = 2131034736;
    public static final int purple_200 = 2131034737;
    public static final int purple_500 = 2131034738;
    public static final int purple_700 = 2131034739;
    public static final int red = 2131034741;
    public static final int settings = 2131034748;
    public static final int teal_200 = 2131034755;
    public static final int teal_700 = 2131034756;
    public static final int white = 2131034762;
    public static final int yellow = 2131034763;

    private color() {
    }
  }

  public static final class dimen {
    public static final int chart_width = 2131099736;
    public static final int dp_10 = 2131099822;
    public static final int dp_15 = 2131099823;
    public static final int dp_16 = 2131099824;
    public static final int dp_18 = 2131099825;
    public static final int dp_2 = 2131099826;
    public static final int dp_25 = 2131099827;
    public static final int dp_26 = 2131099828;
    public static final int dp_30 = 2131099829;
    public static final int dp_32 = 2131099830;
    public static final int dp_48 = 2131099831;
    public static final int dp_8 = 2131099832;
    public static final int sp_10 = 2131100254;
    public static final int sp_17 = 2131100255;
    public static final int sp_18 = 2131100256;
    public static final int sp_20 = 2131100257;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int automato = 2131165270;
    public static final int background = 2131165273;
    public static final int background2 = 2131165274;
    public static final int background3 = 2131165275;
    public static final int background4 = 2131165276;
    public static final int background5 = 2131165277;
    public static final int background7 = 2131165278;
    public static final int background8 = 2131165279;
    public static final int background9 = 2131165280;
    public static final int backgroundtime = 2131165281;
    public static final int bottonnavseector = 2131165282;
    public static final int btnshape = 2131165291;
    public static final int btnshapegbtn = 2131165292;
    public static final int btnshapepress = 2131165293;
    public static final int btnshapepressgbtn = 2131165294;
    public static final int calls = 2131165295;
    public static final int calls_click = 2131165296;
    public static final int compass = 2131165335;
    public static final int custom1 = 2131165336;
    public static final int driver = 2131165342;
    public static final int eleytheraback = 2131165343;
    public static final int eleythero = 2131165344;
    public static final int erorrnet = 2131165345;
    public static final int errorback = 2131165346;
    public static final int facebook = 2131165347;
    public static final int fivestart = 2131165348;
    public static final int glogo = 2131165349;
    public static final int google = 2131165350;
    public static final int ic_activity = 2131165353;
    public static final int ic_heart = 2131165355;
    public static final int ic_home = 2131165356;
    public static final int ic_launcher_background = 2131165358;
    public static final int ic_launcher_foreground = 2131165359;
    public static final int ic_menu = 2131165363;
    public static final int ic_settings = 2131165368;
    public static final int id = 2131165369;
    public static final int internet = 2131165370;
    public static final int logo = 2131165371;
    public static final int logo60dp = 2131165372;
    public static final int logoback = 2131165373;
    public static final int map = 2131165382;
    public static final int map_click = 2131165383;
    public static final int marker_filled_blue = 2131165384;
    public static final int marker_filled_bluesmall = 2131165385;
    public static final int marker_filled_green = 2131165386;
    public static final int marker_filled_greensmall = 2131165387;
    public static final int marker_filled_red = 2131165388;
    public static final int marker_filled_redsmall = 2131165389;
    public static final int message = 2131165400;
    public static final int misthomenaback = 2131165401;
    public static final int misthomeno = 2131165402;
    public static final int pinakida = 2131165426;
    public static final int promisthomenaback = 2131165427;
    public static final int radevou = 2131165428;
    public static final int radiuswhite = 2131165429;
    public static final int rectangle = 2131165430;
    public static final int rounded = 2131165431;
    public static final int roundedbtns = 2131165432;
    public static final int roundedbtnsgbtn = 2131165433;
    public static final int roundedgbtn = 2131165434;
    public static final int roundedhint = 2131165435;
    public static final int route = 2131165436;
    public static final int search = 2131165437;
    public static final int settings = 2131165438;
    public static final int settings_click = 2131165439;
    public static final int star = 2131165440;
    public static final int starrate = 2131165441;
    public static final int status_eleythero = 2131165442;
    public static final int status_misthomeno = 2131165443;
    public static final int synergazomeno = 2131165444;
    public static final int synoloback = 2131165445;
    public static final int taxidriver = 2131165446;
    public static final int transparent = 2131165451;
    public static final int xeiristria = 2131165452;

    private drawable() {
    }
  }

  public static final class id {
    public static final int RlMain = 2131230727;
    public static final int agent = 2131230795;
    public static final int agentC = 2131230796;
    public static final int allcars = 2131230801;
    public static final int autocheck = 2131230814;
    public static final int back_press = 2131230816;
    public static final int buttonOk = 2131230835;
    public static final int callsRadevouWv = 2131230839;
    public static final int callsWv = 2131230840;
    public static final int connection = 2131230884;
    public static final int direction = 2131230914;
    public static final int eleythera = 2131230940;
    public static final int fitCars = 2131230954;
    public static final int fragment_container = 2131230964;
    public static final int google_map = 2131230971;
    public static final int guideline1 = 2131230978;
    public static final int hint = 2131230982;
    public static final int imageView2 = 2131230996;
    public static final int imageview_comment = 2131230997;
    public static final int loading = 2131231020;
    public static final int loadingLayout = 2131231021;
    public static final int loadingRequest = 2131231022;
    public static final int loginSplash = 2131231023;
    public static final int lottielogin = 2131231025;
    public static final int lottieloginsainis = 2131231026;
    public static final int mainLayout = 2131231027;
    public static final int mainWv = 2131231028;
    public static final int message = 2131231053;
    public static final int misthomena = 2131231056;
    public static final int name = 2131231088;
    public static final int navigation = 2131231089;
    public static final int promisthomena = 2131231134;
    public static final int rate_emoji = 2131231136;
    public static final int rate_result_title = 2131231137;
    public static final int rtb = 2131231149;
    public static final int searchCar = 2131231161;
    public static final int searchCarID = 2131231162;
    public static final int settingsWv = 2131231176;
    public static final int speed = 2131231196;
    public static final int star1 = 2131231207;
    public static final int star2 = 2131231208;
    public static final int star3 = 2131231209;
    public static final int star4 = 2131231210;
    public static final int star5 = 2131231211;
    public static final int status = 2131231218;
    public static final int swipeContainer = 2131231225;
    public static final int synola = 2131231226;
    public static final int taxi = 2131231241;
    public static final int timeResponse = 2131231264;
    public static final int topviewBar = 2131231271;
    public static final int webview = 2131231297;

    private id() {
    }
  }

  public static final class layout {
    public static final int activity_main = 2131427356;
    public static final int dialog_message = 2131427382;
    public static final int dialog_wifi = 2131427383;
    public static final int fragment_calls = 2131427384;
    public static final int fragment_custom_radevou_wv = 2131427385;
    public static final int fragment_custom_wv = 2131427386;
    public static final int fragment_map = 2131427387;
    public static final int fragment_setting = 2131427388;
    public static final int marker_info_window = 2131427393;
    public static final int rating = 2131427453;

    private layout() {
    }
  }

  public static final class menu {
    public static final int bottomnav = 2131492864;

    private menu() {
    }
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131558400;
    public static final int ic_launcher_foreground = 2131558401;
    public static final int ic_launcher_round = 2131558402;

    private mipmap() {
    }
  }

  public static final class raw {
    public static final int enter = 2131689472;
    public static final int facebook = 2131689473;
    public static final int fitcars = 2131689475;
    public static final int google = 2131689476;
    public static final int loading = 2131689477;
    public static final int loadingsainis = 2131689478;
    public static final int map_style = 2131689479;
    public static final int search = 2131689480;
    public static final int volume = 2131689481;
    public static final int wifi = 2131689482;

    private raw() {
    }
  }

  public static final class string {
    public static final int all = 2131755035;
    public static final int app_name = 2131755037;
    public static final int com_google_firebase_crashlytics_mapping_file_id = 2131755046;
    public static final int connectionerror = 2131755088;
    public static final int default_web_client_id = 2131755090;
    public static final int error = 2131755091;
    public static final int exitapp = 2131755093;
    public static final int facebook_app_id = 2131755097;
    public static final int facebook_client_token = 2131755098;
    public static final int fb_login_protocol_scheme = 2131755102;
    public static final int free = 2131755103;
    public static final int gcm_defaultSenderId = 2131755104;
    public static final int google_api_key = 2131755105;
    public static final int google_app_id = 2131755106;
    public static final int google_crash_reporting_api_key = 2131755107;
    public static final int google_storage_bucket = 2131755108;
    public static final int lib_rate_roboto_medium = 2131755113;
    public static final int messageNoConnecetion = 2131755149;
    public static final int noConnection = 2131755186;
    public static final int notvalidemail = 2131755187;
    public static final int prerented = 2131755193;
    public static final int project_id = 2131755194;
    public static final int rating = 2131755195;
    public static final int rented = 2131755196;
    public static final int retry = 2131755197;
    public static final int retry_connect = 2131755198;
    public static final int update = 2131755201;
    public static final int updatemsg = 2131755202;

    private string() {
    }
  }

  public static final class style {
    public static final int AppTheme = 2131820552;
    public static final int AppTheme_MaterialDialogTheme = 2131820553;
    public static final int Theme_AutoTaxiViewNuevo = 2131821077;

    private style() {
    }
  }

  public static final class xml {
    public static final int backup_rules = 2131951616;
    public static final int data_extraction_rules = 2131951617;
    public static final int file_paths = 2131951618;
    public static final int network_security_config = 2131951620;
    public static final int provider_paths = 2131951621;

    private xml() {
    }
  }
}
