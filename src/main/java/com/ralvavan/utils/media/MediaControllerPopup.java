/*
 * Sizes and places a media-controller popup against an anchor view. The width is clipped to the
 * part of the anchor that lies on the display, and the popup goes above or below the anchor,
 * whichever side has more room.
 */
package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.utils.widgets.AnchoredPopup;

public class MediaControllerPopup extends AnchoredPopup{
	
	public MediaControllerPopup(Context context) {
		super(context);
	}
	
	@Override
	public void show(View anchor) {
		super.show(anchor);
	}
	
	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		// The width is fixed to the anchor's and the height left unbounded, so the measured height
		// used for placement is the content's natural height at that width.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(anchorRect.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		
		// On a 1080-wide display, an anchor spanning -100 to 500 gives width 500, and one spanning
		// 700 to 1200 gives 380.
		if (anchorRect.left < 0){
			setWidth(anchorRect.right);
		} else if (anchorRect.right > wm.getDefaultDisplay().getWidth()){
			setWidth(wm.getDefaultDisplay().getWidth() - anchorRect.left);
		} else {
			setWidth(anchorRect.width());
		}
		
		int popupHeight = contentView.getMeasuredHeight();
		
		// Ties go below: on a 1920-high display, an anchor from 900 to 1020 has 900 above and 900
		// below, so the popup starts at y 1020.
		boolean onTop = anchorRect.top > wm.getDefaultDisplay().getHeight() - anchorRect.bottom;
		
		int yPos = onTop ? anchorRect.top - popupHeight : anchorRect.bottom;
		
		setWidgetSpecs(yPos);
	}
	
	@Override
	protected int computeXOffset(Rect anchorRect, View contentView,
			View anchor) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		// The anchor's centre is measured from the display's centre. For example, left 700 and
		// width 200 on a 1080-wide display give 700 - 540 + 100 = 260.
		return  (int) ((anchorRect.left - (wm.getDefaultDisplay().getWidth()/2.0f) + (anchorRect.width()/2.0f)) +0.5f);
	}
}
