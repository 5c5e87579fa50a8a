/*
 * Turns gestures from the event well into painting on an LEDraw. handleGesture converts each touch
 * into element-local coordinates and acts by gesture and current tool. A brush or eraser stroke
 * starts on touch down, a tap paints a single dab or fills, and touch up or scale ends the stroke.
 * handleHorizontalScroll adds stroke points while a stroke is active. The drawing flag and the
 * screen location saved by handleGesture are shared between the two, so scroll points are only
 * painted after a touch down whose brush was prepared.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.GestureListener.GestureState;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;

/**
 * Generates events on the touched draw area.
 */
public final class LEDrawTouchHandler extends LayoutElementTouchListener<LEDraw> {
    /**
     * The point representing the touched spot.
     */
    private Constants.Point point = new Constants.Point();

    /**
     * Whether the touch desires to draw or not.
     */
    private boolean drawing = false;

    /**
     * Constructor.
     */
    public LEDrawTouchHandler(LEDraw drawElement) {
        super(drawElement);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean handleGesture(GestureType gesture, SwipeDirection swipeDirection, Constants.Point point) {
        // Events count only if the base class accepts them and the element is visible; later
        // branches may still clear the result.
        boolean retVal = super.handleGesture(gesture, swipeDirection, point) && layoutElement.getVisibility() == View.VISIBLE;

        if (retVal) {
            // The stored location is also what setPointFromEvent subtracts when
            // handleHorizontalScroll runs between gestures.
            layoutElement.getLocationOnScreen(location);
            setPointFromEvent(point.x, point.y);

            // Ignore the event when the parent is scaled and the element covers nearly the whole screen.
            boolean fullScreen = false;
            // The full-screen test runs only under a scaled parent; at scale 1 no event is skipped
            // here.
            if (layoutElement.getParentScale() != 1) {

                Point displaySize = DeviceUtils.getDisplaySize(layoutElement.getContext());
                Constants.Rect realBounds = new Constants.Rect(layoutElement.getBounds().origin.x - location[0], layoutElement.getBounds().origin.y - location[1],
                        displaySize.x, displaySize.y);

                Constants.Rect ourBounds = new Constants.Rect(layoutElement.getBounds().origin.x, layoutElement.getBounds().origin.y, layoutElement.getWidth(), layoutElement.getHeight());

                // The element's bounds are compared with a display-sized rectangle shifted by its
                // screen location, and a percentSurface result above 95 makes the event ignored.
                fullScreen = realBounds.percentSurface(ourBounds) > 95;
            }

            if (fullScreen) {
                retVal = false;
            }
            else if (gesture == GestureType.Scale) {
                // A pinch ends any stroke and redraws the whole element, which a null rect
                // requests.
                retVal = false;
                drawing = false;
                layoutElement.invalidateRect((RectF) null);
            }
            else if (gesture == GestureType.OnDown && isBrushOrEraser()) {
                LEDraw drawElement = layoutElement;
                // The touch is refused unless prepareBrush accepts it below, and that result also
                // decides whether later scrolls paint.
                retVal = false;
                if (drawElement.paintCanvas != null) {
                    drawElement.mapToImage(this.point);
                    // With an overlay, drawing only starts inside its image.
                    if (!drawElement.hasOverlayImage() || drawElement.overlayBitmap.loaded() && drawElement.lastPoint.x >= 0
                            && drawElement.lastPoint.x < drawElement.overlayBitmap.get().getWidth()
                            && drawElement.lastPoint.y > 0 && drawElement.lastPoint.y < drawElement.overlayBitmap.get().getHeight()) {
                        retVal = drawElement.prepareBrush();
                        // The brush matrix is moved to the touch point after prepareBrush has set
                        // it up.
                        drawElement.brushMatrix.postTranslate((float) drawElement.lastPoint.x, (float) drawElement.lastPoint.y);
                    }
                    // Recompute the assisted area unless the touch lies inside the current one.
                    if (drawElement.brush.isAssisted() && drawElement.overlayBitmap != null && (drawElement.assistBitmap == null
                            || drawElement.lastPoint.x >= 0 && drawElement.lastPoint.y >= 0
                            && drawElement.lastPoint.x < drawElement.assistBitmap.getWidth()
                            && drawElement.lastPoint.y < drawElement.assistBitmap.getHeight()
                            && Color.alpha(drawElement.assistBitmap.getPixel((int) drawElement.lastPoint.x, (int) drawElement.lastPoint.y)) == 0)) {
                        // The fill starts from the touch point. The assist bitmap is created at
                        // the paint bitmap's size the first time and cleared to transparent when
                        // reused. If an assist bitmap already exists and the touch falls outside
                        // it, the old area is kept.
                        int startX = (int) drawElement.lastPoint.x;
                        int startY = (int) drawElement.lastPoint.y;
                        if (drawElement.assistBitmap == null) {
                            drawElement.assistBitmap = Bitmap.createBitmap(drawElement.paintBitmap.getWidth(), drawElement.paintBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        } else {
                            drawElement.assistBitmap.eraseColor(0);
                        }
                        // Passes -1, which is 0xffffffff as an ARGB int, as the fill value.
                        drawElement.floodFill(drawElement.assistBitmap, -1, startX, startY);
                    }
                }
                // drawing follows the touch-down result, so a refused touch down leaves later
                // scrolls idle.
                drawing = retVal;
            }
            else if (gesture == GestureType.SingleTapUp) {
                switch (layoutElement.getTool()) {
                case BRUSH:
                case ERASER: {
                    LEDraw drawElement = layoutElement;
                    if (drawElement.paintCanvas != null) {
                        drawElement.mapToImage(this.point);
                        drawElement.prepareBrush();
                        drawElement.brushMatrix.postTranslate((float) drawElement.lastPoint.x, (float) drawElement.lastPoint.y);
                        // A tap paints once at the mapped point, passing false as the last
                        // argument where scroll-driven points pass true.
                        drawElement.drawStroke(drawElement.paintCanvas, (int) drawElement.lastPoint.x, (int) drawElement.lastPoint.y, false);
                        drawElement.invalidateRect(drawElement.dirtyRect);
                    }
                    break;
                }
                case FILL: {
                    LEDraw drawElement = layoutElement;
                    drawElement.mapToImage(this.point);
                    // Taps outside the overlay image are ignored.
                    if (drawElement.hasOverlayImage() && drawElement.overlayBitmap.loaded() && (drawElement.lastPoint.x < 0
                            || drawElement.lastPoint.x > drawElement.overlayBitmap.get().getWidth()
                            || drawElement.lastPoint.y < 0 || drawElement.lastPoint.y > drawElement.overlayBitmap.get().getHeight())) {
                        break;
                    }
                    if (drawElement.hasOverlayImage()) {
                        if (drawElement.overlayBitmap.loaded() && drawElement.paintBitmap != null) {
                            // With a loaded overlay and a paint bitmap, the fill runs as an
                            // asynchronous FloodFillTask; otherwise the tap does nothing.
                            new FloodFillTask(drawElement).execute(new Void[0]);
                        }
                        break;
                    }
                    // Without an overlay the whole drawing takes the current color.
                    drawElement.paintBitmap.eraseColor(drawElement.color);
                    drawElement.invalidateRect((RectF) null);
                    break;
                }
                default:
                    break;
                }
            }
            else if (gesture == GestureType.TouchUp) {
                // Touch up repaints the whole element and stops the stroke, so scrolls are ignored
                // until the next accepted touch down.
                layoutElement.invalidateRect((RectF) null);

                drawing = false;
            }
        }
        return retVal;
    }

    /**
     * Used to get the position of the view on the screen.
     */
    private int[] location = new int[2];

    /**
     * Each scroll event adds a stroke point while a brush or eraser stroke is active. The event
     * coordinates are offset by the location captured in the last handleGesture call, and the
     * method returns DEFAULT in every case.
     */
    @Override
    public final int handleHorizontalScroll(MotionEvent event, float maxPressure) {
        if (drawing && isBrushOrEraser()) {
            setPointFromEvent(event.getX(), event.getY());
            LEDraw drawElement = layoutElement;
            if (drawElement.paintCanvas != null) {
                drawElement.mapToImage(point);
                drawElement.drawStroke(drawElement.paintCanvas, (int) drawElement.lastPoint.x, (int) drawElement.lastPoint.y, true);
                drawElement.invalidateRect(drawElement.dirtyRect);
            }
        }

        return GestureState.DEFAULT;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onGestureDetected(final GestureType gesture, final SwipeDirection swipeDirection) {
        return false;
    }

    /**
     * Sets the instance point's x and y from the passed raw event infos.
     * 
     * @param x
     * @param y
     */
    private void setPointFromEvent(double x, double y) {
        // Subtracts the saved screen origin and truncates to int; for example, location (40, 0)
        // and x 140.7 give 100.
        point.x = (int) (x - location[0]);
        point.y = (int) (y - location[1]);
    }

    /**
     * Only these two tools paint strokes on touch down and scroll; FILL acts on a tap alone.
     */
    private boolean isBrushOrEraser() {
        return layoutElement.getTool() == LEDrawDescription.Tool.BRUSH || layoutElement.getTool() == LEDrawDescription.Tool.ERASER;
    }
}
