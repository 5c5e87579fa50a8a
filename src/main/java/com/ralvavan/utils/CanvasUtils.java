package com.ralvavan.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

public class CanvasUtils {

	/**
	 * Dessine un texte sur une seule ligne, centré dans le rectangle donné.
	 * @param canvas le {@link Canvas} de dessin
	 * @param text le {@link String} à dessiner.
	 * @param insideRect la {@link RectF} à l'intérieur de laquelle il est nécessaire de dessiner.
	 * @param textPaint le {@link TextPaint} d'écriture à utiliser
	 */
	public static void drawUnwrapableTextInRect(Canvas canvas, String text, RectF insideRect, TextPaint textPaint){
		// The line height is descent minus ascent; ascent is negative, so both terms add to the
		// height.
		float textHeight = textPaint.descent() - textPaint.ascent(); 
		// Shifting the baseline by half the height minus the descent centres the glyph box
		// vertically; horizontal centring depends on the paint's text alignment.
		float textOffset = (textHeight / 2) - textPaint.descent(); 

		canvas.drawText(text, insideRect.centerX(), insideRect.centerY() + textOffset, textPaint);
	}

	/**
	 * Point d'entrée de debug d'un {@link Rect} ; ne dessine rien.
	 * @param canvas
	 * @param debugRect
	 * @param debugPaint
	 */
	public static void debugRect(Canvas canvas, Rect debugRect, Paint debugPaint){
	}
}
