package com.ralvavan.utils;

public final class R {
    public static final class anim {
        public static final int afau_appear = 0x7f040006;
        public static final int afau_fade_in = 0x7f040007;
        public static final int afau_fade_out = 0x7f040008;
        public static final int afau_pushdown_in = 0x7f040009;
        public static final int afau_pushdown_out = 0x7f04000a;
        public static final int afau_pushleft_in = 0x7f04000b;
        public static final int afau_pushleft_out = 0x7f04000c;
        public static final int afau_pushright_in = 0x7f04000d;
        public static final int afau_pushright_out = 0x7f04000e;
        public static final int afau_pushup_in = 0x7f04000f;
        public static final int afau_pushup_out = 0x7f040010;
        public static final int afau_rotation = 0x7f040011;
        public static final int afau_spinner_indeterminate_anim = 0x7f040012;
    }
    public static final class attr {
        public static final int adInDensity = 0x7f01005b;
        public static final int afDefaultSrc = 0x7f010059;
        public static final int afDotCount = 0x7f010074;
        public static final int afDotImage = 0x7f010072;
        public static final int afDotSpacing = 0x7f010073;
        public static final int afDotType = 0x7f010076;
        public static final int afOrientation = 0x7f010075;
        public static final int afUrl = 0x7f01005a;
        public static final int loadingDrawable = 0x7f01005d;
    }
    public static final class bool {
        public static final int appirator_test_mode = 0x7f060006;
    }
    public static final class color {
        public static final int afau_clipping_menubar_color = 0x7f070003;
        public static final int appirator_button_end_color = 0x7f070012;
        public static final int appirator_button_start_color = 0x7f070013;
        public static final int appirator_button_text_color = 0x7f070014;
    }
    public static final class drawable {
        public static final int afau_clipping_button_divider_shape = 0x7f020058;
        public static final int afau_clipping_moveto_button = 0x7f020059;
        public static final int afau_clipping_save_button = 0x7f02005a;
        public static final int afau_clipping_share_facebook_button = 0x7f02005b;
        public static final int afau_clipping_share_mail_button = 0x7f02005c;
        public static final int afau_clipping_share_twitter_button = 0x7f02005d;
        public static final int afau_drop_shadow_5 = 0x7f02005e;
        public static final int afau_popup_arrow_down = 0x7f02005f;
        public static final int afau_popup_arrow_left = 0x7f020060;
        public static final int afau_popup_arrow_right = 0x7f020061;
        public static final int afau_popup_arrow_up = 0x7f020062;
        public static final int afau_rounded_rect_10 = 0x7f020063;
        public static final int afau_shadow15_down = 0x7f020064;
        public static final int afau_shadow15_left = 0x7f020065;
        public static final int afau_shadow15_right = 0x7f020066;
        public static final int afau_shadow15_up = 0x7f020067;
        public static final int afau_spinner_0 = 0x7f020068;
        public static final int afau_spinner_1 = 0x7f020069;
        public static final int afau_spinner_10 = 0x7f02006a;
        public static final int afau_spinner_11 = 0x7f02006b;
        public static final int afau_spinner_2 = 0x7f02006c;
        public static final int afau_spinner_3 = 0x7f02006d;
        public static final int afau_spinner_4 = 0x7f02006e;
        public static final int afau_spinner_5 = 0x7f02006f;
        public static final int afau_spinner_6 = 0x7f020070;
        public static final int afau_spinner_7 = 0x7f020071;
        public static final int afau_spinner_8 = 0x7f020072;
        public static final int afau_spinner_9 = 0x7f020073;
        public static final int afau_spinner_background_frame = 0x7f020074;
        public static final int arrow_readmore = 0x7f02013d;
        public static final int background_waiting = 0x7f02013e;
        public static final int button_appirator = 0x7f020143;
        public static final int ic_action_select_all = 0x7f02015e;
        public static final int ic_fullscreen = 0x7f02015f;
        public static final int ic_pause = 0x7f020161;
        public static final int ic_play = 0x7f020162;
        public static final int icon = 0x7f020167;
        public static final int media_control_bar_back = 0x7f02016d;
        public static final int media_control_bar_strech = 0x7f02016e;
        public static final int paged_indicator_dot = 0x7f020170;
        public static final int paged_indicator_dot_normal = 0x7f020171;
        public static final int paged_indicator_dot_selected = 0x7f020172;
        public static final int popup_arrow_bottom = 0x7f020173;
        public static final int popup_arrow_left = 0x7f020174;
        public static final int popup_arrow_right = 0x7f020175;
        public static final int popup_arrow_top = 0x7f020176;
        public static final int popup_edges = 0x7f020177;
        public static final int scrollbar_handle_holo_dark = 0x7f020179;
        public static final int scrollbar_handle_horizontal = 0x7f02017a;
        public static final int scrollbar_handle_vertical = 0x7f02017b;
    }
    public static final class id {
        public static final int AFDragableAnimatedGrid = 0x7f090000;
        public static final int afau_clipping_menubar_element_tag = 0x7f090004;
        public static final int cancel = 0x7f09008b;
        public static final int cancelButton = 0x7f0900b6;
        public static final int caption = 0x7f0900a2;
        public static final int contener = 0x7f0900a0;
        public static final int contener2 = 0x7f0900aa;
        public static final int fullscreen = 0x7f0900a9;
        public static final int hdpi = 0x7f09001b;
        public static final int horizontal = 0x7f09002b;
        public static final int layout_progress = 0x7f0900a5;
        public static final int ldpi = 0x7f09001c;
        public static final int linearLayout = 0x7f0900b2;
        public static final int linearLayout1 = 0x7f0900c9;
        public static final int linearLayout2 = 0x7f0900b3;
        public static final int mdpi = 0x7f09001d;
        public static final int mediacontroller_progress = 0x7f0900a6;
        public static final int mediacontroller_progress2 = 0x7f0900ac;
        public static final int message = 0x7f090088;
        public static final int multiple = 0x7f09002d;
        public static final int notifDownloadImage = 0x7f0900ae;
        public static final int notifDownloadLayout = 0x7f0900ad;
        public static final int notifDownloadProgressBar = 0x7f0900b0;
        public static final int notifDownloadSubTitle = 0x7f0900b1;
        public static final int notifDownloadTitle = 0x7f0900af;
        public static final int notifGlobalProgressBar = 0x7f0900c8;
        public static final int notifGlobalText = 0x7f0900c7;
        public static final int notifImage = 0x7f0900c3;
        public static final int notifLayout = 0x7f0900c2;
        public static final int notifProgressBar = 0x7f0900c6;
        public static final int notifText = 0x7f0900c5;
        public static final int notifTitle = 0x7f0900c4;
        public static final int pause = 0x7f0900a1;
        public static final int progressBar1 = 0x7f0900b4;
        public static final int rate = 0x7f090089;
        public static final int rateLater = 0x7f09008a;
        public static final int single = 0x7f09002e;
        public static final int slash = 0x7f0900a7;
        public static final int textView2 = 0x7f0900b5;
        public static final int time = 0x7f0900a8;
        public static final int time_control = 0x7f0900a3;
        public static final int time_current = 0x7f0900a4;
        public static final int time_current2 = 0x7f0900ab;
        public static final int vertical = 0x7f09002c;
        public static final int xhdpi = 0x7f09001e;
    }
    public static final class integer {
        public static final int appirator_days_before_reminding = 0x7f0a0001;
        public static final int appirator_days_until_prompt = 0x7f0a0002;
        public static final int appirator_launches_until_prompt = 0x7f0a0003;
    }
    public static final class layout {
        public static final int appirater = 0x7f030025;
        public static final int media_controller = 0x7f03002e;
        public static final int media_controller_recorder = 0x7f03002f;
        public static final int notification_template_download = 0x7f030030;
        public static final int progress_layout = 0x7f030031;
        public static final int status_bar_progress_download_last = 0x7f030037;
        public static final int status_double_progress_download = 0x7f030038;
        public static final int status_error = 0x7f030039;
        public static final int status_simple = 0x7f03003a;
    }
    public static final class string {
        /**
         * Dialog text: when user click on a capture media button while the device does not have camera 
         */
        public static final int afau_cameraview_no_camera_error = 0x7f0c004c;
        /**
         * Dialog text: when user click on a media present into a camea without front camera
         */
        public static final int afau_cameraview_single_camera_error = 0x7f0c004d;
        /**
         * Dialog text: when clipping is saved 
         */
        public static final int afau_clipping_saved = 0x7f0c004e;
        public static final int afau_device_compatibility_error = 0x7f0c004f;
        /**
         * ZipTask's progress label for done
         */
        public static final int afutils_unzip_task_progress_done = 0x7f0c00e7;
        /**
         * ZipTask's progress label for remove old
         */
        public static final int afutils_unzip_task_progress_rm_old = 0x7f0c00e8;
        /**
         * ZipTask's progress label for unzip
         */
        public static final int afutils_unzip_task_progress_unziping = 0x7f0c00e9;
        public static final int appirator_app_title = 0x7f0c00ee;
        public static final int appirator_market_url = 0x7f0c00ef;
        public static final int confirm_cancel = 0x7f0c0117;
        public static final int download_error = 0x7f0c0128;
        public static final int download_error_cannot_resume = 0x7f0c0129;
        public static final int download_error_device_not_found = 0x7f0c012a;
        public static final int download_error_file_already_exists = 0x7f0c012b;
        public static final int download_error_http_data_error = 0x7f0c012c;
        public static final int download_error_insufficient_space = 0x7f0c012d;
        public static final int download_error_too_many_redirects = 0x7f0c012e;
        public static final int download_error_unhandled_http_code = 0x7f0c012f;
        public static final int download_task_error_connection_lost = 0x7f0c0131;
        public static final int download_task_error_no_enough_space_sdard = 0x7f0c0132;
        public static final int download_task_error_no_space_sdard = 0x7f0c0133;
        public static final int download_task_label_download_finished = 0x7f0c0134;
        public static final int download_task_label_downloading = 0x7f0c0135;
        public static final int downloads_complete = 0x7f0c0138;
        public static final int error_connection_lost = 0x7f0c0163;
        public static final int error_no_active_connection = 0x7f0c0164;
        public static final int error_no_connection = 0x7f0c0165;
        public static final int error_not_enough_space_sdard = 0x7f0c0166;
        public static final int no = 0x7f0c0181;
        public static final int rate = 0x7f0c01b2;
        public static final int rate_cancel = 0x7f0c01b3;
        public static final int rate_later = 0x7f0c01b4;
        public static final int rate_message = 0x7f0c01b5;
        public static final int rate_title = 0x7f0c01b6;
        public static final int task_notif_pending_download = 0x7f0c01c9;
        public static final int task_notif_pending_downloads = 0x7f0c01ca;
        public static final int unzip_ioerror = 0x7f0c01da;
        public static final int unzip_task_error_cancelled = 0x7f0c01db;
        public static final int unzip_task_error_filenotfound = 0x7f0c01dc;
        public static final int unzip_task_error_nospace = 0x7f0c01dd;
        public static final int unzip_task_error_ziperror = 0x7f0c01de;
        public static final int utils_back = 0x7f0c01e2;
        public static final int utils_cancel = 0x7f0c01e3;
        public static final int utils_error = 0x7f0c01e4;
        public static final int utils_extracting = 0x7f0c01e5;
        public static final int utlis_error = 0x7f0c020f;
        public static final int yes = 0x7f0c01e7;
    }
    public static final class style {
        public static final int ForceDialogThemeSelector = 0x7f0d000b;
        public static final int NotificationText = 0x7f0d000d;
        public static final int NotificationTitle = 0x7f0d000e;
        public static final int appiratorButton = 0x7f0d0097;
    }
    public static final class styleable {
        public static final int[] AsyncImageView = { 0x7f010059, 0x7f01005a, 0x7f01005b };
        public static final int AsyncImageView_adInDensity = 2;
        public static final int AsyncImageView_afDefaultSrc = 0;
        public static final int AsyncImageView_afUrl = 1;
        public static final int[] DirectionalPager = { 0x1010063, 0x1010064, 0x1010065, 0x1010066, 0x1010067, 0x1010068, 0x1010069, 0x101007f, 0x10100d0, 0x10100d1, 0x10100d2, 0x10100d3, 0x10100d4, 0x10100d5, 0x10100d6, 0x10100d7, 0x10100d8, 0x10100d9, 0x10100da, 0x10100db, 0x10100dc, 0x10100dd, 0x10100de, 0x10100df, 0x10100e0, 0x10100e1, 0x10100e2, 0x10100e3, 0x10100e4, 0x10100e5, 0x10100e6, 0x10100e7, 0x10100e8, 0x10100e9, 0x101013f, 0x1010140, 0x1010215, 0x1010216, 0x101024e, 0x101025e, 0x101026f, 0x1010273, 0x10102a8, 0x10102a9, 0x10102aa };
        public static final int DirectionalPager_android_background = 12;
        public static final int DirectionalPager_android_clickable = 29;
        public static final int DirectionalPager_android_contentDescription = 41;
        public static final int DirectionalPager_android_drawingCacheQuality = 32;
        public static final int DirectionalPager_android_duplicateParentState = 33;
        public static final int DirectionalPager_android_fadeScrollbars = 44;
        public static final int DirectionalPager_android_fadingEdge = 23;
        public static final int DirectionalPager_android_fadingEdgeLength = 24;
        public static final int DirectionalPager_android_fitsSystemWindows = 21;
        public static final int DirectionalPager_android_focusable = 18;
        public static final int DirectionalPager_android_focusableInTouchMode = 19;
        public static final int DirectionalPager_android_hapticFeedbackEnabled = 39;
        public static final int DirectionalPager_android_id = 8;
        public static final int DirectionalPager_android_isScrollContainer = 38;
        public static final int DirectionalPager_android_keepScreenOn = 37;
        public static final int DirectionalPager_android_longClickable = 30;
        public static final int DirectionalPager_android_minHeight = 35;
        public static final int DirectionalPager_android_minWidth = 34;
        public static final int DirectionalPager_android_nextFocusDown = 28;
        public static final int DirectionalPager_android_nextFocusLeft = 25;
        public static final int DirectionalPager_android_nextFocusRight = 26;
        public static final int DirectionalPager_android_nextFocusUp = 27;
        public static final int DirectionalPager_android_onClick = 40;
        public static final int DirectionalPager_android_padding = 13;
        public static final int DirectionalPager_android_paddingBottom = 17;
        public static final int DirectionalPager_android_paddingLeft = 14;
        public static final int DirectionalPager_android_paddingRight = 16;
        public static final int DirectionalPager_android_paddingTop = 15;
        public static final int DirectionalPager_android_saveEnabled = 31;
        public static final int DirectionalPager_android_scrollX = 10;
        public static final int DirectionalPager_android_scrollY = 11;
        public static final int DirectionalPager_android_scrollbarAlwaysDrawHorizontalTrack = 5;
        public static final int DirectionalPager_android_scrollbarAlwaysDrawVerticalTrack = 6;
        public static final int DirectionalPager_android_scrollbarDefaultDelayBeforeFade = 43;
        public static final int DirectionalPager_android_scrollbarFadeDuration = 42;
        public static final int DirectionalPager_android_scrollbarSize = 0;
        public static final int DirectionalPager_android_scrollbarStyle = 7;
        public static final int DirectionalPager_android_scrollbarThumbHorizontal = 1;
        public static final int DirectionalPager_android_scrollbarThumbVertical = 2;
        public static final int DirectionalPager_android_scrollbarTrackHorizontal = 3;
        public static final int DirectionalPager_android_scrollbarTrackVertical = 4;
        public static final int DirectionalPager_android_scrollbars = 22;
        public static final int DirectionalPager_android_soundEffectsEnabled = 36;
        public static final int DirectionalPager_android_tag = 9;
        public static final int DirectionalPager_android_visibility = 20;
        public static final int[] DwiinaarAsyncImageView = { 0x7f01005d };
        public static final int DwiinaarAsyncImageView_loadingDrawable = 0;
        public static final int[] PageIndicator = { 0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076 };
        public static final int PageIndicator_afDotCount = 2;
        public static final int PageIndicator_afDotImage = 0;
        public static final int PageIndicator_afDotSpacing = 1;
        public static final int PageIndicator_afDotType = 4;
        public static final int PageIndicator_afOrientation = 3;
    }
}
