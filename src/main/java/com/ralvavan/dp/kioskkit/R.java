package com.ralvavan.dp.kioskkit;

/**
 * Wrapper class for the resources of the library.
 * 
 */
public final class R {
	
	/**
	 * Resources Ids of the library
	 * 
	 */
	public static final class drawable {
		/**
		 * Affa image drawable dot.
		 */
		public static final int paged_indicator_dot = 2130837872;

		/**
		 * Affa image drawable dot selected.
		 */
		public static final int paged_indicator_dot_selected = 2130837874;

		/**
		 * Affa image drawable dot normal.
		 */
		public static final int paged_indicator_dot_normal = 2130837873;

		/**
		 * Scrollbar handle holo dark drawable.
		 */
		public static final int scrollbar_handle_holo_dark = 2130837881;

		/**
		 * Affa image drawable vertical.
		 */
		public static final int scrollbar_handle_vertical = 2130837883;

		/**
		 * Affa image drawable horizontal.
		 */
		public static final int scrollbar_handle_horizontal = 2130837882;

		public static final int afau_clipping_button_divider_shape = 2130837592;
		public static final int afau_clipping_moveto_button = 2130837593;
		public static final int afau_clipping_save_button = 2130837594;
		public static final int afau_clipping_share_facebook_button = 2130837595;
		public static final int afau_clipping_share_mail_button = 2130837596;
		public static final int afau_clipping_share_twitter_button = 2130837597;
		public static final int afau_drop_shadow_5 = 2130837598;
		public static final int afau_popup_arrow_down = 2130837599;
		public static final int afau_popup_arrow_left = 2130837600;
		public static final int afau_popup_arrow_right = 2130837601;
		public static final int afau_popup_arrow_up = 2130837602;
		public static final int afau_rounded_rect_10 = 2130837603;
		public static final int afau_shadow15_down = 2130837604;
		public static final int afau_shadow15_left = 2130837605;
		public static final int afau_shadow15_right = 2130837606;
		public static final int afau_shadow15_up = 2130837607;
		public static final int afau_spinner_0 = 2130837608;
		public static final int afau_spinner_1 = 2130837609;
		public static final int afau_spinner_10 = 2130837610;
		public static final int afau_spinner_11 = 2130837611;
		public static final int afau_spinner_2 = 2130837612;
		public static final int afau_spinner_3 = 2130837613;
		public static final int afau_spinner_4 = 2130837614;
		public static final int afau_spinner_5 = 2130837615;
		public static final int afau_spinner_6 = 2130837616;
		public static final int afau_spinner_7 = 2130837617;
		public static final int afau_spinner_8 = 2130837618;
		public static final int afau_spinner_9 = 2130837619;
		public static final int afau_spinner_background_frame = 2130837620;
		public static final int arrow_readmore = 2130837821;
		public static final int background_waiting = 2130837822;
		public static final int button_appirator = 2130837827;
		public static final int ic_action_select_all = 2130837854;
		public static final int ic_fullscreen = 2130837855;
		public static final int ic_launcher = 2130837856;
		public static final int ic_pause = 2130837857;
		public static final int ic_play = 2130837858;
		public static final int icon = 2130837863;
		public static final int media_control_bar_back = 2130837869;
		public static final int media_control_bar_strech = 2130837870;
		public static final int popup_arrow_bottom = 2130837875;
		public static final int popup_arrow_left = 2130837876;
		public static final int popup_arrow_right = 2130837877;
		public static final int popup_arrow_top = 2130837878;
		public static final int popup_edges = 2130837879;

	}

	/**
	 * Resources Ids of the library
	 * 
	 */
	public static final class id {
		/**
		 * Horizontal ID.
		 */
		public static final int horizontal = 2131296299;
		
		/**
		 * Multiple ID.
		 */
		public static final int multiple = 2131296301;

		/**
		 * Vertical ID.
		 */
		public static final int vertical = 2131296300;

		/**
		 * Layout progress ID.
		 */
		public static final int layout_progress = 2131296421;

		/**
		 * Mediacontroller progress ID.
		 */
		public static final int mediacontroller_progress = 2131296422;

		/**
		 * Slash ID.
		 */
		public static final int slash = 2131296423;

		/**
		 * Time ID.
		 */
		public static final int time = 2131296424;

		/**
		 * Fullscreen ID.
		 */
		public static final int fullscreen = 2131296425;

		/**
		 * Contener ID.
		 */
		public static final int contener = 2131296416;

		/**
		 * Pause ID.
		 */
		public static final int pause = 2131296417;

		/**
		 * Caption ID.
		 */
		public static final int caption = 2131296418;

		/**
		 * Time control ID.
		 */
		public static final int time_control = 2131296419;

		/**
		 * Time current ID.
		 */
		public static final int time_current = 2131296420;

		/**
		 * Single ID.
		 */
		public static final int single = 2131296302;
		
		/**
		 * Xhdpi ID.
		 */
		public static final int xhdpi = 2131296286;
		
		/**
		 * Mdpi ID.
		 */
		public static final int mdpi = 2131296285;
		
		/**
		 * Ldpi ID.
		 */
		public static final int ldpi = 2131296284;
		
		/**
		 * Hdpi ID.
		 */
		public static final int hdpi = 2131296283;
		
		/**
		 * Mediacontroller progress2 ID.
		 */
		public static final int mediacontroller_progress2 = 2131296428;
		
		/**
		 * Time current2 ID.
		 */
		public static final int time_current2 = 2131296427;
		
		/**
		 * Contener2 ID.
		 */
		public static final int contener2 = 2131296426;
		
		/**
		 * Notif download layout ID.
		 */
		public static final int notifDownloadLayout = 2131296429;
		
		/**
		 * Notif download image ID.
		 */
		public static final int notifDownloadImage = 2131296430;
		
		/**
		 * Notif download title ID.
		 */
		public static final int notifDownloadTitle = 2131296431;
		
		/**
		 * Notif download progress bar ID.
		 */
		public static final int notifDownloadProgressBar = 2131296432;
		
		/**
		 * Notif download subtitle ID.
		 */
		public static final int notifDownloadSubTitle = 2131296433;
		
		/**
		 * Progress bar 1 ID.
		 */
		public static final int progressBar1 = 2131296436;
		
		/**
		 * Text view 2 ID.
		 */
		public static final int textView2 = 2131296437;
		
		/**
		 * Cancel ID.
		 */
		public static final int cancel = 2131296395;
		
		/**
		 * Rate ID.
		 */
		public static final int rate = 2131296393;
		
		/**
		 * Rate Later ID.
		 */
		public static final int rateLater = 2131296394;
		
		/**
		 * Message ID.
		 */
		public static final int message = 2131296392;
		
		public static final int afau_clipping_menubar_element_tag = 2131296260;
		
		/** Id for dragable require **/
		public static final int AFDragableAnimatedGrid = 2131296256;
		
		public static final int cancelButton = 2131296438;
		
		public static final int linearLayout = 2131296434;
		
		public static final int linearLayout2 = 2131296435;
		
		public static final int linearLayout1 = 2131296457;
		
		public static final int notifLayout = 2131296450;
		
		public static final int notifImage = 2131296451;
		
		public static final int notifTitle = 2131296452;
		
		public static final int notifText = 2131296453;
		
		public static final int notifProgressBar = 2131296454;
		
		public static final int notifGlobalProgressBar = 2131296456;
		
		public static final int notifGlobalText = 2131296455;
		
	}

	/**
	 * Resources Ids of the library
	 * 
	 */
	public static final class layout {
        /**
         * Progress layout ID.
         */
        public static final int progress_layout = 2130903089;
		
		/**
		 * Media controller ID.
		 */
		public static final int media_controller = 2130903086;
		
		/**
		 * Main ID.
		 */
		public static final int main = 2130903085;
		
		public static final int status_bar_progress_download_last = 2130903095;
		
		/**
		 * Media controller recorder ID.
		 */
		public static final int media_controller_recorder = 2130903087;
		
		/**
		 * Appirater ID.
		 */
		public static final int appirater = 2130903077;
		
		/**
		 * notification_template_download ID.
		 */
		public static final int notification_template_download = 2130903088;
		
		/**
		 * status_double_progress_download ID.
		 */
		public static final int status_double_progress_download = 2130903096;
		
		/**
		 * status_simple ID.
		 */
		public static final int status_simple = 2130903098;
		
		/**
		 * status_error ID.
		 */
		public static final int status_error = 2130903097;
	}

	/**
	 * Resources Ids of the library
	 * 
	 */
	public static final class string {

        /**
         * Id for String hello resource
         */
        public static final int hello = 2131493228;
		
		/**
		 * Application name.
		 */
		public static final int app_name = 2131493101;
		
		public static final int change_password = 2131493119;
		
		/**
		 * Extracting label.
		 */
		public static final int utils_extracting = 2131493349;
		
		/**
		 * Error string.
		 */
		public static final int utils_error = 2131493348;
		
		public static final int utlis_error = 2131493391;
		
		/**
		 * Cancel ID.
		 */
		public static final int utils_cancel = 2131493347;
		
		/**
		 * Back string.
		 */
		public static final int utils_back = 2131493346;
		
		/**
		 * String Downloads Complete.
		 */
		public static final int downloads_complete = 2131493176;
		
		public static final int dp_connection_error_no_connection = 2131493195;
		public static final int dp_connection_error_valid_application_certificate = 2131493210;
		public static final int dp_connection_error_database = 2131493184;
		public static final int dp_connection_error_no_server_connection = 2131493196;
		public static final int dp_connection_error_missing_fields = 2131493194;
		public static final int dp_connection_error_issue_not_found = 2131493187;
		public static final int dp_connection_error_issue_not_acquired = 2131493186;
		public static final int dp_connection_error_user_session_already_exists = 2131493209;
		public static final int dp_connection_error_user_creation = 2131493208;
		public static final int dp_connection_error_this_mobile_app_is_running_in_demo_mode = 2131493205;
		public static final int dp_connection_error_session_already_exists = 2131493204;
		public static final int dp_connection_error_no_session = 2131493197;
		public static final int dp_connection_error_location_unavailable = 2131493189;
		public static final int dp_connection_error_bad_parameter = 2131493182;
		public static final int dp_connection_error_check_login = 2131493183;
		public static final int dp_connection_error_bad_application = 2131493180;
		public static final int dp_connection_error_bad_marketplace = 2131493181;
		public static final int dp_connection_error_inapp_invalid_sku = 2131493185;
		public static final int dp_connection_error_login_already_created = 2131493190;
		public static final int dp_connection_error_malformed_data = 2131493191;
		public static final int dp_connection_error_manifest_mismatch = 2131493192;
		public static final int dp_connection_error_missing_certificate = 2131493193;
		public static final int dp_connection_error_limit_reached = 2131493188;
		public static final int dp_connection_error_ok = 2131493198;
		public static final int dp_connection_error_account_not_valid = 2131493178;
		public static final int dp_connection_error_action_failed = 2131493179;
		public static final int dp_connection_error_push_service_disabled = 2131493200;
		public static final int dp_connection_error_push_service_missing = 2131493201;
		public static final int dp_connection_error_push_service_update_required = 2131493202;
		public static final int dp_connection_error_push_service = 2131493199;
		public static final int dp_connection_error_503 = 2131493177;
		public static final int dp_connection_error_timeout = 2131493206;
		public static final int dp_connection_error_server = 2131493203;
		public static final int dp_connection_error_voucher_not_valid = 2131493211;
		public static final int dp_connection_no_content_available = 2131493212;
		public static final int dp_connection_error_unknown = 2131493207;
		public static final int dp_connection_this_product_does_not_exist = 2131493213;
		
		public static final int error_connection_lost = 2131493219;
		public static final int error_no_active_connection = 2131493220;
		public static final int error_no_connection = 2131493221;
		public static final int error_not_enough_space_sdard = 2131493222;
		
		public static final int download_error_unhandled_http_code = 2131493167;
		public static final int download_error_too_many_redirects = 2131493166;
		public static final int download_error_insufficient_space = 2131493165;
		public static final int download_error_http_data_error = 2131493164;
		public static final int download_error_file_already_exists = 2131493163;
		public static final int download_error_device_not_found = 2131493162;
		public static final int download_error_cannot_resume = 2131493161;
		public static final int download_error = 2131493160;
		
		public static final int download_task_error_no_space_sdard = 2131493171;	
		public static final int download_task_error_no_enough_space_sdard = 2131493170;			
		public static final int download_task_error_connection_lost = 2131493169;
		public static final int download_task_label_downloading = 2131493173;
		public static final int download_task_label_download_finished = 2131493172;
		
		public static final int task_notif_pending_download = 2131493321;
		public static final int task_notif_pending_downloads = 2131493322;
		
		public static final int unzip_task_error_filenotfound = 2131493340;
		public static final int unzip_task_error_ziperror = 2131493342;
		public static final int unzip_task_error_cancelled = 2131493339;
		public static final int unzip_task_error_nospace = 2131493341;
		
		public static final int unzip_ioerror = 2131493338;
		
		public static final int afutils_unzip_task_progress_unziping = 2131493097;
		public static final int afutils_unzip_task_progress_done = 2131493095;
		public static final int afutils_unzip_task_progress_rm_old = 2131493096;
		
		public static final int appirator_app_title = 2131493102;
		public static final int appirator_market_url = 2131493103;
		
		/**
		 * @hide
		 */
		public static final int yes;

		/**
		 * @hide
		 */
		public static final int no;
		
		public static final int rate = 2131493298;
		public static final int rate_cancel = 2131493299;
		public static final int rate_later = 2131493300;
		public static final int rate_message = 2131493301;
		public static final int rate_title = 2131493302;
		
		public static final int avepublishing_publisher_url = 2131493110;
		public static final int confirm_cancel = 2131493143;
		
		public static final int afau_device_compatibility_error = 2131492943;
		public static final int afau_clipping_saved = 2131492942;
		public static final int afau_cameraview_single_camera_error = 2131492941;
		public static final int afau_cameraview_no_camera_error = 2131492940;
		
		/**
		 * @hide
		 */
		public static final int afdpkk_buy_test_issue;
		
		/**
		 * @hide
		 */
		public static final int afdpkk_inapp_store_configuration_problem;
		
		/**
		 * @hide
		 */
		public static final int afdpkk_you_are_about_to_buy_a_test_issue__do_you_want_to_bypass_the_appstore__;

		// Assigned at class initialization, so these are not compile-time constants
		static {
			afdpkk_buy_test_issue = 2131492944;
			afdpkk_inapp_store_configuration_problem = 2131492945;
			afdpkk_you_are_about_to_buy_a_test_issue__do_you_want_to_bypass_the_appstore__ = 2131492946;
			no = 2131493249;
			yes = 2131493351;
		}
	}
	
	public static final class integer {
		public static final int appirator_days_until_prompt = 2131361794;
		public static final int appirator_launches_until_prompt = 2131361795;
		public static final int appirator_days_before_reminding = 2131361793;
	}
	
	public static final class bool {
		public static final int appirator_test_mode = 2131099654;
	}

	public static final class styleable {

		/*
		 * <p>This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#background">
		 * {@code android:background}</a> attributecan be found in the
		 * DirectionalPager attribute.
		 * 
		 * @attr name android:background
		 */
		public static final int DirectionalPager_android_background = 12;
		
		/**
		 * The following styleable symbols allow to reference resources used in the DirectionalPager
		 * 
		 */
		public static final int[] DirectionalPager = { 16842851, 16842852, 16842853, 16842854, 16842855, 16842856,
				16842857, 16842879, 16842960, 16842961, 16842962, 16842963, 16842964, 16842965, 16842966, 16842967,
				16842968, 16842969, 16842970, 16842971, 16842972, 16842973, 16842974, 16842975, 16842976, 16842977,
				16842978, 16842979, 16842980, 16842981, 16842982, 16842983, 16842984, 16842985, 16843071, 16843072,
				16843285, 16843286, 16843342, 16843358, 16843375, 16843379, 16843432, 16843433, 16843434 };

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#contentDescription"> {@code android:contentDescription}
		 * </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:contentDescription
		 */
		public static final int DirectionalPager_android_contentDescription = 41;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#drawingCacheQuality"> {@code android:drawingCacheQuality}
		 * </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:drawingCacheQuality
		 */
		public static final int DirectionalPager_android_drawingCacheQuality = 32;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#duplicateParentState"> {@code
		 * android:duplicateParentState} </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:duplicateParentState
		 */
		public static final int DirectionalPager_android_duplicateParentState = 33;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#fadeScrollbars"> {@code android:fadeScrollbars} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:fadeScrollbars
		 */
		public static final int DirectionalPager_android_fadeScrollbars = 44;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#fadingEdge"> {@code android:fadingEdge} </a> attributecan
		 * be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:fadingEdge
		 */
		public static final int DirectionalPager_android_fadingEdge = 23;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#fadingEdgeLength"> {@code android:fadingEdgeLength} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:fadingEdgeLength
		 */
		public static final int DirectionalPager_android_fadingEdgeLength = 24;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#fitsSystemWindows"> {@code android:fitsSystemWindows} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:fitsSystemWindows
		 */
		public static final int DirectionalPager_android_fitsSystemWindows = 21;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#focusable"> {@code android:focusable} </a> attributecan be
		 * found in the DirectionalPager attribute.
		 * 
		 * @attr name android:focusable
		 */
		public static final int DirectionalPager_android_focusable = 18;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#focusableInTouchMode"> {@code android:focusableInTouchMode}
		 * </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:focusableInTouchMode
		 */
		public static final int DirectionalPager_android_focusableInTouchMode = 19;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#hapticFeedbackEnabled"> {@code android:hapticFeedbackEnabled}
		 * </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:hapticFeedbackEnabled
		 */
		public static final int DirectionalPager_android_hapticFeedbackEnabled = 39;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#id"> {@code android:id} </a> attributecan be found in the
		 * DirectionalPager attribute.
		 * 
		 * @attr name android:id
		 */
		public static final int DirectionalPager_android_id = 8;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#isScrollContainer"> {@code android:isScrollContainer} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:isScrollContainer
		 */
		public static final int DirectionalPager_android_isScrollContainer = 38;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#keepScreenOn"> {@code android:keepScreenOn} </a> attributecan
		 * be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:keepScreenOn
		 */
		public static final int DirectionalPager_android_keepScreenOn = 37;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#longClickable"> {@code android:longClickable} </a> attributecan
		 * be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:longClickable
		 */
		public static final int DirectionalPager_android_longClickable = 30;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#minHeight"> {@code android:minHeight} </a> attributecan be
		 * found in the DirectionalPager attribute.
		 * 
		 * @attr name android:minHeight
		 */
		public static final int DirectionalPager_android_minHeight = 35;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#minWidth"> {@code android:minWidth} </a> attributecan be
		 * found in the DirectionalPager attribute.
		 * 
		 * @attr name android:minWidth
		 */
		public static final int DirectionalPager_android_minWidth = 34;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#nextFocusDown"> {@code android:nextFocusDown} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:nextFocusDown
		 */
		public static final int DirectionalPager_android_nextFocusDown = 28;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#nextFocusLeft"> {@code android:nextFocusLeft} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:nextFocusLeft
		 */
		public static final int DirectionalPager_android_nextFocusLeft = 25;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#nextFocusRight"> {@code android:nextFocusRight} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:nextFocusRight
		 */
		public static final int DirectionalPager_android_nextFocusRight = 26;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#nextFocusUp"> {@code android:nextFocusUp} </a> attributecan
		 * be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:nextFocusUp
		 */
		public static final int DirectionalPager_android_nextFocusUp = 27;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#onClick"> {@code android:onClick} </a> attributecan be found
		 * in the DirectionalPager attribute.
		 * 
		 * @attr name android:onClick
		 */
		public static final int DirectionalPager_android_onClick = 40;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#padding"> {@code android:padding} </a> attributecan be found
		 * in the DirectionalPager attribute.
		 * 
		 * @attr name android:padding
		 */
		public static final int DirectionalPager_android_padding = 13;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#paddingBottom"> {@code android:paddingBottom} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:paddingBottom
		 */
		public static final int DirectionalPager_android_paddingBottom = 17;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#paddingLeft"> {@code android:paddingLeft} </a> attributecan
		 * be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:paddingLeft
		 */
		public static final int DirectionalPager_android_paddingLeft = 14;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#paddingRight"> {@code android:paddingRight} </a> attributecan
		 * be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:paddingRight
		 */
		public static final int DirectionalPager_android_paddingRight = 16;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#paddingTop"> {@code android:paddingTop} </a> attributecan be
		 * found in the DirectionalPager attribute.
		 * 
		 * @attr name android:paddingTop
		 */
		public static final int DirectionalPager_android_paddingTop = 15;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#saveEnabled"> {@code android:saveEnabled} </a> attributecan
		 * be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:saveEnabled
		 */
		public static final int DirectionalPager_android_saveEnabled = 31;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollX"> {@code android:scrollX} </a> attributecan be found
		 * in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollX
		 */
		public static final int DirectionalPager_android_scrollX = 10;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollY"> {@code android:scrollY} </a> attributecan be found
		 * in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollY
		 */
		public static final int DirectionalPager_android_scrollY = 11;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarAlwaysDrawHorizontalTrack">
		 * {@code android:scrollbarAlwaysDrawHorizontalTrack} </a> attributecan be found in the DirectionalPager
		 * attribute.
		 * 
		 * @attr name android:scrollbarAlwaysDrawHorizontalTrack
		 */
		public static final int DirectionalPager_android_scrollbarAlwaysDrawHorizontalTrack = 5;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarAlwaysDrawVerticalTrack">
		 * {@code android:scrollbarAlwaysDrawVerticalTrack} </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarAlwaysDrawVerticalTrack
		 */
		public static final int DirectionalPager_android_scrollbarAlwaysDrawVerticalTrack = 6;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarDefaultDelayBeforeFade">
		 * {@code android:scrollbarDefaultDelayBeforeFade} </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarDefaultDelayBeforeFade
		 */
		public static final int DirectionalPager_android_scrollbarDefaultDelayBeforeFade = 43;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarFadeDuration"> {@code android:scrollbarFadeDuration}
		 * </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarFadeDuration
		 */
		public static final int DirectionalPager_android_scrollbarFadeDuration = 42;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarSize"> {@code android:scrollbarSize} </a> attributecan
		 * be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarSize
		 */
		public static final int DirectionalPager_android_scrollbarSize = 0;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarStyle"> {@code android:scrollbarStyle} </a>
		 * attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarStyle
		 */
		public static final int DirectionalPager_android_scrollbarStyle = 7;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarThumbHorizontal">
		 * {@code android:scrollbarThumbHorizontal} </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarThumbHorizontal
		 */
		public static final int DirectionalPager_android_scrollbarThumbHorizontal = 1;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarThumbVertical">
		 * {@code android:scrollbarThumbVertical} </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarThumbVertical
		 */
		public static final int DirectionalPager_android_scrollbarThumbVertical = 2;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarTrackHorizontal">
		 * {@code android:scrollbarTrackHorizontal} </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarTrackHorizontal
		 */
		public static final int DirectionalPager_android_scrollbarTrackHorizontal = 3;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbarTrackVertical">
		 * {@code android:scrollbarTrackVertical} </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbarTrackVertical
		 */
		public static final int DirectionalPager_android_scrollbarTrackVertical = 4;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#scrollbars"> {@code android:scrollbars} </a> attributecan be
		 * found in the DirectionalPager attribute.
		 * 
		 * @attr name android:scrollbars
		 */
		public static final int DirectionalPager_android_scrollbars = 22;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#soundEffectsEnabled"> {@code android:soundEffectsEnabled}
		 * </a> attributecan be found in the DirectionalPager attribute.
		 * 
		 * @attr name android:soundEffectsEnabled
		 */
		public static final int DirectionalPager_android_soundEffectsEnabled = 36;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#tag"> {@code android:tag} </a> attributecan be found in the
		 * DirectionalPager attribute.
		 * 
		 * @attr name android:tag
		 */
		public static final int DirectionalPager_android_tag = 9;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * <a href="{@docRoot}reference/android/R.attr.html#visibility"> {@code android:visibility} </a> attributecan be
		 * found in the DirectionalPager attribute.
		 * 
		 * @attr name android:visibility
		 */
		public static final int DirectionalPager_android_visibility = 20;
		
		/**
		 * Style useable when composing a resource ids list
		 * 
		 */
		public static final int[] PageIndicator = { R.attr.afDotImage, R.attr.afDotSpacing, R.attr.afDotCount,
				R.attr.afOrientation, R.attr.afDotType };

		/**
		 * Offset of the afDotImage attribute in PageIndicator
		 * 
		 */
		public static final int PageIndicator_afDotImage = 0;

		/**
		 * Offset of the afDotSpacing attribute in PageIndicator
		 * 
		 */
		public static final int PageIndicator_afDotSpacing = 1;

		/**
		 * Offset of the afDotCount attribute in PageIndicator
		 * 
		 */
		public static final int PageIndicator_afDotCount = 2;

		/**
		 * Offset of the afOrientation attribute in PageIndicator
		 * 
		 */
		public static final int PageIndicator_afOrientation = 3;
		
		/**
		 * Offset of the afDotType attribute in PageIndicator
		 * 
		 */
		public static final int PageIndicator_afDotType = 4;

		/**
		 * Style useable when composing a resource ids list
		 * 
		 */
		public static final int[] AsyncImageView = { R.attr.afDefaultSrc, R.attr.afUrl, R.attr.adInDensity };

		/**
		 * Offset of the afDefaultSrc attribute in AsyncImageView
		 * 
		 */
		public static final int AsyncImageView_afDefaultSrc = 0;

		/**
		 * Offset of the afUrl attribute in AsyncImageView
		 * 
		 */
		public static final int AsyncImageView_afUrl = 1;
		
		/**
		 * Offset of the adInDensity attribute in AsyncImageView
		 * 
		 */
		public static final int AsyncImageView_adInDensity = 2;
		
		/**
		 * Style useable when composing a resource ids list
		 * 
		 */
		public static final int[] DwiinaarAsyncImageView = { R.attr.loadingDrawable };

		/**
		 * Offset of the loadingDrawable attribute in DwiinaarAsyncImageView
		 * 
		 */
		public static final int DwiinaarAsyncImageView_loadingDrawable = 0;
	}

	public static final class style {
		
		public static final int ForceDialogThemeSelector = 2131558411;
		
		public static final int NotificationTitle = 2131558414;
		
		public static final int NotificationText = 2131558413;
		
		public static final int appiratorButton = 2131558551;
	}
	
	public static final class color {
		public static final int appirator_button_text_color = 2131165204;
		
		public static final int appirator_button_start_color = 2131165203;
		
		public static final int appirator_button_end_color = 2131165202;
		
		public static final int afau_clipping_menubar_color = 2131165187;
	}

	public static final class attr {
		/*
		 * <p>
		 * This symbol is the id of the {@link
		 * com.ralvavan.dp.kioskkit.R.attr.loadingDrawable} attribute used in the DwiinaarAsyncImageView
		 * styleable.
		 * 
		 * @attr name loadingDrawable
		 */
		public static final int loadingDrawable = 2130772061;

		/*
		 * <p>
		 * This symbol is the id of the {@link com.ralvavan.dp.kioskkit.R.attr.afOrientation} attribute used in
		 * the PageIndicator styleable.
		 * 
		 * @attr name afOrientation
		 */
		public static final int afOrientation = 2130772085;

		/**
		 * <p>
		 * This symbol is the id of the {@link com.ralvavan.dp.kioskkit.R.attr.afUrl} attribute used in the
		 * AsyncImageView styleable.
		 * 
		 * @attr name afUrl
		 */
		public static final int afUrl = 2130772058;
		
		/**
		 * <p>
		 * This symbol is the id of the {@link com.ralvavan.dp.kioskkit.R.attr.adInDensity} attribute used in the
		 * AsyncImageView styleable.
		 * 
		 * @attr name adInDensity
		 */
		public static final int adInDensity = 2130772059;

		/**
		 * <p>
		 * This symbol is the id of the {@link com.ralvavan.dp.kioskkit.R.attr.afDotCount} attribute used in the
		 * PageIndicator styleable.
		 * 
		 * @attr name afDotCount
		 */
		public static final int afDotCount = 2130772084;

		/**
		 * <p>
		 * This symbol is the id of the {@link com.ralvavan.dp.kioskkit.R.attr.afDotSpacing} attribute used in
		 * the PageIndicator styleable.
		 * 
		 * @attr name afDotSpacing
		 */
		public static final int afDotSpacing = 2130772083;

		/**
		 * <p>
		 * This symbol is the id of the {@link com.ralvavan.dp.kioskkit.R.attr.afDotImage} attribute used in
		 * the PageIndicator styleable.
		 * 
		 * @attr name afDotImage
		 */
		public static final int afDotImage = 2130772082;
		
		/**
		 * <p>
		 * This symbol is the id of the {@link com.ralvavan.dp.kioskkit.R.attr.afDotType} attribute used in
		 * the PageIndicator styleable.
		 * 
		 * @attr name afDotType
		 */
		public static final int afDotType = 2130772086;
		
		/**
		 * <p>
		 * This symbol is the id of the {@link com.ralvavan.dp.kioskkit.R.attr.afDefaultSrc} attribute used in
		 * the AsyncImageView styleable.
		 * 
		 * @attr name afDefaultSrc
		 */
		public static final int afDefaultSrc = 2130772057;
	}
	
	public final static class anim {
		/**
		 * Id for Spinner.
		 */
		public final static int afau_spinner_indeterminate_anim = 0x7f040012;
		
		public final static int afau_rotation = 2130968593;
		
		public final static int afau_pushup_out = 2130968592;
		
		public final static int afau_pushup_in = 2130968591;
		
		public final static int afau_pushright_out = 2130968590;
		
		public final static int afau_pushright_in = 2130968589;
		
		public final static int afau_pushleft_out = 2130968588;
		
		public final static int afau_pushleft_in = 2130968587;
		
		public final static int afau_pushdown_out = 2130968586;
		
		public final static int afau_pushdown_in = 2130968585;
		
		public final static int afau_fade_out = 2130968584;
		
		public final static int afau_fade_in = 2130968583;
		
		public final static int afau_appear = 2130968582;
	}
}
