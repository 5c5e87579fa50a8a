/*
 * Touch listener for an LEMap that adds two behaviours on top of LayoutElementTouchListener. When
 * the base class accepts a confirmed single tap and both of the map's availability flags are
 * false, it shows a long error toast. When the base class rejects a gesture, it reapplies the
 * map's bounds to its layout. Scroll, hit-test and can-handle queries pass through to the base
 * class unchanged.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;

public final class LEMapEventListener extends LayoutElementTouchListener<LEMap>{

    public LEMapEventListener(LEMap layoutElement) {
        super(layoutElement);
    }

    @Override
    public final boolean handleGesture(GestureListener.GestureType type, GestureListener.SwipeDirection direction, Constants.Point firstPoint) {
        if (super.handleGesture(type, direction, firstPoint)) {

            final LEMap map = layoutElement;

            if (type == GestureListener.GestureType.SingleTapUpConfirmed) {

                // The toast appears only when both flags are false; either flag being true is
                // enough to suppress it.
                if (!map.amazonMapsAvailable && !map.googleMapsAvailable) {
                    Toast.makeText(map.getContext(),
                            EngineResources.string.afdpreaderengine_lemap_map_error_text_view,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            layoutElement.applyBoundsToLayout();
        }
        // Returns false on every path, including after the toast, so callers never treat the
        // gesture as consumed here.
        return false;
    }

    @Override
    public final boolean canHandleGesture(GestureListener.GestureType type, GestureListener.SwipeDirection direction) {
        return super.canHandleGesture(type, direction);
    }

    @Override
    public final boolean onGestureDetected(GestureListener.GestureType type, GestureListener.SwipeDirection direction) {
        // Reports no gesture as detected, whatever the type or direction.
        return false;
    }

    @Override
    public final int handleVerticalScroll(MotionEvent movingEvent, float touchSlop) {
        return super.handleVerticalScroll(movingEvent, touchSlop);
    }

    @Override
    public final int handleHorizontalScroll(MotionEvent event, float touchSlop) {
        return super.handleHorizontalScroll(event, touchSlop);
    }

    @Override
    public final int hitTestZone(float x, float y, float threshold) {
        return super.hitTestZone(x, y, threshold);
    }

}
