/*
 * Turns a confirmed single tap on an LEColorPicker into a color pick. The tap's screen position is
 * shifted into the picker's own coordinates and mapped back through the inverse of the image
 * view's matrix to a bitmap pixel. If that pixel lies inside the bitmap and is not nearly
 * transparent, its color is sent with the picker's color channel to every ScrollListener through
 * DispatchListenersManager. Nothing is sampled until the picker's bitmap wrapper reports it is
 * loaded.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import com.ralvavan.dp.reader.engine.ScrollListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;

/**
 * Catches valid touch events to see if the user selected a shared color in the related picker.
 *
 */
public final class ColorPickerTouchHandler extends LayoutElementTouchListener<LEColorPicker> {

    /**
     * Used to get the position of the view on the screen.
     */
    private int[] location = new int[2];

    /**
     * The touched spot relative to the view.
     */
    private Constants.Point point = new Constants.Point();

    /**
     * Constructor.
     *
     * @param drawElement - the color picker element this is bound with.
     */
    public ColorPickerTouchHandler(LEColorPicker drawElement) {
        super(drawElement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onGestureDetected(GestureType gesture, SwipeDirection swipeDirection) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean handleGesture(GestureType gesture, SwipeDirection swipeDirection, Constants.Point point) {
        // Taps count only while the base class accepts them and the picker is visible, and this
        // same flag is returned on every path below.
        boolean retVal = super.handleGesture(gesture, swipeDirection, point) && layoutElement.getVisibility() == View.VISIBLE;

        if (retVal && gesture == GestureType.SingleTapUpConfirmed) {
            layoutElement.getLocationOnScreen(location);
            double x = point.x;
            double y = point.y;

            // Subtracting the view's screen origin gives view-local coordinates; for example, a
            // view at (100, 200) tapped at (150, 260) gives (50, 60).
            this.point.x = (int) (x - location[0]);
            this.point.y = (int) (y - location[1]);

            final LEColorPicker colorPicker = this.layoutElement;

            int x0 = (int) this.point.x;
            int y0 = (int) this.point.y;

            if (!colorPicker.bitmapWrapper.loaded()) {
                return retVal;
            }

            // The image view scales and centers the bitmap, so its inverted matrix undoes that
            // mapping; with a 0.5 scale and no offset, (50, 60) becomes pixel (100, 120).
            Matrix inverse = new Matrix();
            colorPicker.imageView.getImageMatrix().invert(inverse);

            float[] touchPoint = new float[] {
                    x0, y0
            };
            inverse.mapPoints(touchPoint);
            Bitmap bitmap = colorPicker.bitmapWrapper.get();
            int pixelX = (int) touchPoint[0];
            int pixelY = (int) touchPoint[1];
            // Touches around the fitted image have no pixel to pick.
            if (pixelX < 0 || pixelY < 0 || pixelX >= bitmap.getWidth() || pixelY >= bitmap.getHeight()) {
                return retVal;
            }
            int pixelColor = bitmap.getPixel(pixelX, pixelY);
            // Pixels with an alpha of 9 or less count as empty and pick nothing.
            if (Color.alpha(pixelColor) > 9) { // MAGIC VALUE
                // The pair sent is the description's color channel and the ARGB pixel color, the
                // same shape SimpleDrawActivity passes to LEDraw.onScrollChanged.
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<ScrollListener, Integer, Integer>(ScrollListener.class) {

                    @Override
                    public void dispatch(final ScrollListener listener, final Integer position, final Integer height) {
                        listener.onScrollChanged(position, height);
                    }
                }, colorPicker.layoutElementDescription.getColorChannel(), pixelColor);
            }
        }

        return retVal;
    }
}
