/*
 * Keeps the popup's stored position in step with a move animation. On start it records the target
 * position as the last position; on end it commits the target as the popup view's top-left
 * margins.
 */
package com.ralvavan.dp.reader.reflow;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class PopupAnimationListener implements Animation.AnimationListener
{
	
	final ReflowPopup popup;

	PopupAnimationListener(ReflowPopup popup)
	{
		this.popup = popup;
	}
	
	public final void onAnimationEnd(Animation animation)
	{
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)popup.popupView.getLayoutParams();
		// The double coordinates are cast to int, which truncates them; a target of 120.7 becomes
		// a 120 px margin.
		layoutParams.setMargins((int)popup.popupX, (int)popup.popupY, 0, 0);
		popup.popupView.setLayoutParams(layoutParams);
	}
	
	public final void onAnimationRepeat(Animation animation){}
	
	public final void onAnimationStart(Animation animation)
	{
		popup.lastX = popup.popupX;
		popup.lastY = popup.popupY;
	}

}
