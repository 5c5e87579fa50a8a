package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class ColorUtils
{
	private static Random RANDOM = new Random();

	/**
	 * To return a random color
	 * 
	 * @return the random color
	 */
	public static int getRandomColor()
	{
		// nextInt(255) yields 0 to 254, so a channel never reaches 255.
		return Color.rgb(RANDOM.nextInt(255), RANDOM.nextInt(255), RANDOM.nextInt(255));
	}

	/**
	 * Transform a Color et string in hexa RGBA format
	 * 
	 * @param color
	 *            The Color to affected
	 * @param withHex
	 *            if true the result is prefixed with 0x
	 * @return The color string in the hexa RGBA format
	 */
	public static String toHexRGBAString(int color, boolean withHex)
	{
		// %02x pads with zeros: a red of 5 is written "05". The order is red,
		// green, blue, then alpha.
		return String.format("%s%02x%02x%02x%02x", withHex ? "0x" : "", Color.red(color), Color.green(color),
				Color.blue(color), Color.alpha(color));
	}

	/**
	 * To return a basicColor (BLUE, CYAN, DKGRAY, GRAY, GREEN, LTGRAY, MAGENTA, RED)
	 * 
	 * @return the color
	 */
	public static int getRandomBasicColor()
	{
		int color = Color.WHITE;
		// nextInt(8) yields 0 to 7, so the YELLOW branch and the WHITE initial value are never
		// reached.
		int i = RANDOM.nextInt(8);

		if (i == 0)
		{
			color = Color.BLUE;
		} else if (i == 1)
		{
			color = Color.CYAN;
		} else if (i == 2)
		{
			color = Color.DKGRAY;
		} else if (i == 3)
		{
			color = Color.GRAY;
		} else if (i == 4)
		{
			color = Color.GREEN;
		} else if (i == 5)
		{
			color = Color.LTGRAY;
		} else if (i == 6)
		{
			color = Color.MAGENTA;
		} else if (i == 7)
		{
			color = Color.RED;
		} else if (i == 8)
		{
			color = Color.YELLOW;
		}

		return color;
	}

	/**
	 * Get the name of the basic color (BLACK, BLUE, CYAN, DKGRAY, GRAY, GREEN, LTGRAY, MAGENTA, RED, TRANSPARENT,
	 * WHITE, YELLOW)
	 * 
	 * @param color
	 *            the color
	 * @return the name of the basic color
	 */
	public static String getBasicColorName(int color)
	{
		// Colors outside the list give an empty string.
		String colorName = "";

		if (color == Color.BLACK)
		{
			colorName = "BLACK";
		} else if (color == Color.BLUE)
		{
			colorName = "BLUE";
		} else if (color == Color.CYAN)
		{
			colorName = "CYAN";
		} else if (color == Color.DKGRAY)
		{
			colorName = "DKGRAY";
		} else if (color == Color.GRAY)
		{
			colorName = "GRAY";
		} else if (color == Color.GREEN)
		{
			colorName = "GREEN";
		} else if (color == Color.LTGRAY)
		{
			colorName = "LTGRAY";
		} else if (color == Color.MAGENTA)
		{
			colorName = "MAGENTA";
		} else if (color == Color.RED)
		{
			colorName = "RED";
		} else if (color == Color.TRANSPARENT)
		{
			colorName = "TRANSPARENT";
		} else if (color == Color.WHITE)
		{
			colorName = "WHITE";
		} else if (color == Color.YELLOW)
		{
			colorName = "YELLOW";
		}

		return colorName;
	}

	/**
	 * Compute the brighness of the color
	 * 
	 * @param color
	 *            the color to compute
	 * @return the perceived brighness
	 */
	public static double getPerceivedBrighness(int color)
	{
		// A weighted RGB brightness; the weights sum to 1, so the result ranges from 0 for black
		// to about 255 for white. Alpha is ignored.
		return Math.sqrt(Math.round(.241 * Color.red(color) * Color.red(color) + .691 * Color.green(color)
				* Color.green(color) + .068 * Color.blue(color) * Color.blue(color)));
	}

	/**
	 * Change the color of a drawable
	 * 
	 * @param context
	 *            the Android Context
	 * @param color
	 *            the color to set
	 * @param drawableId
	 *            the drawable id to filter
	 * @return a new drawable with the new color
	 */
	public static Drawable forceColorFilter(Context context, int color, int drawableId)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		// The copy is always ARGB_8888 so the filtered pixels keep an alpha channel whatever the
		// source config.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();

		// MULTIPLY scales each channel of the source by the given color, so white areas take the
		// full color and black stays black.
		PorterDuffColorFilter filter = new PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
		paint.setColorFilter(filter);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		Drawable resultDrawable = null;

		byte[] chunk = bitmap.getNinePatchChunk();
		boolean is9Patch = NinePatch.isNinePatchChunk(chunk);

		if (is9Patch)
		{
			// The chunk is read in native byte order; the fields skipped below sit before the
			// padding.
			ByteBuffer byteBuffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
			Rect padding = new Rect();

			// The first byte is a flag; when it is zero the padding stays empty.
			if (byteBuffer.get() != 0)
			{
				byteBuffer.get(); // skip numXDivs
				byteBuffer.get(); // skip numYDivs
				byteBuffer.get(); // skip numColors
				byteBuffer.getInt(); // skip xDivs offset
				byteBuffer.getInt(); // skip yDivs offset

				padding.left = byteBuffer.getInt();
				padding.right = byteBuffer.getInt();
				padding.top = byteBuffer.getInt();
				padding.bottom = byteBuffer.getInt();
			}

			resultDrawable = new NinePatchDrawable(context.getResources(), result, chunk, padding, null);
		} else
		{
			resultDrawable = new BitmapDrawable(context.getResources(), result);
		}
		// The decoded source is recycled only after the copy is drawn and the chunk is wrapped.
		bitmap.recycle();

		return resultDrawable;
	}

	/**
	 * 
	 * @param rgbColor
	 *            the color to darken
	 * @param percentage
	 *            percentage of the darkening
	 * @return the darkened color
	 */
	public static int darkenColor(int rgbColor, int percentage)
	{

		// percentage 20 gives a factor of 0.8, so a red of 200 becomes 160. Alpha is dropped: the
		// result is always opaque.
		float dark = (100.0f - percentage) / 100.0f;
		int red = Math.round(dark * Color.red(rgbColor));
		int green = Math.round(dark * Color.green(rgbColor));
		int blue = Math.round(dark * Color.blue(rgbColor));
		return Color.rgb(red, green, blue);
	}

	/**
	 * Scale the saturation of the color, keeping its alpha
	 * 
	 * @param workingHSV
	 *            a float[3] to use to compute
	 * @param color
	 *            the color to modify
	 * @param scale
	 *            the scale to compute
	 * @return the new color
	 */
	public static int scaleSaturation(float[] workingHSV, int color, float scale)
	{
		Color.colorToHSV(color, workingHSV);
		// Index 1 of HSV is saturation, so this scales saturation, not value.
		// Values above 1 are passed on unclamped.
		workingHSV[1] *= scale;
		// The original alpha is carried over explicitly since HSV holds no alpha.
		return Color.HSVToColor((color >> 24) & 0xff, workingHSV);
	}

	/**
	 * Scale the saturation of the color, keeping its alpha
	 * 
	 * @param color
	 *            the color to modify
	 * @param scale
	 *            the scale to compute
	 * @return the new color
	 */
	public static int scaleSaturation(int color, float scale)
	{
		// A fresh array is allocated per call; the other overload lets callers reuse one.
		return scaleSaturation(new float[3], color, scale);
	}

	/**
	 * Get the active variation of the color
	 * 
	 * @param inactiveColor
	 *            the inactive color
	 * @return the color or his variation
	 */
	public static int getActiveColor(int inactiveColor)
	{
		// Compute the brighness of the color
		double brighness = getPerceivedBrighness(inactiveColor);

		// pick the scale from the brighness
		float lumScale;
		// Colors darker than 192 are desaturated by 0.75; brighter ones are saturated by 1.25.
		if (brighness < 192)
		{
			lumScale = 0.75f;
		} else
		{
			lumScale = 1.25f;
		}

		return ColorUtils.scaleSaturation(inactiveColor, lumScale);
	}
}
