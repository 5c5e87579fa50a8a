/*
 * A debug layout element that loads no content and reports no memory use. It gives itself a
 * translucent green background and strokes a black outline rectangle on top of it in onDraw.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Class that display a black rectangle border around an LE Rectangle.
 */
public class LEDebugRM extends LayoutElement<LayoutElementDescription>
{
    /**
     * Updated in onSizeChanged and stroked with paint on each draw.
     */
    private Rect outline = new Rect();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LEDebugRM (Context context)
    {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected final long computeMemorySize ()
    {
        return 0;
    }

    @Override
    public void setLayoutElementDescription (LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);
        // Alpha 96 of 255 is about 38% opacity, so content beneath the green stays visible.
        this.setBackgroundColor(Color.argb(96, 0, 192, 0));
    }

    @Override
    public final void onLoad ()
    {
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        // Only left and bottom track the new size; top and right keep their earlier values.
        outline.left = w;
        outline.bottom = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void prepareContent ()
    {
    }

    @Override
    public final void onStartContent ()
    {
    }

    @Override
    protected void onDraw (Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawRect(outline, paint);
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

    @Override
    public LayoutElementTouchListener<?> getEventWellListener ()
    {
        // Supplies no touch listener, so this element handles no event-well input.
        return null;
    }
}
