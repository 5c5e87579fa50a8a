/*
 * Runs the draw element's flood fill off the UI thread at its last mapped point and current color,
 * then redraws the whole view once the fill is written.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.RectF;
import android.os.AsyncTask;

final class FloodFillTask extends AsyncTask
{
	final LEDraw draw;
	
	FloodFillTask(LEDraw draw)
	{
		super();
		this.draw = draw;		
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		draw.floodFill(draw.paintBitmap, draw.color, (int)draw.lastPoint.x, (int)draw.lastPoint.y);
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object unused)
	{
		draw.invalidateRect((RectF)null);
	}
}
