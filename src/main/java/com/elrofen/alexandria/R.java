package com.elrofen.alexandria;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;
    public static int purple_200 = 0x7f05028b;
    public static int purple_500 = 0x7f05028c;
    public static int purple_700 = 0x7f05028d;
    public static int teal_200 = 0x7f05029a;
    public static int teal_700 = 0x7f05029b;
    public static int white = 0x7f0502a0;
    private color() {}
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 0x7f060051;
    public static int activity_vertical_margin = 0x7f060052;
    public static int fab_margin = 0x7f060094;
    public static int nav_header_height = 0x7f0602bc;
    public static int nav_header_vertical_spacing = 0x7f0602bd;
    private dimen() {}
  }

  public static final class drawable {
    public static int alexandria_logo_long_vector = 0x7f070077;
    public static int baseline_keyboard_arrow_down_24 = 0x7f07007a;
    public static int baseline_keyboard_arrow_right_24 = 0x7f07007b;
    public static int button_colored = 0x7f070084;
    public static int edittext_bg = 0x7f0700a1;
    public static int ic_add = 0x7f0700af;
    public static int ic_alexandria_logo = 0x7f0700b0;
    public static int ic_arrow_back = 0x7f0700b1;
    public static int ic_delete = 0x7f0700b6;
    public static int ic_eye_closed = 0x7f0700b7;
    public static int ic_eye_open = 0x7f0700b8;
    public static int ic_home = 0x7f0700ba;
    public static int ic_menu_camera = 0x7f0700bf;
    public static int ic_menu_gallery = 0x7f0700c0;
    public static int ic_menu_slideshow = 0x7f0700c1;
    public static int ic_more = 0x7f0700c2;
    public static int ic_profile = 0x7f0700c7;
    public static int ic_search = 0x7f0700ca;
    public static int jorma = 0x7f0700cc;
    public static int round_outline = 0x7f070114;
    public static int rounded_button = 0x7f070115;
    public static int side_nav_bar = 0x7f070116;
    public static int wikipedia_w = 0x7f07011a;
    private drawable() {}
  }

  public static final class id {
    public static int ProfileGivenName = 0x7f08000a;
    public static int ProfileUsername = 0x7f08000b;
    public static int action_delete = 0x7f080042;
    public static int action_edit = 0x7f080044;
    public static int action_remove = 0x7f08004b;
    public static int action_report = 0x7f08004c;
    public static int action_save = 0x7f08004d;
    public static int action_settings = 0x7f08004e;
    public static int addModuleImageEdit = 0x7f080053;
    public static int addModuleText = 0x7f080054;
    public static int agreeCheckbox = 0x7f080057;
    public static int back_button_add_course = 0x7f08006a;
    public static int back_button_course = 0x7f08006b;
    public static int back_button_edit_course = 0x7f08006c;
    public static int back_button_pdf = 0x7f08006d;
    public static int bottom_nav = 0x7f080075;
    public static int btnDone = 0x7f08007f;
    public static int btnLogin = 0x7f080080;
    public static int btnNext = 0x7f080081;
    public static int btn_back = 0x7f080082;
    public static int clearFileButton = 0x7f08009c;
    public static int constraintLayout = 0x7f0800a9;
    public static int constraintLayout2 = 0x7f0800aa;
    public static int courseActivityDropdownButton = 0x7f0800b7;
    public static int courseCard = 0x7f0800b8;
    public static int courseCardEditable = 0x7f0800b9;
    public static int courseDesc = 0x7f0800ba;
    public static int courseDescEdit = 0x7f0800bb;
    public static int courseDropdownButton = 0x7f0800bc;
    public static int courseImage = 0x7f0800bd;
    public static int courseImageEdit = 0x7f0800be;
    public static int courseName = 0x7f0800bf;
    public static int courseNameEdit = 0x7f0800c0;
    public static int deleteModuleButton = 0x7f0800cf;
    public static int deleteUnitButton = 0x7f0800d0;
    public static int delete_profile_button = 0x7f0800d1;
    public static int docButton = 0x7f0800e1;
    public static int drawer_layout = 0x7f0800ea;
    public static int dropdownImage = 0x7f0800eb;
    public static int dropdownImageEdit = 0x7f0800ec;
    public static int etDateOfBirth = 0x7f080100;
    public static int etEmail = 0x7f080101;
    public static int etName = 0x7f080102;
    public static int etPassword = 0x7f080103;
    public static int etUsername = 0x7f080104;
    public static int fab = 0x7f080108;
    public static int fileName = 0x7f08010a;
    public static int fileNameConstraintLayout = 0x7f08010b;
    public static int header_view = 0x7f08012a;
    public static int homeCourseRecycler = 0x7f080130;
    public static int imageView = 0x7f08013f;
    public static int imageView3 = 0x7f080140;
    public static int ivShowPassword = 0x7f08014c;
    public static int linearLayout = 0x7f080158;
    public static int linearLayout2 = 0x7f080159;
    public static int listView = 0x7f08015b;
    public static int logo = 0x7f08015e;
    public static int logoutTextView = 0x7f08015f;
    public static int mobile_navigation = 0x7f080180;
    public static int moduleCard = 0x7f080181;
    public static int moduleDesc = 0x7f080182;
    public static int moduleEditableRecycler = 0x7f080183;
    public static int moduleName = 0x7f080184;
    public static int moduleNameEditable = 0x7f080185;
    public static int moduleRecycler = 0x7f080186;
    public static int moduleTypeButtonToggleGroup = 0x7f080187;
    public static int moduleTypeTextView = 0x7f080188;
    public static int myCoursesText2 = 0x7f0801a8;
    public static int nav_gallery = 0x7f0801ac;
    public static int nav_home = 0x7f0801ad;
    public static int nav_host_fragment = 0x7f0801ae;
    public static int nav_host_fragment_content_main = 0x7f0801b0;
    public static int nav_profile = 0x7f0801b1;
    public static int nav_search = 0x7f0801b2;
    public static int nav_slideshow = 0x7f0801b3;
    public static int newModuleCard = 0x7f0801be;
    public static int newUnitButton = 0x7f0801bf;
    public static int outlinedDoBField = 0x7f0801cd;
    public static int outlinedEmailField = 0x7f0801ce;
    public static int outlinedNameField = 0x7f0801cf;
    public static int outlinedPasswordField = 0x7f0801d0;
    public static int outlinedTextField = 0x7f0801d1;
    public static int outlinedUsernameField = 0x7f0801d2;
    public static int passwordLayout = 0x7f0801dd;
    public static int pdfView = 0x7f0801e2;
    public static int profileHeader = 0x7f0801ed;
    public static int profilePicture = 0x7f0801ee;
    public static int profile_picture = 0x7f0801ef;
    public static int profile_view_pager = 0x7f0801f0;
    public static int publishButton = 0x7f0801f3;
    public static int recyclerCourseInfo = 0x7f0801fa;
    public static int recyclerEditCourseInfo = 0x7f0801fb;
    public static int saveButton = 0x7f080208;
    public static int search_edit_text = 0x7f080219;
    public static int search_results_recycler_view = 0x7f08021d;
    public static int settings_btn_back = 0x7f080232;
    public static int settings_button = 0x7f080233;
    public static int tab_layout = 0x7f08025f;
    public static int termsTextView = 0x7f08026d;
    public static int textView = 0x7f080275;
    public static int text_gallery = 0x7f080276;
    public static int text_slideshow = 0x7f08027a;
    public static int toolbar = 0x7f080287;
    public static int tvErrorMessage = 0x7f080296;
    public static int tvModuleName = 0x7f080297;
    public static int tvSignUp = 0x7f080298;
    public static int tvSignUpLink = 0x7f080299;
    public static int tv_unit = 0x7f08029a;
    public static int unitCard = 0x7f08029d;
    public static int unitCardEditable = 0x7f08029e;
    public static int unitEditable = 0x7f08029f;
    public static int unitEditableRecycler = 0x7f0802a0;
    public static int unitModuleList = 0x7f0802a1;
    public static int unitName = 0x7f0802a2;
    public static int unitRecycler = 0x7f0802a3;
    public static int uploadDocumentButton = 0x7f0802a6;
    public static int urlInputEditText = 0x7f0802a7;
    public static int urlTextView = 0x7f0802a8;
    public static int userCreatedCoursesRecycler = 0x7f0802aa;
    public static int userSavedCoursesRecycler = 0x7f0802ab;
    public static int videoButton = 0x7f0802ad;
    public static int view = 0x7f0802ae;
    public static int web_btn_back = 0x7f0802b7;
    public static int websiteButton = 0x7f0802b8;
    public static int webview = 0x7f0802b9;
    private id() {}
  }

  public static final class layout {
    public static int activity_add_course = 0x7f0b001c;
    public static int activity_course = 0x7f0b001d;
    public static int activity_edit_course = 0x7f0b001e;
    public static int activity_list_module = 0x7f0b001f;
    public static int activity_login = 0x7f0b0020;
    public static int activity_main = 0x7f0b0021;
    public static int activity_module_pdf = 0x7f0b0022;
    public static int activity_module_web = 0x7f0b0023;
    public static int activity_profile_picture = 0x7f0b0024;
    public static int activity_settings = 0x7f0b0025;
    public static int activity_signup = 0x7f0b0026;
    public static int app_bar_main = 0x7f0b0027;
    public static int content_main = 0x7f0b002a;
    public static int course_card = 0x7f0b002b;
    public static int course_card_editable = 0x7f0b002c;
    public static int fragment_gallery = 0x7f0b003f;
    public static int fragment_home = 0x7f0b0040;
    public static int fragment_profile = 0x7f0b0041;
    public static int fragment_profile_courses = 0x7f0b0042;
    public static int fragment_search = 0x7f0b0043;
    public static int fragment_slideshow = 0x7f0b0044;
    public static int fragment_user_created_courses = 0x7f0b0045;
    public static int fragment_user_saved_courses = 0x7f0b0046;
    public static int module_card = 0x7f0b0074;
    public static int module_card_editable = 0x7f0b0075;
    public static int nav_header_main = 0x7f0b0096;
    public static int unit_card = 0x7f0b00aa;
    public static int unit_card_editable = 0x7f0b00ab;
    public static int unit_card_recycler = 0x7f0b00ac;
    public static int unit_text = 0x7f0b00ad;
    private layout() {}
  }

  public static final class menu {
    public static int activity_main_drawer = 0x7f0d0000;
    public static int bottom_nav_menu = 0x7f0d0001;
    public static int course_card_menu = 0x7f0d0002;
    public static int main = 0x7f0d0004;
    public static int settings_menu = 0x7f0d0005;
    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_background = 0x7f0e0001;
    public static int ic_launcher_foreground = 0x7f0e0002;
    public static int ic_launcher_round = 0x7f0e0003;
    private mipmap() {}
  }

  public static final class navigation {
    public static int mobile_navigation = 0x7f0f0000;
    private navigation() {}
  }

  public static final class string {
    public static int action_settings = 0x7f12001b;
    public static int app_name = 0x7f12001d;
    public static int firebase_database_url = 0x7f120050;
    public static int gcm_defaultSenderId = 0x7f1200af;
    public static int google_api_key = 0x7f1200b0;
    public static int google_app_id = 0x7f1200b1;
    public static int google_crash_reporting_api_key = 0x7f1200b2;
    public static int google_storage_bucket = 0x7f1200b3;
    public static int hello_blank_fragment = 0x7f1200b4;
    public static int menu_gallery = 0x7f1200e0;
    public static int menu_home = 0x7f1200e1;
    public static int menu_slideshow = 0x7f1200e2;
    public static int nav_header_desc = 0x7f120123;
    public static int nav_header_subtitle = 0x7f120124;
    public static int nav_header_title = 0x7f120125;
    public static int navigation_drawer_close = 0x7f120126;
    public static int navigation_drawer_open = 0x7f120127;
    public static int project_id = 0x7f120134;
    public static int title_activity_add_course = 0x7f120142;
    public static int title_activity_edit_course = 0x7f120143;
    public static int title_activity_login = 0x7f120144;
    public static int title_activity_module_list = 0x7f120145;
    public static int title_activity_pdfmodule = 0x7f120146;
    public static int title_activity_profile_picture = 0x7f120147;
    public static int title_activity_profile_settings = 0x7f120148;
    public static int title_activity_sign_up = 0x7f120149;
    public static int title_activity_web_module = 0x7f12014a;
    private string() {}
  }

  public static final class style {
    public static int AppTheme_NoActionBar = 0x7f130009;
    public static int BubbleEditText = 0x7f13011a;
    public static int Circular = 0x7f13011e;
    public static int RoundedSquare = 0x7f130178;
    public static int Theme_Alexandria = 0x7f13023c;
    public static int Theme_Alexandria_AppBarOverlay = 0x7f13023d;
    public static int Theme_Alexandria_NoActionBar = 0x7f13023e;
    public static int Theme_Alexandria_PopupOverlay = 0x7f13023f;
    public static int Widget_AppCompat_Button_Colored = 0x7f130324;
    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f150000;
    public static int data_extraction_rules = 0x7f150001;
    private xml() {}
  }
}
