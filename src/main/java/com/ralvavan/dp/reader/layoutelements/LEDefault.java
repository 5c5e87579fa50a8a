/*
 * Fallback layout element with a transparent background and no content. It marks itself loaded as
 * soon as loading is asked for and ignores lifecycle and clip calls.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

/**
 * This class is used as default implementation of the {@link com.ralvavan.dp.reader.layoutelements.LayoutElement} class. Does nothing.
 */
public class LEDefault extends
        LayoutElement<LayoutElementDescription>
{
    public LEDefault (Context context)
    {
        super(context);
    }

    @Override
    protected final long computeMemorySize ()
    {
        // Holds no content, so it reports zero memory use.
        return 0;
    }

    @Override
    public void setLayoutElementDescription (LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);
        // Transparent, so whatever lies beneath this element's area shows through.
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final void onLoad ()
    {
        // No content to fetch, so the load state goes straight to Loaded inside onLoad.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public final void prepareContent ()
    {
    }

    @Override
    public void onStartContent ()
    {
    }

    @Override
    public final void onPause ()
    {
    }

    @Override
    public final void onRelease ()
    {
    }

    @Override
    public final void onReset ()
    {
    }

    /**
     * Clip rectangles are ignored, since nothing is drawn that would need clipping.
     */
    @Override
    public final void setClipRects (Constants.Rect onRect, Constants.Rect clipRect)
    {
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener ()
    {
        // No touch listener is given, so an event well receives no receiver for this element.
        return null;
    }
}
