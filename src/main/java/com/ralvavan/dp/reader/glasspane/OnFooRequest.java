/*
 * Callback contract for toggling foo or setting its visibility, with a Uri and an animate flag.
 */
package com.ralvavan.dp.reader.glasspane;

import android.net.Uri;

public interface OnFooRequest {
	public void toggleFoo();
	public void setFooVisibility(Uri data, boolean show, boolean animate);
}
