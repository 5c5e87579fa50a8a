/*
 * Paints a frame layout element's background from its description when it loads and then marks its
 * content as loaded. Frame type 0 gives a solid color, type 1 a two-color gradient, and type 2
 * posts a toast on the UI thread. The other lifecycle, clipping and preparation hooks have empty
 * bodies, so after loading the frame is only a background.
 */
package com.ralvavan.dp.reader.layoutelements.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

/**
 * The Class LEFrame.
 */
public class LEFrame extends LayoutElement<LEFrameDescription>
{

    /**
     * Constructor.
     * 
     * @param context : the current {@link Context}
     */
    public LEFrame(Context context)
    {
        super(context);
    }

    @Override
    public void onLoad()
    {

        // Values other than 0, 1 and 2 set no background but still reach the loaded state below.
        final int frameType = layoutElementDescription.getFrameType();

        if (frameType == 0)
        {
            setBackgroundColor(layoutElementDescription.getColor());
        }
        else if (frameType == 1)
        {
            // color1 is the gradient's start and color2 its end, in the orientation chosen below.
            final int[] colors = new int[] {layoutElementDescription.getColor1(), layoutElementDescription.getColor2()};
            
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
          
            // Only the exact value "top" gives a vertical gradient; any other value, null
            // included, leaves it left to right.
            if ("top".equals(layoutElementDescription.getGradientDirection()))
            {
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            }
                

            final GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
            setBackgroundDrawable(gradientDrawable);
        }
        else if (frameType == 2)
        {
            ((Activity)getContext()).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(LEFrame.this.getContext(), "complex frame shapes not implemented yet !", Toast.LENGTH_LONG).show();
                }
            });
        }

        // Set on every path, so loading never stays pending whatever the frame type.
        setLoadContentState(Status.LoadState.Loaded);

    }

    @Override
    protected final long computeMemorySize()
    {
        // Reports no memory of its own beyond the view.
        return 0;
    }

    @Override
    public final void onStartContent()
    {

    }

    @Override
    public final void onPause()
    {

    }

    @Override
    public void onRelease()
    {

    }

    @Override
    public void onReset()
    {

    }

    @Override
    public void setClipRects(Constants.Rect area, Constants.Rect sceneRect)
    {

    }

    @Override
    public void prepareContent()
    {
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener()
    {

        // A null listener: the frame handles no touch events itself.
        return null;
    }

}
