package com.ralvavan.dp.bookmarks;

public final class R {
    public static final class anim {
        /** Appear animation
         */
        public static final int afau_appear=2130968582;
        /** Generic fade in animation
         */
        public static final int afau_fade_in=2130968583;
        /** Generic fade out animation
         */
        public static final int afau_fade_out=2130968584;
        /** Push down in animation
         */
        public static final int afau_pushdown_in=2130968585;
        /** Push down out animation
         */
        public static final int afau_pushdown_out=2130968586;
        /** Push left in animation
         */
        public static final int afau_pushleft_in=2130968587;
        /** Push left out animation
         */
        public static final int afau_pushleft_out=2130968588;
        /** Push right in animation
         */
        public static final int afau_pushright_in=2130968589;
        /** Push right out animation
         */
        public static final int afau_pushright_out=2130968590;
        /** Push up in animation
         */
        public static final int afau_pushup_in=2130968591;
        /** Push up out animation
         */
        public static final int afau_pushup_out=2130968592;
        public static final int afau_rotation=2130968593;
        public static final int afau_spinner_indeterminate_anim=2130968594;
        public static final int none=2130968602;
        /** Slide left to right animation
         */
        public static final int slide_left_to_right=2130968611;
        /** Slide left to right back animation
         */
        public static final int slide_right_to_left=2130968612;
    }
    public static final class attr {
        public static final int adInDensity=2130772059;
        /**
         * Default image drawable used by AsyncImageView
         */
        public static final int afDefaultSrc=2130772057;
        public static final int afDotCount=2130772084;
        /**
         * Drawable used as page indicator image
         */
        public static final int afDotImage=2130772082;
        public static final int afDotSpacing=2130772083;
        public static final int afDotType=2130772086;
        public static final int afOrientation=2130772085;
        /**
         * Url to the image displayed by AsyncImageView
         */
        public static final int afUrl=2130772058;
        /**
         * Default drawable used when application is loading one or more files
         */
        public static final int loadingDrawable=2130772061;
    }
    public static final class bool {
        public static final int appirator_test_mode=2131099654;
    }
    public static final class color {
        public static final int afau_clipping_menubar_color=2131165187;
        public static final int appirator_button_end_color=2131165202;
        public static final int appirator_button_start_color=2131165203;
        public static final int appirator_button_text_color=2131165204;
    }
    public static final class drawable {
        public static final int afau_clipping_button_divider_shape=2130837592;
        public static final int afau_clipping_moveto_button=2130837593;
        public static final int afau_clipping_save_button=2130837594;
        public static final int afau_clipping_share_facebook_button=2130837595;
        public static final int afau_clipping_share_mail_button=2130837596;
        public static final int afau_clipping_share_twitter_button=2130837597;
        public static final int afau_drop_shadow_5=2130837598;
        public static final int afau_popup_arrow_down=2130837599;
        public static final int afau_popup_arrow_left=2130837600;
        public static final int afau_popup_arrow_right=2130837601;
        public static final int afau_popup_arrow_up=2130837602;
        public static final int afau_rounded_rect_10=2130837603;
        public static final int afau_shadow15_down=2130837604;
        public static final int afau_shadow15_left=2130837605;
        public static final int afau_shadow15_right=2130837606;
        public static final int afau_shadow15_up=2130837607;
        public static final int afau_spinner_0=2130837608;
        public static final int afau_spinner_1=2130837609;
        public static final int afau_spinner_10=2130837610;
        public static final int afau_spinner_11=2130837611;
        public static final int afau_spinner_2=2130837612;
        public static final int afau_spinner_3=2130837613;
        public static final int afau_spinner_4=2130837614;
        public static final int afau_spinner_5=2130837615;
        public static final int afau_spinner_6=2130837616;
        public static final int afau_spinner_7=2130837617;
        public static final int afau_spinner_8=2130837618;
        public static final int afau_spinner_9=2130837619;
        public static final int afau_spinner_background_frame=2130837620;
        public static final int afdpbm_btn_add_bookmark_layer=2130837621;
        public static final int afdpbm_btn_add_bookmark_note_layer=2130837622;
        public static final int afdpbm_btn_pressed_add_bookmark_layer=2130837623;
        public static final int afdpbm_btn_pressed_add_bookmark_note_layer=2130837624;
        public static final int afdpbm_btn_pressed_show_bookmark_layer=2130837625;
        public static final int afdpbm_btn_show_bookmark_layer=2130837626;
        public static final int afdpbm_btn_show_bookmarks_selector=2130837627;
        public static final int afdpbm_btn_toggle_bg=2130837628;
        public static final int afdpbm_btn_toggle_bookmark_selector=2130837629;
        public static final int afdpbm_btn_toggle_bookmarknote_selector=2130837630;
        public static final int afdpbm_ic_bookmark=2130837631;
        public static final int afdpbm_ic_menubar_bookmark_normal=2130837632;
        public static final int afdpbm_ic_menubar_bookmark_selected=2130837633;
        public static final int afdpbm_ic_post_it=2130837634;
        public static final int afdpbm_note=2130837635;
        public static final int afdpbm_note_normal=2130837636;
        public static final int afdpbm_note_selected=2130837637;
        public static final int afdpbm_show_bookmark_normal=2130837638;
        public static final int afdpbm_show_bookmark_selected=2130837639;
        public static final int arrow_readmore=2130837821;
        public static final int background_waiting=2130837822;
        public static final int btn_toggle=2130837823;
        public static final int btn_toggle_off=2130837824;
        public static final int btn_toggle_on=2130837825;
        public static final int button_active=2130837826;
        public static final int button_appirator=2130837827;
        public static final int button_down=2130837828;
        public static final int ic_action_select_all=2130837854;
        public static final int ic_fullscreen=2130837855;
        public static final int ic_pause=2130837857;
        public static final int ic_play=2130837858;
        public static final int icon=2130837863;
        public static final int media_control_bar_back=2130837869;
        public static final int media_control_bar_strech=2130837870;
        public static final int note_background=2130837871;
        public static final int paged_indicator_dot=2130837872;
        public static final int paged_indicator_dot_normal=2130837873;
        public static final int paged_indicator_dot_selected=2130837874;
        public static final int popup_arrow_bottom=2130837875;
        public static final int popup_arrow_left=2130837876;
        public static final int popup_arrow_right=2130837877;
        public static final int popup_arrow_top=2130837878;
        public static final int popup_edges=2130837879;
        public static final int scrollbar_handle_holo_dark=2130837881;
        public static final int scrollbar_handle_horizontal=2130837882;
        public static final int scrollbar_handle_vertical=2130837883;
    }
    public static final class id {
        public static final int AFDragableAnimatedGrid=2131296256;
        public static final int addButton=2131296407;
        public static final int afau_clipping_menubar_element_tag=2131296260;
        public static final int bookmarkFrameLayout=2131296401;
        public static final int button=2131296640;
        public static final int button1=2131296641;
        public static final int bookmarkListRoot=2131296396;
        public static final int bookmarkListView=2131296402;
        public static final int bookmarkNoteListView=2131296403;
        public static final int cancel=2131296395;
        public static final int cancelButton=2131296438;
        public static final int caption=2131296418;
        public static final int contener=2131296416;
        public static final int contener2=2131296426;
        public static final int deleteButton=2131296406;
        public static final int editText1=2131296408;
        public static final int flip=2131296400;
        public static final int fullscreen=2131296425;
        public static final int hdpi=2131296283;
        public static final int horizontal=2131296299;
        public static final int layout_progress=2131296421;
        public static final int ldpi=2131296284;
        public static final int linearLayout=2131296434;
        public static final int linearLayout1=2131296457;
        public static final int linearLayout2=2131296435;
        public static final int listView1=2131296409;
        public static final int mdpi=2131296285;
        public static final int mediacontroller_progress=2131296422;
        public static final int mediacontroller_progress2=2131296428;
        public static final int message=2131296392;
        public static final int modifyButton=2131296405;
        public static final int multiple=2131296301;
        public static final int notifDownloadImage=2131296430;
        public static final int notifDownloadLayout=2131296429;
        public static final int notifDownloadProgressBar=2131296432;
        public static final int notifDownloadSubTitle=2131296433;
        public static final int notifDownloadTitle=2131296431;
        public static final int notifGlobalProgressBar=2131296456;
        public static final int notifGlobalText=2131296455;
        public static final int notifImage=2131296451;
        public static final int notifLayout=2131296450;
        public static final int notifProgressBar=2131296454;
        public static final int notifText=2131296453;
        public static final int notifTitle=2131296452;
        public static final int pause=2131296417;
        public static final int progressBar1=2131296436;
        public static final int rate=2131296393;
        public static final int rateLater=2131296394;
        public static final int seekBar=2131296642;
        public static final int seekBar1=2131296643;
        public static final int single=2131296302;
        public static final int slash=2131296423;
        public static final int textView1=2131296404;
        public static final int textView2=2131296437;
        public static final int time=2131296424;
        public static final int time_control=2131296419;
        public static final int time_current=2131296420;
        public static final int time_current2=2131296427;
        public static final int toggleBookmark=2131296398;
        public static final int toggleGroup=2131296397;
        public static final int toggleNote=2131296399;
        public static final int vertical=2131296300;
        public static final int xhdpi=2131296286;
    }
    public static final class integer {
        public static final int appirator_days_before_reminding=2131361793;
        /**
         * Time in days to show prompt
         */
        public static final int appirator_days_until_prompt=2131361794;
        /**
         * Number of launches of your app before prompt
         */
        public static final int appirator_launches_until_prompt=2131361795;
    }
    public static final class layout {
        public static final int appirater=2130903077;
        public static final int bookmark_toggle=2130903078;
        public static final int bookmarklist=2130903079;
        public static final int bookmarknote_composer=2130903080;
        public static final int bookmarknote_toggle=2130903081;
        public static final int bookmarks=2130903082;
        public static final int main=2130903085;
        public static final int media_controller=2130903086;
        public static final int media_controller_recorder=2130903087;
        public static final int notification_template_download=2130903088;
        public static final int progress_layout=2130903089;
        public static final int show_bookmarks=2130903094;
        public static final int status_bar_progress_download_last=2130903095;
        public static final int status_double_progress_download=2130903096;
        public static final int status_error=2130903097;
        public static final int status_simple=2130903098;
    }
    public static final class string {
        public static final int Add=2131492864;
        public static final int Article=2131492865;
        public static final int Bookmarks=2131492866;
        public static final int Cancel=2131492867;
        public static final int Delete=2131492868;
        public static final int Modify=2131492872;
        public static final int Note=2131492873;
        public static final int Notes=2131492874;
        public static final int Page=2131492875;
        public static final int afau_cameraview_no_camera_error=2131492940;
        public static final int afau_cameraview_single_camera_error=2131492941;
        public static final int afau_clipping_saved=2131492942;
        public static final int afau_device_compatibility_error=2131492943;
        public static final int afutils_unzip_task_progress_done=2131493095;
        public static final int afutils_unzip_task_progress_rm_old=2131493096;
        public static final int afutils_unzip_task_progress_unziping=2131493097;
        public static final int appirator_app_title=2131493102;
        /**
         * Url of the market page to download the app
         */
        public static final int appirator_market_url=2131493103;
        public static final int confirm_cancel=2131493143;
        public static final int download_error=2131493160;
        public static final int download_error_cannot_resume=2131493161;
        public static final int download_error_device_not_found=2131493162;
        public static final int download_error_file_already_exists=2131493163;
        public static final int download_error_http_data_error=2131493164;
        public static final int download_error_insufficient_space=2131493165;
        public static final int download_error_too_many_redirects=2131493166;
        public static final int download_error_unhandled_http_code=2131493167;
        public static final int download_task_error_connection_lost=2131493169;
        public static final int download_task_error_no_enough_space_sdard=2131493170;
        public static final int download_task_error_no_space_sdard=2131493171;
        public static final int download_task_label_download_finished=2131493172;
        public static final int download_task_label_downloading=2131493173;
        public static final int downloads_complete=2131493176;
        public static final int error_connection_lost=2131493219;
        public static final int error_no_active_connection=2131493220;
        public static final int error_no_connection=2131493221;
        public static final int error_not_enough_space_sdard=2131493222;
        public static final int no=2131493249;
        public static final int rate=2131493298;
        public static final int rate_cancel=2131493299;
        public static final int rate_later=2131493300;
        public static final int rate_message=2131493301;
        public static final int rate_title=2131493302;
        public static final int task_notif_pending_download=2131493321;
        public static final int task_notif_pending_downloads=2131493322;
        public static final int unzip_ioerror=2131493338;
        public static final int unzip_task_error_cancelled=2131493339;
        public static final int unzip_task_error_filenotfound=2131493340;
        public static final int unzip_task_error_nospace=2131493341;
        public static final int unzip_task_error_ziperror=2131493342;
        public static final int utils_back=2131493346;
        public static final int utils_cancel=2131493347;
        public static final int utils_error=2131493348;
        public static final int utils_extracting=2131493349;
        public static final int utlis_error=2131493391;
        public static final int yes=2131493351;
    }
    public static final class style {
        public static final int AnimTransparentFullScreen=2131558408;
        public static final int ForceDialogThemeSelector=2131558411;
        public static final int MyActivityAnimations=2131558412;
        public static final int NotificationText=2131558413;
        public static final int NotificationTitle=2131558414;
        public static final int Widget_Button_Toggle=2131558549;
        public static final int YourThemeName=2131558550;
        public static final int appiratorButton=2131558551;
    }
    public static final class styleable {
        /** Attributes that can be used with a AsyncImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AsyncImageView_afDefaultSrc com.ralvavan.dp.bookmarks:afDefaultSrc}</code></td><td>Default image drawable used by AsyncImageView </td></tr>
           <tr><td><code>{@link #AsyncImageView_afUrl com.ralvavan.dp.bookmarks:afUrl}</code></td><td>Url to the image displayed by AsyncImageView </td></tr>
           <tr><td><code>{@link #AsyncImageView_adInDensity com.ralvavan.dp.bookmarks:adInDensity}</code></td><td></td></tr>
           </table>
           @see #AsyncImageView_afDefaultSrc
           @see #AsyncImageView_afUrl
           @see #AsyncImageView_adInDensity
         */
        public static final int[] AsyncImageView = {
            2130772057, 2130772058, 2130772059
        };
        /**
         * Default image drawable used by AsyncImageView
           @attr name com.ralvavan.dp.bookmarks:afDefaultSrc
         */
        public static final int AsyncImageView_afDefaultSrc = 0;
        /**
         * Url to the image displayed by AsyncImageView
           @attr name com.ralvavan.dp.bookmarks:afUrl
         */
        public static final int AsyncImageView_afUrl = 1;
        /**
           @attr name com.ralvavan.dp.bookmarks:adInDensity
         */
        public static final int AsyncImageView_adInDensity = 2;
        /** Attributes that can be used with a DirectionalPager.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarSize android:scrollbarSize}</code></td><td>Defines the width of the horizontal scrollbar and the height of the vertical scrollbar.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarThumbHorizontal android:scrollbarThumbHorizontal}</code></td><td>Defines the horizontal scrollbar thumb.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarThumbVertical android:scrollbarThumbVertical}</code></td><td>Defines the vertical scrollbar thumb.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarTrackHorizontal android:scrollbarTrackHorizontal}</code></td><td>Defines the horizontal scrollbar track.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarTrackVertical android:scrollbarTrackVertical}</code></td><td>Defines the vertical scrollbar track.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarAlwaysDrawHorizontalTrack android:scrollbarAlwaysDrawHorizontalTrack}</code></td><td>Defines whether the horizontal scrollbar track should always be drawn.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarAlwaysDrawVerticalTrack android:scrollbarAlwaysDrawVerticalTrack}</code></td><td>Defines whether the vertical scrollbar track should always be drawn.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarStyle android:scrollbarStyle}</code></td><td>Defines the scrollbars' style.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_id android:id}</code></td><td>Supply an identifier name for this view, to later retrieve it with <seealso cref="android.view.View#findViewById View.findViewById()"/> or <seealso cref="android.app.Activity#findViewById Activity.findViewById()"/>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_tag android:tag}</code></td><td>Supply an arbitrary string tag for this view.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollX android:scrollX}</code></td><td>The initial horizontal scroll offset, in pixels.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollY android:scrollY}</code></td><td>The initial vertical scroll offset, in pixels.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_background android:background}</code></td><td>A drawable to use as the background.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_padding android:padding}</code></td><td>Sets the padding, in pixels, of all four edges.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_paddingLeft android:paddingLeft}</code></td><td>Sets the padding, in pixels, of the left edge; see <a href="#padding">Padding</a>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_paddingTop android:paddingTop}</code></td><td>Sets the padding, in pixels, of the top edge; see <a href="#padding">Padding</a>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_paddingRight android:paddingRight}</code></td><td>Sets the padding, in pixels, of the right edge; see <a href="#padding">Padding</a>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_paddingBottom android:paddingBottom}</code></td><td>Sets the padding, in pixels, of the bottom edge; see <a href="#padding">Padding</a>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_focusable android:focusable}</code></td><td>Boolean that controls whether a view can take focus.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_focusableInTouchMode android:focusableInTouchMode}</code></td><td>Boolean that controls whether a view can take focus while in touch mode.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_visibility android:visibility}</code></td><td>Controls the initial visibility of the view.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_fitsSystemWindows android:fitsSystemWindows}</code></td><td>Boolean internal attribute to adjust view layout based on system windows such as the status bar.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbars android:scrollbars}</code></td><td>Controls which scrollbars are initially enabled.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_fadingEdge android:fadingEdge}</code></td><td>Defines which edges should be faded on scrolling.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_fadingEdgeLength android:fadingEdgeLength}</code></td><td>Defines the length of the fading edges.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_nextFocusLeft android:nextFocusLeft}</code></td><td>Defines the next view to give focus to when the next focus is <code>left</code>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_nextFocusRight android:nextFocusRight}</code></td><td>Defines the next view to give focus to when the next focus is <code>right</code>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_nextFocusUp android:nextFocusUp}</code></td><td>Defines the next view to give focus to when the next focus is <code>up</code>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_nextFocusDown android:nextFocusDown}</code></td><td>Defines the next view to give focus to when the next focus is <code>down</code>.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_clickable android:clickable}</code></td><td>Defines whether this view reacts to click events.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_longClickable android:longClickable}</code></td><td>Defines whether this view reacts to long click events.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_saveEnabled android:saveEnabled}</code></td><td>Defines whether this view will be persisted at its current value.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_drawingCacheQuality android:drawingCacheQuality}</code></td><td>Defines the quality of translucent drawing caches.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_duplicateParentState android:duplicateParentState}</code></td><td>When this attribute is set to true, the view gets its drawable state (focused, pressed, etc.) from its direct parent rather than from itself.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_minWidth android:minWidth}</code></td><td>Defines the minimum width of the view.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_minHeight android:minHeight}</code></td><td>Defines the minimum height of the view.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_soundEffectsEnabled android:soundEffectsEnabled}</code></td><td>Controls whether sounds are enabled for this view.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_keepScreenOn android:keepScreenOn}</code></td><td>Controls whether the view's window should keep the screen on while visible.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_isScrollContainer android:isScrollContainer}</code></td><td>Sets whether this view should be considered a scroll container, the *same as* ViewGroup field mGroupFlags, field FLAG_IS_SCROLL_CONTAINER with the value 0x200.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_hapticFeedbackEnabled android:hapticFeedbackEnabled}</code></td><td>Controls whether this view should have haptic feedbacks for events like long presses.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_onClick android:onClick}</code></td><td>Supply <seealso cref="android.view.View.OnClickListener"/> to be invoked when the view is clicked.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_contentDescription android:contentDescription}</code></td><td>Defines text that briefly describes content of the view.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarFadeDuration android:scrollbarFadeDuration}</code></td><td>Defines the delay in milliseconds that a scrollbar takes to fade out.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_scrollbarDefaultDelayBeforeFade android:scrollbarDefaultDelayBeforeFade}</code></td><td>Defines the delay in milliseconds that a scrollbar waits before fade out.</td></tr>
           <tr><td><code>{@link #DirectionalPager_android_fadeScrollbars android:fadeScrollbars}</code></td><td>Defines whether scrollbars should fade when the view is not scrolling.</td></tr>
           </table>
           @see #DirectionalPager_android_scrollbarSize
           @see #DirectionalPager_android_scrollbarThumbHorizontal
           @see #DirectionalPager_android_scrollbarThumbVertical
           @see #DirectionalPager_android_scrollbarTrackHorizontal
           @see #DirectionalPager_android_scrollbarTrackVertical
           @see #DirectionalPager_android_scrollbarAlwaysDrawHorizontalTrack
           @see #DirectionalPager_android_scrollbarAlwaysDrawVerticalTrack
           @see #DirectionalPager_android_scrollbarStyle
           @see #DirectionalPager_android_id
           @see #DirectionalPager_android_tag
           @see #DirectionalPager_android_scrollX
           @see #DirectionalPager_android_scrollY
           @see #DirectionalPager_android_background
           @see #DirectionalPager_android_padding
           @see #DirectionalPager_android_paddingLeft
           @see #DirectionalPager_android_paddingTop
           @see #DirectionalPager_android_paddingRight
           @see #DirectionalPager_android_paddingBottom
           @see #DirectionalPager_android_focusable
           @see #DirectionalPager_android_focusableInTouchMode
           @see #DirectionalPager_android_visibility
           @see #DirectionalPager_android_fitsSystemWindows
           @see #DirectionalPager_android_scrollbars
           @see #DirectionalPager_android_fadingEdge
           @see #DirectionalPager_android_fadingEdgeLength
           @see #DirectionalPager_android_nextFocusLeft
           @see #DirectionalPager_android_nextFocusRight
           @see #DirectionalPager_android_nextFocusUp
           @see #DirectionalPager_android_nextFocusDown
           @see #DirectionalPager_android_clickable
           @see #DirectionalPager_android_longClickable
           @see #DirectionalPager_android_saveEnabled
           @see #DirectionalPager_android_drawingCacheQuality
           @see #DirectionalPager_android_duplicateParentState
           @see #DirectionalPager_android_minWidth
           @see #DirectionalPager_android_minHeight
           @see #DirectionalPager_android_soundEffectsEnabled
           @see #DirectionalPager_android_keepScreenOn
           @see #DirectionalPager_android_isScrollContainer
           @see #DirectionalPager_android_hapticFeedbackEnabled
           @see #DirectionalPager_android_onClick
           @see #DirectionalPager_android_contentDescription
           @see #DirectionalPager_android_scrollbarFadeDuration
           @see #DirectionalPager_android_scrollbarDefaultDelayBeforeFade
           @see #DirectionalPager_android_fadeScrollbars
         */
        public static final int[] DirectionalPager = {
            16842851, 16842852, 16842853, 16842854, 16842855,
            16842856, 16842857, 16842879, 16842960, 16842961,
            16842962, 16842963, 16842964, 16842965, 16842966,
            16842967, 16842968, 16842969, 16842970, 16842971,
            16842972, 16842973, 16842974, 16842975, 16842976,
            16842977, 16842978, 16842979, 16842980, 16842981,
            16842982, 16842983, 16842984, 16842985, 16843071,
            16843072, 16843285, 16843286, 16843342, 16843358,
            16843375, 16843379, 16843432, 16843433, 16843434
        };
        /**
         * Defines the width of the horizontal scrollbar and the height of the vertical
         *       scrollbar.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:scrollbarSize
         */
        public static final int DirectionalPager_android_scrollbarSize = 0;
        /**
         * Defines the horizontal scrollbar thumb.
         * <p>Must be a reference to another
         * resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
           @attr name android:scrollbarThumbHorizontal
         */
        public static final int DirectionalPager_android_scrollbarThumbHorizontal = 1;
        /**
         * Defines the vertical scrollbar thumb.
         * <p>Must be a reference to another
         * resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
           @attr name android:scrollbarThumbVertical
         */
        public static final int DirectionalPager_android_scrollbarThumbVertical = 2;
        /**
         * Defines the horizontal scrollbar track.
         * <p>Must be a reference to another
         * resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
           @attr name android:scrollbarTrackHorizontal
         */
        public static final int DirectionalPager_android_scrollbarTrackHorizontal = 3;
        /**
         * Defines the vertical scrollbar track.
         * <p>Must be a reference to another
         * resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
           @attr name android:scrollbarTrackVertical
         */
        public static final int DirectionalPager_android_scrollbarTrackVertical = 4;
        /**
         * Defines whether the horizontal scrollbar track should always be drawn.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:scrollbarAlwaysDrawHorizontalTrack
         */
        public static final int DirectionalPager_android_scrollbarAlwaysDrawHorizontalTrack = 5;
        /**
         * Defines whether the vertical scrollbar track should always be drawn.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:scrollbarAlwaysDrawVerticalTrack
         */
        public static final int DirectionalPager_android_scrollbarAlwaysDrawVerticalTrack = 6;
        /**
         * Defines the scrollbars' style.
         * <p>May be one of the following constant
         * values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>insideOverlay</code></td><td>0x0</td><td></td></tr>
         * <tr><td><code>insideInset</code></td><td>0x01000000</td><td></td></tr>
         * <tr><td><code>outsideOverlay</code></td><td>0x02000000</td><td></td></tr>
         * <tr><td><code>outsideInset</code></td><td>0x03000000</td><td></td></tr>
         * </table>
           @attr name android:scrollbarStyle
         */
        public static final int DirectionalPager_android_scrollbarStyle = 7;
        /**
         * Supply an identifier name for this view, to later retrieve it with <seealso cref="android.view.View#findViewById View.findViewById()"/> or <seealso cref="android.app.Activity#findViewById Activity.findViewById()"/>.
         * <p>Must be a
         * resource reference in the form "<code>?[<i>package</i>:]<i>type</i>/<<i>field_name</i>></code>".
         *       <p class="caution"><strong>Note:</strong> If you are referencing a View class
         *       from your XML layout, you should use the single-value format instead. For example,
         *       when referencing a new EditText instance: id="@+id/edittext", not
         *       id="@+id/android:edit".</p>
           @attr name android:id
         */
        public static final int DirectionalPager_android_id = 8;
        /**
         * Supply an arbitrary string tag for this view.
         * <p>May be a string value, such as "<code>@string/good</code>".
           @attr name android:tag
         */
        public static final int DirectionalPager_android_tag = 9;
        /**
         * The initial horizontal scroll offset, in pixels.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:scrollX
         */
        public static final int DirectionalPager_android_scrollX = 10;
        /**
         * The initial vertical scroll offset, in pixels.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:scrollY
         */
        public static final int DirectionalPager_android_scrollY = 11;
        /**
         * A drawable to use as the background.
         * <p>This may be a
         * reference to a resource (in the form "<code>@[<i>package</i>:]<i>type</i>/<i>name</i></code>") or
         * theme attribute (in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>")
         * containing a value of this type.
           @attr name android:background
         */
        public static final int DirectionalPager_android_background = 12;
        /**
         * Sets the padding, in pixels, of all four edges.
         * Explicitly setting a specific padding value, such as <code>{@link #DirectionalPager_android_paddingLeft android:paddingLeft}</code>
           will override this padding for that edge.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:padding
         */
        public static final int DirectionalPager_android_padding = 13;
        /**
         * Sets the padding, in pixels, of the left edge; see <a href="#padding">Padding</a>.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:paddingLeft
         */
        public static final int DirectionalPager_android_paddingLeft = 14;
        /**
         * Sets the padding, in pixels, of the top edge; see <a href="#padding">Padding</a>.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:paddingTop
         */
        public static final int DirectionalPager_android_paddingTop = 15;
        /**
         * Sets the padding, in pixels, of the right edge; see <a href="#padding">Padding</a>.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:paddingRight
         */
        public static final int DirectionalPager_android_paddingRight = 16;
        /**
         * Sets the padding, in pixels, of the bottom edge; see <a href="#padding">Padding</a>.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:paddingBottom
         */
        public static final int DirectionalPager_android_paddingBottom = 17;
        /**
         * Boolean that controls whether a view can take focus.  By default the user can not
         * move the focus to a view; by setting this attribute to true the view is
         * allowed to take focus.  This value does not impact the behavior of
         * directly calling <seealso cref="android.view.View#requestFocus"/>, which will
         * always request focus regardless of this view.  It only sets the
         * default value for the <seealso cref="android.view.View#setFocusable"/>
         * attribute, which determines if directly calling <seealso cref="android.view.View#requestFocus"/>
         * will actually give focus to the view.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:focusable
         */
        public static final int DirectionalPager_android_focusable = 18;
        /**
         * Boolean that controls whether a view can take focus while in touch mode.
         * If this is true for a view, that view can gain focus when clicked on, and can keep
         * focus if another view is clicked on that doesn't have this attribute set to true.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:focusableInTouchMode
         */
        public static final int DirectionalPager_android_focusableInTouchMode = 19;
        /**
         * Controls the initial visibility of the view.
         * <p>May be one of the following constant
         * values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>visible</code></td><td>0</td><td></td></tr>
         * <tr><td><code>invisible</code></td><td>1</td><td></td></tr>
         * <tr><td><code>gone</code></td><td>2</td><td></td></tr>
         * </table>
           @attr name android:visibility
         */
        public static final int DirectionalPager_android_visibility = 20;
        /**
         * Boolean internal attribute to adjust view layout based on system windows such as the status bar.
         *       If true, adjusts the padding of this view to leave space for the system windows.
         *       Will only take effect if this view is in a non-embedded activity.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:fitsSystemWindows
         */
        public static final int DirectionalPager_android_fitsSystemWindows = 21;
        /**
         * Controls which scrollbars are initially enabled.
         * <p>May be one or more (separated
         * by '|') of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>none</code></td><td>0x00000000</td><td></td></tr>
         * <tr><td><code>horizontal</code></td><td>0x00000100</td><td></td></tr>
         * <tr><td><code>vertical</code></td><td>0x00000200</td><td></td></tr>
         * </table>
           @attr name android:scrollbars
         */
        public static final int DirectionalPager_android_scrollbars = 22;
        /**
         * Defines which edges should be faded on scrolling.
         * <p>May be one or more (separated
         * by '|') of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>none</code></td><td>0x00000000</td><td></td></tr>
         * <tr><td><code>horizontal</code></td><td>0x00001000</td><td></td></tr>
         * <tr><td><code>vertical</code></td><td>0x00002000</td><td></td></tr>
         * </table>
           @attr name android:fadingEdge
         */
        public static final int DirectionalPager_android_fadingEdge = 23;
        /**
         * Defines the length of the fading edges.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:fadingEdgeLength
         */
        public static final int DirectionalPager_android_fadingEdgeLength = 24;
        /**
         * Defines the next view to give focus to when the next focus is <code>left</code>.
         * <p>Must be a
         * resource reference in the form "<code>?[<i>package</i>:]<i>type</i>/<<i>field_name</i>></code>".
         *       <p class="caution"><strong>Note:</strong> If you are referencing a View class
         *       from your XML layout, you should use the single-value format instead. For example,
         *       when referencing a new EditText instance: id="@+id/edittext", not
         *       id="@+id/android:edit".</p>
           @attr name android:nextFocusLeft
         */
        public static final int DirectionalPager_android_nextFocusLeft = 25;
        /**
         * Defines the next view to give focus to when the next focus is <code>right</code>.
         * <p>Must be a
         * resource reference in the form "<code>?[<i>package</i>:]<i>type</i>/<<i>field_name</i>></code>".
         *       <p class="caution"><strong>Note:</strong> If you are referencing a View class
         *       from your XML layout, you should use the single-value format instead. For example,
         *       when referencing a new EditText instance: id="@+id/edittext", not
         *       id="@+id/android:edit".</p>
           @attr name android:nextFocusRight
         */
        public static final int DirectionalPager_android_nextFocusRight = 26;
        /**
         * Defines the next view to give focus to when the next focus is <code>up</code>.
         * <p>Must be a
         * resource reference in the form "<code>?[<i>package</i>:]<i>type</i>/<<i>field_name</i>></code>".
         *       <p class="caution"><strong>Note:</strong> If you are referencing a View class
         *       from your XML layout, you should use the single-value format instead. For example,
         *       when referencing a new EditText instance: id="@+id/edittext", not
         *       id="@+id/android:edit".</p>
           @attr name android:nextFocusUp
         */
        public static final int DirectionalPager_android_nextFocusUp = 27;
        /**
         * Defines the next view to give focus to when the next focus is <code>down</code>.
         * <p>Must be a
         * resource reference in the form "<code>?[<i>package</i>:]<i>type</i>/<<i>field_name</i>></code>".
         *       <p class="caution"><strong>Note:</strong> If you are referencing a View class
         *       from your XML layout, you should use the single-value format instead. For example,
         *       when referencing a new EditText instance: id="@+id/edittext", not
         *       id="@+id/android:edit".</p>
           @attr name android:nextFocusDown
         */
        public static final int DirectionalPager_android_nextFocusDown = 28;
        /**
         * Defines whether this view reacts to click events.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:clickable
         */
        public static final int DirectionalPager_android_clickable = 29;
        /**
         * Defines whether this view reacts to long click events.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:longClickable
         */
        public static final int DirectionalPager_android_longClickable = 30;
        /**
         * Defines whether this view will be persisted at its current value.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:saveEnabled
         */
        public static final int DirectionalPager_android_saveEnabled = 31;
        /**
         * Defines the quality of translucent drawing caches.
         * <p>May be one of the following constant
         * values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>auto</code></td><td>0</td><td></td></tr>
         * <tr><td><code>low</code></td><td>1</td><td></td></tr>
         * <tr><td><code>high</code></td><td>2</td><td></td></tr>
         * </table>
           @attr name android:drawingCacheQuality
         */
        public static final int DirectionalPager_android_drawingCacheQuality = 32;
        /**
         * When this attribute is set to true, the view gets its drawable state (focused, pressed, etc.) from its direct parent rather than from itself.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:duplicateParentState
         */
        public static final int DirectionalPager_android_duplicateParentState = 33;
        /**
         * Defines the minimum width of the view.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:minWidth
         */
        public static final int DirectionalPager_android_minWidth = 34;
        /**
         * Defines the minimum height of the view.
         * <p>May be a dimension value, which is
         * a floating point number appended with a unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (device-independent pixels), sp (scaled
         * pixels based on preferred font size), in (inches), and mm (millimeters).
           @attr name android:minHeight
         */
        public static final int DirectionalPager_android_minHeight = 35;
        /**
         * Controls whether sounds are enabled for this view.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:soundEffectsEnabled
         */
        public static final int DirectionalPager_android_soundEffectsEnabled = 36;
        /**
         * Controls whether the view's window should keep the screen on while visible.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:keepScreenOn
         */
        public static final int DirectionalPager_android_keepScreenOn = 37;
        /**
         * Sets whether this view should be considered a scroll container, the *same as* ViewGroup field mGroupFlags, field FLAG_IS_SCROLL_CONTAINER with the value 0x200.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:isScrollContainer
         */
        public static final int DirectionalPager_android_isScrollContainer = 38;
        /**
         * Controls whether this view should have haptic feedbacks for events like long presses.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:hapticFeedbackEnabled
         */
        public static final int DirectionalPager_android_hapticFeedbackEnabled = 39;
        /**
         * Supply <seealso cref="android.view.View.OnClickListener"/> to be invoked when the view is clicked.
         *       See {@link android.view.View#setOnClickListener} for reference.
         * <p>Must be a string value, using
         * '\\' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.
           @attr name android:onClick
         */
        public static final int DirectionalPager_android_onClick = 40;
        /**
         * Defines text that briefly describes content of the view.
         * <p>May be a string value, such as "<code>@string/good</code>".
           @attr name android:contentDescription
         */
        public static final int DirectionalPager_android_contentDescription = 41;
        /**
         * Defines the delay in milliseconds that a scrollbar takes to fade out.
         * <p>May be an integer value, such as "<code>100</code>".
           @attr name android:scrollbarFadeDuration
         */
        public static final int DirectionalPager_android_scrollbarFadeDuration = 42;
        /**
         * Defines the delay in milliseconds that a scrollbar waits before fade out.
         * <p>May be an integer value, such as "<code>100</code>".
           @attr name android:scrollbarDefaultDelayBeforeFade
         */
        public static final int DirectionalPager_android_scrollbarDefaultDelayBeforeFade = 43;
        /**
         * Defines whether scrollbars should fade when the view is not scrolling.
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
           @attr name android:fadeScrollbars
         */
        public static final int DirectionalPager_android_fadeScrollbars = 44;
        /** Attributes that can be used with a DwiinaarAsyncImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #DwiinaarAsyncImageView_loadingDrawable com.ralvavan.dp.bookmarks:loadingDrawable}</code></td><td>Default drawable used when application is loading one or more files </td></tr>
           </table>
           @see #DwiinaarAsyncImageView_loadingDrawable
         */
        public static final int[] DwiinaarAsyncImageView = {
            2130772061
        };
        /**
         * Default drawable used when application is loading one or more files
           @attr name com.ralvavan.dp.bookmarks:loadingDrawable
         */
        public static final int DwiinaarAsyncImageView_loadingDrawable = 0;
        /** Attributes that can be used with a PageIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PageIndicator_afDotImage com.ralvavan.dp.bookmarks:afDotImage}</code></td><td>Drawable used as page indicator image </td></tr>
           <tr><td><code>{@link #PageIndicator_afDotSpacing com.ralvavan.dp.bookmarks:afDotSpacing}</code></td><td></td></tr>
           <tr><td><code>{@link #PageIndicator_afDotCount com.ralvavan.dp.bookmarks:afDotCount}</code></td><td></td></tr>
           <tr><td><code>{@link #PageIndicator_afOrientation com.ralvavan.dp.bookmarks:afOrientation}</code></td><td></td></tr>
           <tr><td><code>{@link #PageIndicator_afDotType com.ralvavan.dp.bookmarks:afDotType}</code></td><td></td></tr>
           </table>
           @see #PageIndicator_afDotImage
           @see #PageIndicator_afDotSpacing
           @see #PageIndicator_afDotCount
           @see #PageIndicator_afOrientation
           @see #PageIndicator_afDotType
         */
        public static final int[] PageIndicator = {
            2130772082, 2130772083, 2130772084, 2130772085, 2130772086
        };
        /**
         * Drawable used as page indicator image
           @attr name com.ralvavan.dp.bookmarks:afDotImage
         */
        public static final int PageIndicator_afDotImage = 0;
        /**
           @attr name com.ralvavan.dp.bookmarks:afDotSpacing
         */
        public static final int PageIndicator_afDotSpacing = 1;
        /**
           @attr name com.ralvavan.dp.bookmarks:afDotCount
         */
        public static final int PageIndicator_afDotCount = 2;
        /**
           @attr name com.ralvavan.dp.bookmarks:afOrientation
         */
        public static final int PageIndicator_afOrientation = 3;
        /**
           @attr name com.ralvavan.dp.bookmarks:afDotType
         */
        public static final int PageIndicator_afDotType = 4;
    };
}
