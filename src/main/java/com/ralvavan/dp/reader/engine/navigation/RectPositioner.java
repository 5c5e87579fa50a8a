/*
 * Positions one rect against a bounding rect, axis by axis: a larger rect has its origin clamped
 * so it still covers the bound, and a smaller one is centred inside it.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

public final class RectPositioner {
	/**
	 * Returned by every call and overwritten by the next, so callers must copy it before calling
	 * again.
	 */
	private static Constants.Point sharedPoint = new Constants.Point();

	public static Constants.Point computeClampedOrigin(Constants.Rect selectedRect, Constants.Rect maximumRect) {
		RectPositioner.sharedPoint.x = selectedRect.origin.x;
		RectPositioner.sharedPoint.y = selectedRect.origin.y;
		if (selectedRect.size.width > maximumRect.size.width) {
			// With bound x 0 and width 100, a 300-wide rect at -250 lies below -200, so x becomes
			// -200; at 20 it becomes 0.
			if (selectedRect.origin.x - maximumRect.origin.x < maximumRect.size.width - selectedRect.size.width) {
				RectPositioner.sharedPoint.x = Math.round(maximumRect.origin.x
						+ (maximumRect.size.width - selectedRect.size.width));
			}
			if (selectedRect.origin.x > maximumRect.origin.x) {
				RectPositioner.sharedPoint.x = Math.round(maximumRect.origin.x);
			}
		} else {
			// A 60-wide rect in that bound is centred at x 50 - 30 = 20.
			RectPositioner.sharedPoint.x = maximumRect.origin.x + ((maximumRect.size.width / 2.0) - (selectedRect.size.width / 2.0));
		}
		if (selectedRect.size.height > maximumRect.size.height) {
			if (selectedRect.origin.y - maximumRect.origin.y < maximumRect.size.height - selectedRect.size.height) {
				RectPositioner.sharedPoint.y = Math.round(maximumRect.origin.y
						+ (maximumRect.size.height - selectedRect.size.height));
			}
			if (selectedRect.origin.y > maximumRect.origin.y) {
				RectPositioner.sharedPoint.y = Math.round(maximumRect.origin.y);
			}
		} else {
			RectPositioner.sharedPoint.y = maximumRect.origin.y + ((maximumRect.size.height / 2.0) - (selectedRect.size.height / 2.0));
		}
		return RectPositioner.sharedPoint;
	}
}
