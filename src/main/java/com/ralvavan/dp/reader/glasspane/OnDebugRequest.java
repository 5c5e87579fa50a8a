/*
 * Callback contract for toggling debug or setting its visibility, with or without animation.
 */
package com.ralvavan.dp.reader.glasspane;

public interface OnDebugRequest {
	public void toggleDebug();
	public void setDebugVisibility(boolean show, boolean animate);
}
