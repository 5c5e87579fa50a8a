/*
 * Gathers, in one final class, the Android resource ids that the reader engine and its layout
 * elements use, sorted into nested groups by resource kind: strings, drawables, layouts, view ids,
 * colors, animations and menus. Each field copies the R field of the same name. Almost all come
 * from the application's R class, and the few prefixed afau come from the utilities library's R
 * class, so code can refer to resources without importing either R class. Some names appear in
 * more than one group, and those copies hold the same id. Nothing here reads a resource: callers
 * pass the ids to the Android resource APIs.
 */
package com.ralvavan.dp.reader.engine;

/**
 * Resource ids of the reader engine and its layout elements, as named by their users.
 */
public final class EngineResources {

    /**
     * Ids of string resources, to pass to Context.getString or Resources.getString, which return
     * the text in the device's current locale. Every field but the first is taken from the
     * application's R class.
     */
    public static final class string {
        /**
         * Taken from the utilities library's R class, not the application's. If that library's
         * resource is renamed, this line stops compiling even though the other fields still build.
         */
        public static final int afau_device_compatibility_error = com.ralvavan.utils.R.string.afau_device_compatibility_error;
        /**
         * Each field is only as constant as the R field it copies. Where that R field is not a
         * compile-time constant, this copy is set when EngineResources is first initialized and
         * cannot serve as a switch case label.
         */
        public static final int afdpreaderengine_cant_read_file = com.infostant.asanext.R.string.afdpreaderengine_cant_read_file;
        public static final int afdpreaderengine_dialog_btn_close = com.infostant.asanext.R.string.afdpreaderengine_dialog_btn_close;
        public static final int afdpreaderengine_dialog_title_error = com.infostant.asanext.R.string.afdpreaderengine_dialog_title_error;
        public static final int afdpreaderengine_error_mailapp_notfound = com.infostant.asanext.R.string.afdpreaderengine_error_mailapp_notfound;
        public static final int afdpreaderengine_fatal_error_cant_find_reader = com.infostant.asanext.R.string.afdpreaderengine_fatal_error_cant_find_reader;
        public static final int afdpreaderengine_ledraw_error = com.infostant.asanext.R.string.afdpreaderengine_ledraw_error;
        public static final int afdpreaderengine_ledraw_saving = com.infostant.asanext.R.string.afdpreaderengine_ledraw_saving;
        public static final int afdpreaderengine_ledraw_wait = com.infostant.asanext.R.string.afdpreaderengine_ledraw_wait;
        public static final int afdpreaderengine_lekaraoke_error = com.infostant.asanext.R.string.afdpreaderengine_lekaraoke_error;
        /**
         * Holds the id of a string resource, not its text. Code that needs the value must read it
         * through getString at run time.
         */
        public static final int afdpreaderengine_lemap_amazon_map_api_key = com.infostant.asanext.R.string.afdpreaderengine_lemap_amazon_map_api_key;
        public static final int afdpreaderengine_lemap_btn_geolocalisation_waiting = com.infostant.asanext.R.string.afdpreaderengine_lemap_btn_geolocalisation_waiting;
        public static final int afdpreaderengine_lemap_btn_geolocalitaion_ok = com.infostant.asanext.R.string.afdpreaderengine_lemap_btn_geolocalitaion_ok;
        public static final int afdpreaderengine_lemap_btn_go_to_origine = com.infostant.asanext.R.string.afdpreaderengine_lemap_btn_go_to_origine;
        public static final int afdpreaderengine_lemap_btn_maptype_hybrid = com.infostant.asanext.R.string.afdpreaderengine_lemap_btn_maptype_hybrid;
        public static final int afdpreaderengine_lemap_btn_maptype_satellite = com.infostant.asanext.R.string.afdpreaderengine_lemap_btn_maptype_satellite;
        public static final int afdpreaderengine_lemap_btn_maptype_standard = com.infostant.asanext.R.string.afdpreaderengine_lemap_btn_maptype_standard;
        public static final int afdpreaderengine_lemap_btn_maptype_terrain = com.infostant.asanext.R.string.afdpreaderengine_lemap_btn_maptype_terrain;
        public static final int afdpreaderengine_lemap_map_error_text_view = com.infostant.asanext.R.string.afdpreaderengine_lemap_map_error_text_view;
        public static final int afdpreaderengine_lemap_text_view_full_screen = com.infostant.asanext.R.string.afdpreaderengine_lemap_text_view_full_screen;
        public static final int afdpreaderengine_send_email = com.infostant.asanext.R.string.afdpreaderengine_send_email;
    }

    /**
     * A second group of string ids. afdpreaderengine_dialog_btn_close is also in the string group,
     * and both copies equal the same R value, so comparing an id against either gives the same
     * answer.
     */
    public static final class StringIds {
        public static final int afdpreaderengine_dialog_btn_close = com.infostant.asanext.R.string.afdpreaderengine_dialog_btn_close;
        public static final int afdpreaderengine_lequizz_check_correctanswers = com.infostant.asanext.R.string.afdpreaderengine_lequizz_check_correctanswers;
        public static final int afdpreaderengine_lequizz_check_incorrectanswers = com.infostant.asanext.R.string.afdpreaderengine_lequizz_check_incorrectanswers;
        public static final int afdpreaderengine_lequizz_check_percentresult = com.infostant.asanext.R.string.afdpreaderengine_lequizz_check_percentresult;
        public static final int afdpreaderengine_name_request = com.infostant.asanext.R.string.afdpreaderengine_name_request;
        public static final int afdpreaderengine_scores = com.infostant.asanext.R.string.afdpreaderengine_scores;
    }

    /**
     * Lowercase group of drawable ids, separate from the Drawable and DrawableIds groups. Java
     * treats drawable and Drawable as two different classes, so a reference must spell the group
     * name with the right case.
     */
    public static final class drawable {
        public static final int afdpreaderengine_map_error = com.infostant.asanext.R.drawable.afdpreaderengine_map_error;
        public static final int afdpreaderengine_map_fullscreen_btn = com.infostant.asanext.R.drawable.afdpreaderengine_map_fullscreen_btn;
        /**
         * Same value as DrawableIds.afdpreaderengine_simpledraw_brush, since both copy one R
         * field.
         */
        public static final int afdpreaderengine_simpledraw_brush = com.infostant.asanext.R.drawable.afdpreaderengine_simpledraw_brush;
    }

    /**
     * Drawable ids kept apart from the lowercase drawable group.
     * afdpreaderengine_background_waiting here also equals the field of that name in DrawableIds.
     */
    public static final class Drawable {
        public static final int afdpreaderengine_background_waiting = com.infostant.asanext.R.drawable.afdpreaderengine_background_waiting;
        public static final int afdpreaderengine_video_problem = com.infostant.asanext.R.drawable.afdpreaderengine_video_problem;
    }

    /**
     * The largest group of drawable ids, for Resources.getDrawable, ImageView.setImageResource or
     * View.setBackgroundResource. Its first field comes from the utilities library's R class and
     * the rest from the application's.
     */
    public static final class DrawableIds {
        public static final int afau_clipping_button_divider_shape = com.ralvavan.utils.R.drawable.afau_clipping_button_divider_shape;
        public static final int afdpreader_default_cover = com.infostant.asanext.R.drawable.afdpreader_default_cover;
        public static final int afdpreaderengine_background_waiting = com.infostant.asanext.R.drawable.afdpreaderengine_background_waiting;
        public static final int afdpreaderengine_bayard_background_menu = com.infostant.asanext.R.drawable.afdpreaderengine_bayard_background_menu;
        public static final int afdpreaderengine_bayard_close_definition = com.infostant.asanext.R.drawable.afdpreaderengine_bayard_close_definition;
        public static final int afdpreaderengine_bayard_close_menu_single = com.infostant.asanext.R.drawable.afdpreaderengine_bayard_close_menu_single;
        public static final int afdpreaderengine_bayard_home = com.infostant.asanext.R.drawable.afdpreaderengine_bayard_home;
        public static final int afdpreaderengine_bayard_macollec = com.infostant.asanext.R.drawable.afdpreaderengine_bayard_macollec;
        public static final int afdpreaderengine_bayard_tache = com.infostant.asanext.R.drawable.afdpreaderengine_bayard_tache;
        public static final int afdpreaderengine_cameracapture_cancel_button = com.infostant.asanext.R.drawable.afdpreaderengine_cameracapture_cancel_button;
        public static final int afdpreaderengine_cameracapture_capture_button = com.infostant.asanext.R.drawable.afdpreaderengine_cameracapture_capture_button;
        public static final int afdpreaderengine_cameracapture_gallery_button = com.infostant.asanext.R.drawable.afdpreaderengine_cameracapture_gallery_button;
        public static final int afdpreaderengine_cameracapture_horizontal_arrow = com.infostant.asanext.R.drawable.afdpreaderengine_cameracapture_horizontal_arrow;
        public static final int afdpreaderengine_cameracapture_shadow = com.infostant.asanext.R.drawable.afdpreaderengine_cameracapture_shadow;
        public static final int afdpreaderengine_cameracapture_switch_button = com.infostant.asanext.R.drawable.afdpreaderengine_cameracapture_switch_button;
        public static final int afdpreaderengine_cameracapture_validate_button = com.infostant.asanext.R.drawable.afdpreaderengine_cameracapture_validate_button;
        public static final int afdpreaderengine_cameracapture_vertical_arrow = com.infostant.asanext.R.drawable.afdpreaderengine_cameracapture_vertical_arrow;
        public static final int afdpreaderengine_ic_fullscreen = com.infostant.asanext.R.drawable.afdpreaderengine_ic_fullscreen;
        public static final int afdpreaderengine_imagecomparator_after = com.infostant.asanext.R.drawable.afdpreaderengine_imagecomparator_after;
        public static final int afdpreaderengine_imagecomparator_before = com.infostant.asanext.R.drawable.afdpreaderengine_imagecomparator_before;
        public static final int afdpreaderengine_imagecomparator_listbg = com.infostant.asanext.R.drawable.afdpreaderengine_imagecomparator_listbg;
        public static final int afdpreaderengine_info_window_bubble = com.infostant.asanext.R.drawable.afdpreaderengine_info_window_bubble;
        public static final int afdpreaderengine_marker_green = com.infostant.asanext.R.drawable.afdpreaderengine_marker_green;
        public static final int afdpreaderengine_marker_purple = com.infostant.asanext.R.drawable.afdpreaderengine_marker_purple;
        public static final int afdpreaderengine_marker_red = com.infostant.asanext.R.drawable.afdpreaderengine_marker_red;
        public static final int afdpreaderengine_popup_background = com.infostant.asanext.R.drawable.afdpreaderengine_popup_background;
        public static final int afdpreaderengine_shadowed_rounded_rect50 = com.infostant.asanext.R.drawable.afdpreaderengine_shadowed_rounded_rect50;
        public static final int afdpreaderengine_simpledraw_brush = com.infostant.asanext.R.drawable.afdpreaderengine_simpledraw_brush;
        public static final int afdpreaderengine_simpledraw_cellshadow = com.infostant.asanext.R.drawable.afdpreaderengine_simpledraw_cellshadow;
        public static final int afdpreaderengine_simpledraw_showmodel = com.infostant.asanext.R.drawable.afdpreaderengine_simpledraw_showmodel;
        /**
         * These two names have no afdpreaderengine prefix but still come from the application's R
         * class.
         */
        public static final int text_select_handle_left = com.infostant.asanext.R.drawable.text_select_handle_left;
        public static final int text_select_handle_right = com.infostant.asanext.R.drawable.text_select_handle_right;
    }

    /**
     * Layout resource id, to pass to LayoutInflater.inflate or setContentView.
     */
    public static final class layout {
        public static final int afdpreaderengine_webview = com.infostant.asanext.R.layout.afdpreaderengine_webview;
    }

    /**
     * A single view id, for findViewById. It sits apart from ViewIds, although ViewIds holds
     * another id with the afdpreaderengine_cameracapture prefix.
     */
    public static final class Ids {
        public static final int afdpreaderengine_cameracapture_validate_button = com.infostant.asanext.R.id.afdpreaderengine_cameracapture_validate_button;
    }

    /**
     * Ids from the application's R.id class, which names views and menu items alike. findViewById
     * returns null when no view in the searched hierarchy has the id, so callers must check the
     * result before using it.
     */
    public static final class ViewIds {
        public static final int afdpreaderengine_cameracapture_gallerycamera_button = com.infostant.asanext.R.id.afdpreaderengine_cameracapture_gallerycamera_button;
        public static final int pdf_selection_action_bar_color_blue = com.infostant.asanext.R.id.pdf_selection_action_bar_color_blue;
        public static final int pdf_selection_action_bar_color_green = com.infostant.asanext.R.id.pdf_selection_action_bar_color_green;
        public static final int pdf_selection_action_bar_color_pink = com.infostant.asanext.R.id.pdf_selection_action_bar_color_pink;
        public static final int pdf_selection_action_bar_color_yellow = com.infostant.asanext.R.id.pdf_selection_action_bar_color_yellow;
        public static final int pdf_selection_action_bar_copy = com.infostant.asanext.R.id.pdf_selection_action_bar_copy;
        public static final int pdf_selection_action_bar_cross_out = com.infostant.asanext.R.id.pdf_selection_action_bar_cross_out;
        public static final int pdf_selection_action_bar_delete = com.infostant.asanext.R.id.pdf_selection_action_bar_delete;
        public static final int pdf_selection_action_bar_underline = com.infostant.asanext.R.id.pdf_selection_action_bar_underline;
    }

    /**
     * Ids of color resources, not color values. Passing one straight to a method that expects an
     * ARGB int paints the wrong color, so it must first go through Resources.getColor or
     * ContextCompat.getColor. The first field comes from the utilities library's R class.
     */
    public static final class ColorIds {
        public static final int afau_clipping_menubar_color = com.ralvavan.utils.R.color.afau_clipping_menubar_color;
        public static final int afdpreaderengine_cameracapture_button_panel_color = com.infostant.asanext.R.color.afdpreaderengine_cameracapture_button_panel_color;
    }

    /**
     * Ids of animation resources, for AnimationUtils.loadAnimation or as the enter and exit
     * arguments of Activity.overridePendingTransition.
     */
    public static final class AnimIds {
        public static final int afdpreader_none = com.infostant.asanext.R.anim.afdpreader_none;
        public static final int afdpreader_slide_bottom_to_top = com.infostant.asanext.R.anim.afdpreader_slide_bottom_to_top;
        public static final int afdpreader_slide_top_to_bottom = com.infostant.asanext.R.anim.afdpreader_slide_top_to_bottom;
    }

    /**
     * Menu resource id, to pass to MenuInflater.inflate.
     */
    public static final class MenuIds {
        public static final int pdf_text_selection_contextual_menu = com.infostant.asanext.R.menu.pdf_text_selection_contextual_menu;
    }

    /**
     * Private so that no instance is ever made. Because the class is also final, the constants can
     * only be reached through the nested groups.
     */
    private EngineResources() {
    }
}
