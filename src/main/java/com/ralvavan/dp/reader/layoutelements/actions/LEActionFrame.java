/*
 * A frame that shows nothing of its own and exists to receive gestures. Its content hooks do
 * nothing, loading marks it Loaded at once, and its background is forced to transparent. Touch is
 * routed to one ActionFrameEventListener.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

public class LEActionFrame extends LEFrame {
    /**
     * A single listener per frame, built with this frame and handed out by getEventWellListener.
     */
    ActionFrameEventListener eventListener = new ActionFrameEventListener(this);
	public LEActionFrame(Context context) {
		super(context);
	}

    @Override
    public void setLayoutElementDescription(
            LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // Set after the base applies the description, so the transparent background wins over any
        // background set there.
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
	public final void prepareContent() {
		// do nothing
	}

	@Override
	public final void onLoad() {
	    // There is no content to fetch, so the load state goes straight to Loaded.
	    setLoadContentState(Status.LoadState.Loaded);
	}

    @Override
	public final void onRelease() {
		// do nothing
	}

	@Override
	public final void onReset() {
		// do nothing
	}

	@Override
	public final void setClipRects(Constants.Rect globalRect, Constants.Rect displayRect) {
		// do nothing
	}

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventListener;
    }
}
