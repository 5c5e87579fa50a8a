/*
 * Handles gestures on a video element after the base listener accepts them. A confirmed single tap
 * dispatches FinishedMedia actions when the video failed, starts playback or opens full screen
 * when nothing is playing, and toggles the control bar once the video is prepared and visible. A
 * double tap opens full screen when the description allows it, and plain single taps are consumed.
 * When the base listener rejects a gesture, the element's applyBoundsToLayout is called.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.view.View;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public final class LEVideoTouchListener extends LayoutElementTouchListener<LEVideo> 
{
	public LEVideoTouchListener(LEVideo layoutElement) {
		super(layoutElement);
	}

	@Override
	public final boolean handleGesture(final GestureListener.GestureType type,
			final GestureListener.SwipeDirection swipeDirection, final Constants.Point position) {


		LEVideo layoutElement = this.layoutElement;

		boolean result = super.handleGesture(type, swipeDirection, position);

		if(result){

			if (type == GestureListener.GestureType.SingleTapUpConfirmed) {
				if(layoutElement.hasError)
					for (AveActionDescription action : layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.FinishedMedia)) {
							layoutElement.dispatchAction(action);
					}


		    	if (!layoutElement.isVideoPlaying()) {

                    layoutElement.setAllowedStart(true);



		    		if (!layoutElement.getLayoutElementDescription().isFullScreenOnly()) {
		        		// startPlayback is called only before preparation; a prepared but paused
		        		// video is not restarted here.
		        		if (!layoutElement.isPrepared)
		        			layoutElement.startPlayback();
		    		}
		    		else {
		    			layoutElement.enterFullScreenFromProgress();
		    		}
		    	}


                // The controls toggle only once there is a prepared, visible video to control.
                if (layoutElement.isPrepared && layoutElement.videoView.getView().getVisibility() == View.VISIBLE) {
					layoutElement.setControlsVisible(!layoutElement.controlsVisible);

				}
				return result;

			} else if (type == GestureListener.GestureType.SingleTapUp) {
				return true;

			} else if (type == GestureListener.GestureType.DoubleTap) {

				if (layoutElement.getLayoutElementDescription().isCanGoFullScreen()) {
					layoutElement.enterFullScreenFromProgress();
					return true;
				}
                return false;

            } else {
				return false;
			}

		} else {
			layoutElement.applyBoundsToLayout();
		}


		return result;
	}

	@Override
	public final boolean onGestureDetected(final GestureListener.GestureType type,
			final GestureListener.SwipeDirection swipeDirection) {
		
		return false;
	}
}
