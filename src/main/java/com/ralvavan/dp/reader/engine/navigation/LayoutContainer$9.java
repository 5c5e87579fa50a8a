package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.utils.AnimationMultiple;

final class LayoutContainer$9
    implements AnimationMultiple.AnimationMultipleListener
{

    @Override
    public final void onAnimationMultipleChanged(Object source, float values[])
    {
        // The animated value is an absolute scale, convert it to a factor relative to the current scale
        float f = (float)((double)values[0] / container.getScale());
        container.scaleBy(f, focusX, focusY, true);
    }

    @Override
    public final void onAnimationMultipleEnded(Object source)
    {
        // Touch events are turned back on only when the animation ends or is stopped; until then
        // the event well stays disabled.
        EventWellLayout.getForContext(container.getContext()).eventsEnabled = true;
        LayoutContainer.access$6300(container);
    }

    @Override
    public final void onAnimationMultipleStarted(Object source)
    {
    }

    @Override
    public final void onAnimationMultipleStopped(Object source)
    {
        // A stopped animation turns events back on but skips the completion call made in
        // onAnimationMultipleEnded.
        EventWellLayout.getForContext(container.getContext()).eventsEnabled = true;
    }

    final LayoutContainer container;
    final double focusX;
    final double focusY;

    LayoutContainer$9(LayoutContainer layoutContainer, double x, double y)
    {
        container = layoutContainer;
        focusX = x;
        focusY = y;
    }
}
