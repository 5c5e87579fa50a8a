package com.ralvavan.dp.connection;

public final class R {

    public static final class attr {
        public static final int loadingDrawable = 2130772061;
        public static final int afDefaultSrc = 2130772057;
        public static final int afUrl = 2130772058;
        public static final int adInDensity = 2130772059;
        public static final int afOrientation = 2130772085;
        public static final int afDotImage = 2130772082;
        public static final int afDotSpacing = 2130772083;
        public static final int afDotType = 2130772086;
        public static final int afDotCount = 2130772084;

        public attr() {
        }
    }

    public static final class bool {
        public static final int appirator_test_mode = 2131099654;

        public bool() {
        }
    }

    public static final class color {
        public static final int afau_clipping_menubar_color = 2131165187;
        public static final int appirator_button_start_color = 2131165203;
        public static final int appirator_button_end_color = 2131165202;
        public static final int appirator_button_text_color = 2131165204;

        public color() {
        }
    }

    public static final class drawable {
        public static final int scrollbar_handle_horizontal = 2130837882;
        public static final int afau_rounded_rect_10 = 2130837603;
        public static final int afau_popup_arrow_up = 2130837602;
        public static final int paged_indicator_dot = 2130837872;
        public static final int icon = 2130837863;
        public static final int button_appirator = 2130837827;
        public static final int afau_spinner_5 = 2130837615;
        public static final int afau_spinner_6 = 2130837616;
        public static final int ic_pause = 2130837857;
        public static final int afau_spinner_11 = 2130837611;
        public static final int afau_drop_shadow_5 = 2130837598;
        public static final int afau_clipping_share_mail_button = 2130837596;
        public static final int afau_clipping_share_twitter_button = 2130837597;
        public static final int scrollbar_handle_vertical = 2130837883;
        public static final int popup_arrow_right = 2130837877;
        public static final int afau_shadow15_down = 2130837604;
        public static final int afau_shadow15_up = 2130837607;
        public static final int afau_spinner_0 = 2130837608;
        public static final int afau_spinner_3 = 2130837613;
        public static final int popup_edges = 2130837879;
        public static final int background_waiting = 2130837822;
        public static final int scrollbar_handle_holo_dark = 2130837881;
        public static final int paged_indicator_dot_selected = 2130837874;
        public static final int ic_launcher = 2130837856;
        public static final int afau_spinner_1 = 2130837609;
        public static final int afau_spinner_7 = 2130837617;
        public static final int afau_clipping_save_button = 2130837594;
        public static final int afau_spinner_8 = 2130837618;
        public static final int afau_spinner_background_frame = 2130837620;
        public static final int afau_spinner_4 = 2130837614;
        public static final int afau_clipping_share_facebook_button = 2130837595;
        public static final int ic_action_select_all = 2130837854;
        public static final int afau_shadow15_right = 2130837606;
        public static final int paged_indicator_dot_normal = 2130837873;
        public static final int arrow_readmore = 2130837821;
        public static final int afau_popup_arrow_left = 2130837600;
        public static final int afau_popup_arrow_right = 2130837601;
        public static final int media_control_bar_strech = 2130837870;
        public static final int afau_spinner_9 = 2130837619;
        public static final int afau_clipping_button_divider_shape = 2130837592;
        public static final int afau_clipping_moveto_button = 2130837593;
        public static final int media_control_bar_back = 2130837869;
        public static final int afau_spinner_2 = 2130837612;
        public static final int ic_play = 2130837858;
        public static final int ic_fullscreen = 2130837855;
        public static final int popup_arrow_bottom = 2130837875;
        public static final int popup_arrow_left = 2130837876;
        public static final int afau_popup_arrow_down = 2130837599;
        public static final int popup_arrow_top = 2130837878;
        public static final int afau_shadow15_left = 2130837605;
        public static final int afau_spinner_10 = 2130837610;

        public drawable() {
        }
    }

    public static final class id {
        public static final int AFDragableAnimatedGrid = 2131296256;
        public static final int hdpi = 2131296283;
        public static final int fullscreen = 2131296425;
        public static final int single = 2131296302;
        public static final int mdpi = 2131296285;
        public static final int notifProgressBar = 2131296454;
        public static final int xhdpi = 2131296286;
        public static final int notifLayout = 2131296450;
        public static final int time_current2 = 2131296427;
        public static final int notifTitle = 2131296452;
        public static final int slash = 2131296423;
        public static final int notifDownloadTitle = 2131296431;
        public static final int rate = 2131296393;
        public static final int contener = 2131296416;
        public static final int afau_clipping_menubar_element_tag = 2131296260;
        public static final int notifDownloadLayout = 2131296429;
        public static final int pause = 2131296417;
        public static final int notifText = 2131296453;
        public static final int progressBar1 = 2131296436;
        public static final int linearLayout1 = 2131296457;
        public static final int ldpi = 2131296284;
        public static final int time = 2131296424;
        public static final int textView2 = 2131296437;
        public static final int linearLayout2 = 2131296435;
        public static final int time_current = 2131296420;
        public static final int cancelButton = 2131296438;
        public static final int mediacontroller_progress = 2131296422;
        public static final int message = 2131296392;
        public static final int notifDownloadProgressBar = 2131296432;
        public static final int caption = 2131296418;
        public static final int notifGlobalText = 2131296455;
        public static final int layout_progress = 2131296421;
        public static final int rateLater = 2131296394;
        public static final int mediacontroller_progress2 = 2131296428;
        public static final int linearLayout = 2131296434;
        public static final int notifDownloadSubTitle = 2131296433;
        public static final int contener2 = 2131296426;
        public static final int multiple = 2131296301;
        public static final int notifImage = 2131296451;
        public static final int notifDownloadImage = 2131296430;
        public static final int vertical = 2131296300;
        public static final int time_control = 2131296419;
        public static final int cancel = 2131296395;
        public static final int notifGlobalProgressBar = 2131296456;
        public static final int horizontal = 2131296299;

        public id() {
        }
    }

    public static final class integer {
        public static final int appirator_launches_until_prompt = 2131361795;
        public static final int appirator_days_until_prompt = 2131361794;
        public static final int appirator_days_before_reminding = 2131361793;

        public integer() {
        }
    }

    public static final class layout {
        public static final int notification_template_download = 2130903088;
        public static final int status_simple = 2130903098;
        public static final int appirater = 2130903077;
        public static final int status_bar_progress_download_last = 2130903095;
        public static final int status_double_progress_download = 2130903096;
        public static final int media_controller_recorder = 2130903087;
        public static final int progress_layout = 2130903089;
        public static final int status_error = 2130903097;
        public static final int main = 2130903085;
        public static final int media_controller = 2130903086;

        public layout() {
        }
    }

    public static final class anim {
        public static final int afau_pushleft_in = 2130968587;
        public static final int afau_appear = 2130968582;
        public static final int afau_fade_out = 2130968584;
        public static final int afau_pushdown_out = 2130968586;
        public static final int afau_spinner_indeterminate_anim = 2130968594;
        public static final int afau_pushdown_in = 2130968585;
        public static final int afau_pushup_out = 2130968592;
        public static final int afau_pushleft_out = 2130968588;
        public static final int afau_pushright_in = 2130968589;
        public static final int afau_pushright_out = 2130968590;
        public static final int afau_fade_in = 2130968583;
        public static final int afau_rotation = 2130968593;
        public static final int afau_pushup_in = 2130968591;

        public anim() {
        }
    }

    public static final class string {
        public static final int avepublishing_publisher_url = 2131493110;
        public static final int utils_extracting = 2131493349;
        public static final int afau_cameraview_single_camera_error = 2131492941;
        public static final int afau_cameraview_no_camera_error = 2131492940;
        public static final int afau_clipping_saved = 2131492942;
        public static final int task_notif_pending_downloads = 2131493322;
        public static final int change_password = 2131493119;
        public static final int task_notif_pending_download = 2131493321;
        public static final int download_error_http_data_error = 2131493164;
        public static final int appirator_app_title = 2131493102;
        public static final int error_not_enough_space_sdard = 2131493222;
        public static final int confirm_cancel = 2131493143;
        public static final int rate = 2131493298;
        public static final int download_task_error_connection_lost = 2131493169;
        public static final int utils_cancel = 2131493347;
        public static final int utils_back = 2131493346;
        public static final int no = 2131493249;
        public static final int afau_device_compatibility_error = 2131492943;
        public static final int error_connection_lost = 2131493219;
        public static final int download_error_too_many_redirects = 2131493166;
        public static final int utlis_error = 2131493391;
        public static final int download_task_label_download_finished = 2131493172;
        public static final int rate_cancel = 2131493299;
        public static final int downloads_complete = 2131493176;
        public static final int download_task_error_no_enough_space_sdard = 2131493170;
        public static final int download_task_error_no_space_sdard = 2131493171;
        public static final int download_error = 2131493160;
        public static final int unzip_ioerror = 2131493338;
        public static final int unzip_task_error_filenotfound = 2131493340;
        public static final int download_error_file_already_exists = 2131493163;
        public static final int download_error_unhandled_http_code = 2131493167;
        public static final int hello = 2131493228;
        public static final int unzip_task_error_nospace = 2131493341;
        public static final int dp_connection_error_ok = 2131493198;
        public static final int download_error_cannot_resume = 2131493161;
        public static final int download_error_insufficient_space = 2131493165;
        public static final int download_error_device_not_found = 2131493162;
        public static final int utils_error = 2131493348;
        public static final int app_name = 2131493101;
        public static final int unzip_task_error_ziperror = 2131493342;
        public static final int rate_message = 2131493301;
        public static final int yes = 2131493351;
        public static final int appirator_market_url = 2131493103;
        public static final int unzip_task_error_cancelled = 2131493339;
        public static final int rate_title = 2131493302;
        public static final int rate_later = 2131493300;
        public static final int download_task_label_downloading = 2131493173;
        public static final int afutils_unzip_task_progress_rm_old = 2131493096;
        public static final int dp_connection_error_503 = 2131493177;
        public static final int dp_connection_error_account_not_valid = 2131493178;
        public static final int dp_connection_error_action_failed = 2131493179;
        public static final int dp_connection_error_bad_application = 2131493180;
        public static final int dp_connection_error_bad_marketplace = 2131493181;
        public static final int dp_connection_error_bad_parameter = 2131493182;
        public static final int dp_connection_error_check_login = 2131493183;
        public static final int dp_connection_error_database = 2131493184;
        public static final int dp_connection_error_inapp_invalid_sku = 2131493185;
        public static final int dp_connection_error_issue_not_acquired = 2131493186;
        public static final int dp_connection_error_issue_not_found = 2131493187;
        public static final int dp_connection_error_limit_reached = 2131493188;
        public static final int dp_connection_error_location_unavailable = 2131493189;
        public static final int dp_connection_error_login_already_created = 2131493190;
        public static final int dp_connection_error_malformed_data = 2131493191;
        public static final int dp_connection_error_manifest_mismatch = 2131493192;
        public static final int dp_connection_error_missing_certificate = 2131493193;
        public static final int dp_connection_error_missing_fields = 2131493194;
        public static final int dp_connection_error_no_connection = 2131493195;
        public static final int dp_connection_error_no_server_connection = 2131493196;
        public static final int dp_connection_error_no_session = 2131493197;
        public static final int dp_connection_error_push_service = 2131493199;
        public static final int dp_connection_error_push_service_disabled = 2131493200;
        public static final int dp_connection_error_push_service_missing = 2131493201;
        public static final int dp_connection_error_push_service_update_required = 2131493202;
        public static final int dp_connection_error_server = 2131493203;
        public static final int dp_connection_error_session_already_exists = 2131493204;
        public static final int dp_connection_error_this_mobile_app_is_running_in_demo_mode = 2131493205;
        public static final int dp_connection_error_timeout = 2131493206;
        public static final int dp_connection_error_unknown = 2131493207;
        public static final int dp_connection_error_user_creation = 2131493208;
        public static final int dp_connection_error_user_session_already_exists = 2131493209;
        public static final int dp_connection_error_valid_application_certificate = 2131493210;
        public static final int dp_connection_error_voucher_not_valid = 2131493211;
        public static final int dp_connection_no_content_available = 2131493212;
        public static final int dp_connection_this_product_does_not_exist = 2131493213;
        public static final int afutils_unzip_task_progress_done = 2131493095;
        public static final int afutils_unzip_task_progress_unziping = 2131493097;
        public static final int error_no_active_connection = 2131493220;
        public static final int error_no_connection = 2131493221;

        public string() {
        }
    }

    public static final class styleable {
        public static final int PageIndicator_afDotCount = 2;
        public static final int DirectionalPager_android_clickable = 29;
        public static final int DirectionalPager_android_nextFocusLeft = 25;
        public static final int DirectionalPager_android_id = 8;
        public static final int DirectionalPager_android_fadeScrollbars = 44;
        public static final int AsyncImageView_afDefaultSrc = 0;
        public static final int PageIndicator_afDotType = 4;
        public static final int DirectionalPager_android_scrollbarSize = 0;
        public static final int DirectionalPager_android_scrollbarStyle = 7;
        public static final int AsyncImageView_adInDensity = 2;
        public static final int DirectionalPager_android_duplicateParentState = 33;
        public static final int DwiinaarAsyncImageView_loadingDrawable = 0;
        public static final int DirectionalPager_android_nextFocusRight = 26;
        public static final int DirectionalPager_android_paddingBottom = 17;
        public static final int DirectionalPager_android_nextFocusDown = 28;
        public static final int DirectionalPager_android_fadingEdge = 23;
        public static final int DirectionalPager_android_scrollbarAlwaysDrawVerticalTrack = 6;
        public static final int DirectionalPager_android_scrollbarFadeDuration = 42;
        public static final int DirectionalPager_android_scrollbarDefaultDelayBeforeFade = 43;
        public static final int DirectionalPager_android_fadingEdgeLength = 24;
        public static final int DirectionalPager_android_scrollbarThumbVertical = 2;
        public static final int DirectionalPager_android_paddingLeft = 14;
        public static final int DirectionalPager_android_focusable = 18;
        public static final int DirectionalPager_android_background = 12;
        public static final int DirectionalPager_android_isScrollContainer = 38;
        public static final int AsyncImageView_afUrl = 1;
        public static final int PageIndicator_afOrientation = 3;
        public static final int DirectionalPager_android_contentDescription = 41;
        public static final int DirectionalPager_android_padding = 13;
        public static final int DirectionalPager_android_soundEffectsEnabled = 36;
        public static final int DirectionalPager_android_paddingRight = 16;
        public static final int DirectionalPager_android_minWidth = 34;
        public static final int PageIndicator_afDotSpacing = 1;
        public static final int DirectionalPager_android_scrollbarTrackVertical = 4;
        public static final int DirectionalPager_android_minHeight = 35;
        public static final int DirectionalPager_android_scrollY = 11;
        public static final int DirectionalPager_android_scrollbarAlwaysDrawHorizontalTrack = 5;
        public static final int DirectionalPager_android_hapticFeedbackEnabled = 39;
        public static final int DirectionalPager_android_scrollX = 10;
        public static final int DirectionalPager_android_keepScreenOn = 37;
        public static final int DirectionalPager_android_longClickable = 30;
        public static final int DirectionalPager_android_drawingCacheQuality = 32;
        public static final int PageIndicator_afDotImage = 0;
        public static final int DirectionalPager_android_scrollbars = 22;
        public static final int DirectionalPager_android_tag = 9;
        public static final int DirectionalPager_android_focusableInTouchMode = 19;
        public static final int DirectionalPager_android_fitsSystemWindows = 21;
        public static final int DirectionalPager_android_onClick = 40;
        public static final int DirectionalPager_android_scrollbarThumbHorizontal = 1;
        public static final int DirectionalPager_android_visibility = 20;
        public static final int DirectionalPager_android_paddingTop = 15;
        public static final int DirectionalPager_android_scrollbarTrackHorizontal = 3;
        public static final int DirectionalPager_android_nextFocusUp = 27;
        public static final int DirectionalPager_android_saveEnabled = 31;
        public static final int[] AsyncImageView = {R.attr.afDefaultSrc, R.attr.afUrl, R.attr.adInDensity};
        public static final int[] DirectionalPager = {16842851, 16842852, 16842853, 16842854, 16842855, 16842856, 16842857, 16842879, 16842960, 16842961, 16842962, 16842963, 16842964, 16842965, 16842966, 16842967, 16842968, 16842969, 16842970, 16842971, 16842972, 16842973, 16842974, 16842975, 16842976, 16842977, 16842978, 16842979, 16842980, 16842981, 16842982, 16842983, 16842984, 16842985, 16843071, 16843072, 16843285, 16843286, 16843342, 16843358, 16843375, 16843379, 16843432, 16843433, 16843434};
        public static final int[] PageIndicator = {R.attr.afDotImage, R.attr.afDotSpacing, R.attr.afDotCount, R.attr.afOrientation, R.attr.afDotType};
        public static final int[] DwiinaarAsyncImageView = {R.attr.loadingDrawable};

        public styleable() {
        }
    }

    public static final class style {
        public static final int NotificationText = 2131558413;
        public static final int NotificationTitle = 2131558414;
        public static final int ForceDialogThemeSelector = 2131558411;
        public static final int appiratorButton = 2131558551;

        public style() {
        }
    }

    public R() {
    }
}
