/*
 * Callback contract for toggling the table of contents or setting its visibility, with or without
 * animation.
 */
package com.ralvavan.dp.reader.glasspane;

public interface OnTocRequest {
	public void toggleToc();
	public void setTocVisibility(boolean show, boolean animate);
}
