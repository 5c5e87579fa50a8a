package com.ralvavan.utils.graphics;

import android.graphics.RectF;

public class RectUtils {

	/**
	 * Scale a Rect and write it in a RectF
	 * @param src
	 * @param dst
	 * @param scaleX
	 * @param scaleY
	 * @return The dst RectF modified
	 */
	public static RectF scaleRect(RectF src, RectF dst, float scaleX, float scaleY) {
		// All source values are read before set is called, so src and dst may be the same RectF.
		dst.set(src.left * scaleX, src.top * scaleY, src.right * scaleX, src.bottom * scaleY);
		return dst;
	}
	
	/**
	 * False when either rect is null, including when both are null.
	 */
	public static boolean areEquals(RectF a, RectF b) {
		return (a != null && b != null && a.left == b.left && a.top == b.top && a.right == b.right && a.bottom == b.bottom);
	}
	
}
