package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.events.DispatchEvent1;

/**
 * Sends a fullscreen event to LayoutElementListener objects, using the object passed to dispatch and
 * not the stored element.
 */
public final class LayoutElementFullscreenDispatch extends DispatchEvent1 {

    final LayoutElement element;

    public LayoutElementFullscreenDispatch(LayoutElement element, Class c) {
        super(c);
        this.element = element;
    }

    @Override
    public final void dispatch(Object listener, Object object) {
        ((FullscreenLEActivity.LayoutElementListener) listener).onLayoutElement((LayoutElement) object);
    }
}
