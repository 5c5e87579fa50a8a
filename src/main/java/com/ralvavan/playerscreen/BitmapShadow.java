/*
 * Returns a shadowed copy of a bitmap that is 8 pixels wider and taller, with the source drawn 8
 * pixels from the left edge; a null source gives null.
 */
package com.ralvavan.playerscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

final public class BitmapShadow {

	public static Bitmap addShadow(final Bitmap bm, final int color) {

	    if (bm != null) {
	    	int bmHeight = bm.getHeight(); 
	        
	        Bitmap dest = Bitmap.createBitmap(bm.getWidth() + 8, bmHeight + 8, Bitmap.Config.ARGB_8888);
	        
	        Canvas c = new Canvas();
	        c.setBitmap(dest);
	        
	        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	        // A blur radius of 4 and an offset of (-4, 4) make the shadow reach x = 8 - 4 - 4 = 0
	        // and y = h + 4 + 4, which exactly fills the two extra 8-pixel strips.
	        shadowPaint.setShadowLayer(4, -4, 4, color);
	        Rect rect = new Rect(8, 0, dest.getWidth(), dest.getHeight() - 8);
	        c.drawRect(rect, shadowPaint);
	        
	        Paint addImage = new Paint(Paint.ANTI_ALIAS_FLAG);
	        c.drawBitmap(bm, 8, 0, addImage);

	        return dest;
	    } else {
	    	return null; 
	    }
	}
	
}
