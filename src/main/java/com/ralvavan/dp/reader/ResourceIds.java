/*
 * Collects Android resource ids from several generated R classes into one set of nested holder
 * classes, so reader code can reach them all through this package. Every field is a static final
 * int read from a field of another package's R class. When that source field is not a compile-time
 * constant, its value is copied once, when the nested class is first initialized, and stays fixed
 * after that. The holders share no state and need no call order. Some holders list the same source
 * field, so those pairs always hold equal ids.
 */
package com.ralvavan.dp.reader;

/**
 * Resource ids of the reader, as named by its users.
 */
public final class ResourceIds {

	/**
	 * Callers reach these as ResourceIds.string followed by the field name, the same shape as the
	 * R.string class they are read from. All five come from the application's R.string.
	 */
	public static final class string {
		/**
		 * Each field keeps the exact name of its source field. If a resource is renamed or
		 * removed, the matching line here no longer compiles until it is updated. Whether these
		 * fields can serve as switch case labels depends on whether the source R fields are
		 * compile-time constants.
		 */
		public static final int afdpreader_fatal_error_integrity = com.infostant.asanext.R.string.afdpreader_fatal_error_integrity;
		public static final int afdpreader_fatal_error_missing_path = com.infostant.asanext.R.string.afdpreader_fatal_error_missing_path;
		public static final int afdpreader_module_not_found_bookMark = com.infostant.asanext.R.string.afdpreader_module_not_found_bookMark;
		public static final int afdpreaderengine_fatal_error_cant_find_document = com.infostant.asanext.R.string.afdpreaderengine_fatal_error_cant_find_document;
		public static final int afdpreaderengine_fatal_error_cant_parse_document = com.infostant.asanext.R.string.afdpreaderengine_fatal_error_cant_parse_document;
	}

	/**
	 * Strings and StringIds both list afdpreader_bookmark_this_page and
	 * afdpreader_unbookmark_this_page, read from the same R.string fields, so either holder yields
	 * the same id. Pointing one of them at a different resource does not change the other.
	 */
	public static final class Strings {
		public static final int afdpreader_back_to_kiosk = com.infostant.asanext.R.string.afdpreader_back_to_kiosk;
		public static final int afdpreader_bookmark_this_page = com.infostant.asanext.R.string.afdpreader_bookmark_this_page;
		public static final int afdpreader_unbookmark_this_page = com.infostant.asanext.R.string.afdpreader_unbookmark_this_page;
	}

	/**
	 * This holder mixes sources. The first two ids come from the application's R.string, and the
	 * last two come from the model module's R.string, a separate generated class.
	 */
	public static final class StringIds {
		public static final int afdpreader_bookmark_this_page = com.infostant.asanext.R.string.afdpreader_bookmark_this_page;
		public static final int afdpreader_unbookmark_this_page = com.infostant.asanext.R.string.afdpreader_unbookmark_this_page;
		/**
		 * These two lines compile only while the model module is on the classpath and still
		 * declares both strings. A rename there must be matched here.
		 */
		public static final int afdpreadermodel_menubar_label_page = com.ralvavan.dp.reader.model.R.string.afdpreadermodel_menubar_label_page;
		public static final int afdpreadermodel_menubar_label_page_of = com.ralvavan.dp.reader.model.R.string.afdpreadermodel_menubar_label_page_of;
	}

	/**
	 * Android looks up a plurals resource by its id together with a count, for example through
	 * Resources.getQuantityString, and picks the text form for that count. So one id can give
	 * different text for a count of 1 than for a count of 3.
	 */
	public static final class Plurals {
		public static final int afdpreader_article = com.infostant.asanext.R.plurals.afdpreader_article;
	}

	/**
	 * PluralIds.afdpreader_article reads the same R.plurals field as Plurals.afdpreader_article,
	 * so the two always resolve to the same id.
	 */
	public static final class PluralIds {
		public static final int afdpreader_article = com.infostant.asanext.R.plurals.afdpreader_article;
	}

	/**
	 * Drawable ids come from two sources. Most are read from the application's R.drawable, while
	 * the popup arrow and popup edge entries are read from the utilities module's R.drawable.
	 */
	public static final class DrawableIds {
		/**
		 * These first two come from the utilities module, not from the application. They depend on
		 * that module being linked and still declaring both drawables.
		 */
		public static final int afau_popup_arrow_down = com.ralvavan.utils.R.drawable.afau_popup_arrow_down;
		public static final int afau_popup_arrow_right = com.ralvavan.utils.R.drawable.afau_popup_arrow_right;
		/**
		 * From here on, entries read from the application's R.drawable. A missing or renamed
		 * drawable breaks compilation of this line alone, not of the whole holder's meaning.
		 */
		public static final int afdpbm_ic_bookmark = com.infostant.asanext.R.drawable.afdpbm_ic_bookmark;
		public static final int afdpbm_ic_post_it = com.infostant.asanext.R.drawable.afdpbm_ic_post_it;
		public static final int afdpreader_background_progress_bar = com.infostant.asanext.R.drawable.afdpreader_background_progress_bar;
		public static final int afdpreader_bg_menu_bar_v2 = com.infostant.asanext.R.drawable.afdpreader_bg_menu_bar_v2;
		public static final int afdpreader_bookmark = com.infostant.asanext.R.drawable.afdpreader_bookmark;
		public static final int afdpreader_bookmark_on = com.infostant.asanext.R.drawable.afdpreader_bookmark_on;
		public static final int afdpreader_check_off = com.infostant.asanext.R.drawable.afdpreader_check_off;
		public static final int afdpreader_check_on = com.infostant.asanext.R.drawable.afdpreader_check_on;
		public static final int afdpreader_clipping = com.infostant.asanext.R.drawable.afdpreader_clipping;
		public static final int afdpreader_current_page = com.infostant.asanext.R.drawable.afdpreader_current_page;
		public static final int afdpreader_default_cover = com.infostant.asanext.R.drawable.afdpreader_default_cover;
		public static final int afdpreader_grip = com.infostant.asanext.R.drawable.afdpreader_grip;
		public static final int afdpreader_home = com.infostant.asanext.R.drawable.afdpreader_home;
		public static final int afdpreader_ic_menu_gnav_begin = com.infostant.asanext.R.drawable.afdpreader_ic_menu_gnav_begin;
		public static final int afdpreader_ic_menu_gnav_close = com.infostant.asanext.R.drawable.afdpreader_ic_menu_gnav_close;
		public static final int afdpreader_ic_menu_gnav_zoom_in = com.infostant.asanext.R.drawable.afdpreader_ic_menu_gnav_zoom_in;
		public static final int afdpreader_ic_menu_gnav_zoom_out = com.infostant.asanext.R.drawable.afdpreader_ic_menu_gnav_zoom_out;
		public static final int afdpreader_matrice_view_bg = com.infostant.asanext.R.drawable.afdpreader_matrice_view_bg;
		public static final int afdpreader_matrice_view_ic = com.infostant.asanext.R.drawable.afdpreader_matrice_view_ic;
		public static final int afdpreader_matrice_view_item_selector = com.infostant.asanext.R.drawable.afdpreader_matrice_view_item_selector;
		public static final int afdpreader_menu_bar_button = com.infostant.asanext.R.drawable.afdpreader_menu_bar_button;
		public static final int afdpreader_menubar_spinner_menu_v2 = com.infostant.asanext.R.drawable.afdpreader_menubar_spinner_menu_v2;
		public static final int afdpreader_navbar_end_next_zones_button_without_bc = com.infostant.asanext.R.drawable.afdpreader_navbar_end_next_zones_button_without_bc;
		public static final int afdpreader_navbar_end_previous_zones_button_without_bc = com.infostant.asanext.R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc;
		public static final int afdpreader_navigation_bar_enable_button = com.infostant.asanext.R.drawable.afdpreader_navigation_bar_enable_button;
		public static final int afdpreader_navigation_bar_middle_background = com.infostant.asanext.R.drawable.afdpreader_navigation_bar_middle_background;
		public static final int afdpreader_navigation_bar_next_end_button_normal = com.infostant.asanext.R.drawable.afdpreader_navigation_bar_next_end_button_normal;
		public static final int afdpreader_navigation_bar_next_zones = com.infostant.asanext.R.drawable.afdpreader_navigation_bar_next_zones;
		public static final int afdpreader_navigation_bar_next_zones_without_bc = com.infostant.asanext.R.drawable.afdpreader_navigation_bar_next_zones_without_bc;
		public static final int afdpreader_navigation_bar_previous_end_button_normal = com.infostant.asanext.R.drawable.afdpreader_navigation_bar_previous_end_button_normal;
		public static final int afdpreader_navigation_bar_previous_zones = com.infostant.asanext.R.drawable.afdpreader_navigation_bar_previous_zones;
		public static final int afdpreader_navigation_bar_previous_zones_without_bc = com.infostant.asanext.R.drawable.afdpreader_navigation_bar_previous_zones_without_bc;
		public static final int afdpreader_paged_indicator = com.infostant.asanext.R.drawable.afdpreader_paged_indicator;
		public static final int afdpreader_progressbar = com.infostant.asanext.R.drawable.afdpreader_progressbar;
		public static final int afdpreader_reflow_button = com.infostant.asanext.R.drawable.afdpreader_reflow_button;
		public static final int afdpreader_reflow_close_browser_bar = com.infostant.asanext.R.drawable.afdpreader_reflow_close_browser_bar;
		public static final int afdpreader_reflow_open_browser_bar = com.infostant.asanext.R.drawable.afdpreader_reflow_open_browser_bar;
		public static final int afdpreader_simple_help = com.infostant.asanext.R.drawable.afdpreader_simple_help;
		public static final int afdpreader_spread_bar_next_arrow = com.infostant.asanext.R.drawable.afdpreader_spread_bar_next_arrow;
		public static final int afdpreader_spread_bar_popup_arrow = com.infostant.asanext.R.drawable.afdpreader_spread_bar_popup_arrow;
		public static final int afdpreader_spread_bar_popup_edges = com.infostant.asanext.R.drawable.afdpreader_spread_bar_popup_edges;
		public static final int afdpreader_spread_bar_previous_arrow = com.infostant.asanext.R.drawable.afdpreader_spread_bar_previous_arrow;
		public static final int afdpreader_spread_bar_rond = com.infostant.asanext.R.drawable.afdpreader_spread_bar_rond;
		public static final int afdpreader_spread_bar_white = com.infostant.asanext.R.drawable.afdpreader_spread_bar_white;
		public static final int afdpreader_stackbar_decrease_size = com.infostant.asanext.R.drawable.afdpreader_stackbar_decrease_size;
		public static final int afdpreader_stackbar_increase_size = com.infostant.asanext.R.drawable.afdpreader_stackbar_increase_size;
		public static final int afdpreader_stackbar_indicator = com.infostant.asanext.R.drawable.afdpreader_stackbar_indicator;
		public static final int afdpreader_stackbar_indicator_arrow = com.infostant.asanext.R.drawable.afdpreader_stackbar_indicator_arrow;
		public static final int afdpreader_stackbar_indicator_arrow_line = com.infostant.asanext.R.drawable.afdpreader_stackbar_indicator_arrow_line;
		public static final int afdpreader_toc = com.infostant.asanext.R.drawable.afdpreader_toc;
		/**
		 * The last five entries read from the utilities module's R.drawable again. A change to
		 * that module's popup drawables must be matched here.
		 */
		public static final int popup_arrow_bottom = com.ralvavan.utils.R.drawable.popup_arrow_bottom;
		public static final int popup_arrow_left = com.ralvavan.utils.R.drawable.popup_arrow_left;
		public static final int popup_arrow_right = com.ralvavan.utils.R.drawable.popup_arrow_right;
		public static final int popup_arrow_top = com.ralvavan.utils.R.drawable.popup_arrow_top;
		public static final int popup_edges = com.ralvavan.utils.R.drawable.popup_edges;
	}

	/**
	 * Ids from the application's R.id. Android assigns ids like these to views or menu items
	 * declared in XML, and code compares them with the id of the item passed to a click or
	 * selection callback.
	 */
	public static final class Ids {
		public static final int afdpreader_menubar_bookmark = com.infostant.asanext.R.id.afdpreader_menubar_bookmark;
		public static final int afdpreader_menubar_clip = com.infostant.asanext.R.id.afdpreader_menubar_clip;
		public static final int afdpreader_menubar_quit = com.infostant.asanext.R.id.afdpreader_menubar_quit;
		public static final int afdpreader_menubar_quit_help = com.infostant.asanext.R.id.afdpreader_menubar_quit_help;
		public static final int afdpreader_menubar_show_toc = com.infostant.asanext.R.id.afdpreader_menubar_show_toc;
	}

	/**
	 * A second set of R.id entries, kept apart from Ids. Both holders read the same generated R.id
	 * class, so the split changes only the path callers write, not the ids themselves.
	 */
	public static final class ViewIds {
		public static final int afdpreaderContentModeDefaultButton = com.infostant.asanext.R.id.afdpreaderContentModeDefaultButton;
		public static final int afdpreaderFillButton = com.infostant.asanext.R.id.afdpreaderFillButton;
		public static final int afdpreaderFitButton = com.infostant.asanext.R.id.afdpreaderFitButton;
		public static final int afdpreaderShowReadMenuOnOff = com.infostant.asanext.R.id.afdpreaderShowReadMenuOnOff;
		public static final int afdpreaderSmartFitButton = com.infostant.asanext.R.id.afdpreaderSmartFitButton;
		public static final int afdpreaderSmartFitCenterButton = com.infostant.asanext.R.id.afdpreaderSmartFitCenterButton;
		public static final int afdpreaderSnapOnOff = com.infostant.asanext.R.id.afdpreaderSnapOnOff;
		public static final int afdpreaderSnapTextView = com.infostant.asanext.R.id.afdpreaderSnapTextView;
		public static final int afdpreaderZoomMaxSeek = com.infostant.asanext.R.id.afdpreaderZoomMaxSeek;
	}

	/**
	 * The only layout id here, read from the application's R.layout. Android's LayoutInflater and
	 * Activity.setContentView take ids of this kind to build a view tree from XML.
	 */
	public static final class LayoutIds {
		public static final int afdpreader_settings_layout = com.infostant.asanext.R.layout.afdpreader_settings_layout;
	}

	/**
	 * Animation ids from the application's R.anim. AnimationUtils.loadAnimation takes an id of
	 * this kind together with a Context and returns the animation described in XML.
	 */
	public static final class ReaderAnimations {
		public static final int afdpof_text_enter = com.infostant.asanext.R.anim.afdpof_text_enter;
		public static final int afdpof_text_exit = com.infostant.asanext.R.anim.afdpof_text_exit;
	}
}
