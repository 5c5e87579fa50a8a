/*
 * Listener type whose callback receives an LESubLayout element.
 */
package com.ralvavan.dp.reader.layoutelements.listeners;

import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

public interface SubLayoutListener extends LayoutElementListener {
	void onSubLayout(LESubLayout le);
}
