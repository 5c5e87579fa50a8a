/*
 * Callback contract for toggling search or setting its visibility, with or without animation.
 */
package com.ralvavan.dp.reader.glasspane;

public interface OnSearchRequest {
	public void toggleSearch();
	public void setSearchVisibility(boolean show, boolean animate);
}
