package com.ralvavan.dp.reader.widget.pager.navigation;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public final class PagerNavigatorFactory {
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	/**
	 * Creates a new gesture handler for the given {@link AVEDocument.NavigationModeType}.
	 * @param layout the layout.
	 * @param modeType the type.
	 * @return a new implementation based on the type.
	 */
	public static PagerGestureHandler create(PagerLayout layout, AVEDocument.NavigationModeType modeType) {
		// Every mode other than NONE, including unknown or null ones, gets a ScrollNavigator; the
		// separate branches all return the same type.
		if (modeType == AVEDocument.NavigationModeType.NONE) {
			return new NoNavigationGestureHandler(layout);
		} else if (modeType == AVEDocument.NavigationModeType.SWIPE) {
			return new ScrollNavigator(layout);
		} else if (modeType == AVEDocument.NavigationModeType.TAB) {
			return new ScrollNavigator(layout);
		} else if (modeType == AVEDocument.NavigationModeType.TAB_OVERLAY) {
			return new ScrollNavigator(layout);
		}

		return new ScrollNavigator(layout);
	}
}
