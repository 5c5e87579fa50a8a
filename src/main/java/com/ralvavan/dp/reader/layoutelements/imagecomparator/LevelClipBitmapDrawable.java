/*
 * Draws a bitmap clipped to the part right of the current drawable level, with the level acting as
 * a 0 to 10000 fraction of the width.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class LevelClipBitmapDrawable extends ClippedBitmapDrawable {

    LevelClipBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    protected final void clipCanvas(Canvas canvas) {
        // With right = 1000 and level 5000, the clip starts at 500 - 3 = 497; level 0 starts it at
        // -3, so the full width is drawn.
        canvas.clipRect((int) (gravityBounds.right * (getLevel() / (float) 10000)) - 3,
                gravityBounds.top, gravityBounds.right, gravityBounds.bottom);
    }
}
