package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PanZoomImageViewTest {

    private static final float DELTA = 0.01f;

    private PanZoomImageView view;

    @Before
    public void setUp() {
        view = new PanZoomImageView(RuntimeEnvironment.getApplication());
        // Laid out directly as 200x100, with no parent to measure it.
        view.layout(0, 0, 200, 100);
        // a 400x400 image fits the 200x100 view as a 100x100 square in its middle
        view.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void fittedImageIsCenteredAndCannotMove() {
        // A fitted image cannot move: any shift is limited to 0.
        assertEquals(0, view.applyLimitX(30), DELTA);
        assertEquals(0, view.applyLimitY(-10), DELTA);
        // The visible rect is in image pixels: the whole image.
        assertEquals(new RectF(0, 0, 400, 400), view.getVisibleRect());
    }

    @Test
    public void zoomIsCappedAndMovesStayInsideTheImage() {
        // asked x10 around (100, 50), capped at the maximum x3: the image is 300x300
        view.setScaleFactor(10, 100, 50);

        // the left edge is 50 px inside the view, the right edge 50 px outside
        assertEquals(50, view.applyLimitX(80), DELTA);
        // Leftward shifts are limited the same way.
        assertEquals(-50, view.applyLimitX(-80), DELTA);

        // Pushed far right and up until the left edge meets the view's left and the bottom edge
        // meets its bottom.
        view.move(1000, -1000);
        view.applyTransform();
        assertEquals(0, view.applyLimitX(10), DELTA);
        assertEquals(0, view.applyLimitY(-10), DELTA);

        // bottom left part of the image: 200x100 view pixels are 266.67x133.33 image pixels
        RectF visible = view.getVisibleRect();
        // View pixels per image pixel are 100 / 400 x 3 = 0.75, so 200 / 0.75 = 266.67 and 100 /
        // 0.75 = 133.33; the top is 400 - 133.33.
        assertEquals(0, visible.left, DELTA);
        assertEquals(266.67f, visible.right, DELTA);
        assertEquals(266.67f, visible.top, DELTA);
        assertEquals(400, visible.bottom, DELTA);
    }

    @Test
    public void zoomOutStopsAtTheFittedImage() {
        view.setScaleFactor(2, 0, 0);
        // x2 then x0.1 would give x0.2, below the fitted scale, so the zoom stops at x1.
        view.setScaleFactor(0.1f, 0, 0);

        assertEquals(0, view.applyLimitX(30), DELTA);
        assertEquals(new RectF(0, 0, 400, 400), view.getVisibleRect());
    }
}
