/*
 * Static helpers built around the ';'-joined strings and page images of a Spread. Caption methods
 * split a page's index or name string, then either join the parts with '-' (showing page indexes
 * one-based) or pick a single part. Bitmap methods first make a bounds-only pass over every path
 * opened through InputStreamFactory, summing widths and keeping the largest height. Where they
 * draw, they then create an RGB_565 bitmap and paint each decoded page left to right at top 0.
 * Variants taking a PreviewConstraint pick the side to measure from its orientation, and the Point
 * variant also subsamples each page through getScale.
 */
package com.ralvavan.dp.reader.model;

import org.apache.commons.io.IOUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.ralvavan.utils.Debug;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpreadHelper
{
	private static final String LOG_TAG = "SpreadHelper";

    /**
     * A null input gives an empty list; otherwise String.split rules apply. So 'a;b;' gives [a,
     * b], and an empty string gives one empty entry.
     */
    public static List<String> splitString(String stringToSplit)
    {
        List<String> splitArrayList = new ArrayList<String>();

        if (stringToSplit != null)
        {
            String[] splitArray = stringToSplit.split(";");

            for (int i = 0; i < splitArray.length; i++)
            {
                splitArrayList.add(splitArray[i]);
            }
        }

        return splitArrayList;
    }

    public static String getPageIndexForDisplay(Page page)
    {
        String pageCaption = "";

        List<String> splitArrayList = splitString(page.getPageIndex());
        Iterator<String> it = splitArrayList.iterator();

        while (it.hasNext())
        {

            // Each part must be an integer, or NumberFormatException propagates. Stored indexes
            // are zero-based, so '2;3' is shown as '3-4'.
            int nb = Integer.parseInt(it.next()) + 1;

            pageCaption += nb + "-";
        }

        // Removes the trailing '-' left by the loop; an empty caption stays empty.
        if (pageCaption.length() != 0)
            pageCaption = pageCaption.substring(0, pageCaption.length() - 1);

        return pageCaption;
    }

    public static String getPageCaptionForDisplay(Page page)
    {
    	String pageCaption = "";
    	// Page-index captions are used only when the reader settings ask for PageIndex; any other
    	// summary joins names instead, so names 'A;B' give 'A-B'. getReaderSettings must not
    	// return null.
    	if(page.getReaderSettings().getPageCaptionSummary() != null && page.getReaderSettings().getPageCaptionSummary().equals(Constants.PageCaptionSummary.PageIndex))
    	{
    		List<String> splittedArrayList = splitString(page.getPageIndex());
            Iterator<String> it = splittedArrayList.iterator();
            
            while (it.hasNext())
            {
                pageCaption += (Integer.parseInt(it.next()) + 1) + "-";
            }    
    	}
    	else
    	{
    		List<String> splittedArrayList = splitString(page.getName());
            Iterator<String> it = splittedArrayList.iterator();
            
            while (it.hasNext())
            {
                pageCaption += it.next() + "-";
            }
    	}
    	
        if (pageCaption.length() != 0)
            pageCaption = pageCaption.substring(0, pageCaption.length() - 1);

        return pageCaption;

    }
    
    public static String getPageCaptionForDisplay(Page page, int index)
    {
    	String pageCaption = "";
    	// Like the one-argument form, a null summary falls back to page names.
    	if(page.getReaderSettings().getPageCaptionSummary() != null && page.getReaderSettings().getPageCaptionSummary().equals(Constants.PageCaptionSummary.PageIndex))
    	{
    		List<String> splittedArrayList = splitString(page.getPageIndex());
            // Picks the part for one child of the spread: with page index '4;5', index 1 gives
            // '5'. The part is returned as stored, without the +1 the other caption methods add.
            // An index past the last part gives an empty string.
            pageCaption = index < splittedArrayList.size() ? splittedArrayList.get(index) : "";
    	}
    	else
    	{
    		List<String> splittedArrayList = splitString(page.getName());
    		pageCaption = index < splittedArrayList.size() ? splittedArrayList.get(index) : "";
    	}
        
        return pageCaption;
    }

    /**
     * Makes two passes over the same paths: the first reads bounds only, the second decodes and
     * draws. Pages are top-aligned, so 600x800 and 700x900 give a 1300x900 bitmap.
     */
    public static Bitmap concatBitmaps(List<String> spreadPathsArrayList)
    {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and returns
        // no pixels, which keeps this pass cheap.
        opt.inJustDecodeBounds = true;

        int x = 0;
        int y = 0;

        InputStream inResize = null;
        for (String path : spreadPathsArrayList)
        {
            try
            {
            	inResize = InputStreamFactory.getInstance().createInputStream(path);
                BitmapFactory.decodeStream(inResize, null, opt);

                x += opt.outWidth;
                y = y < opt.outHeight ? opt.outHeight : y;
            }
            finally
            {
            	IOUtils.closeQuietly(inResize);
            }

        }

        // An empty list leaves x and y at 0, and Bitmap.createBitmap throws
        // IllegalArgumentException for zero dimensions. The PreviewConstraint variants return null
        // for that case instead.
        Bitmap bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int xPos = 0;
        InputStream inPage = null;
        for (String path : spreadPathsArrayList)
        {
        	try
            {
        		inPage = InputStreamFactory.getInstance().createFileInputStream(path);
        		
                Bitmap loadedImage = BitmapFactory.decodeStream(inPage);
                // A page that fails to decode is skipped and xPos does not advance, so later pages
                // move left into its slot and the right edge stays blank. Each drawn page is
                // recycled at once, so only one page's pixels are held alongside the result.
                if (loadedImage != null)
                {
                    canvas.drawBitmap(loadedImage, xPos, 0, paint);
                    xPos += loadedImage.getWidth();
                    loadedImage.recycle();
                }
            }
            finally
            {
            	IOUtils.closeQuietly(inPage);
            }
        }

        return bitmap;
    }

    /**
     * Returns {total width, tallest height} from bounds alone, the same size the one-argument
     * concatBitmaps allocates, without decoding pixels.
     */
    public static int[] decodeSizeBitmaps(List<String> spreadPathsArrayList)
    {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        int x = 0;
        int y = 0;

        InputStream inResize = null;
        for (String path : spreadPathsArrayList)
        {
            try
            {
            	inResize = InputStreamFactory.getInstance().createInputStream(path);
                BitmapFactory.decodeStream(inResize, null, opt);

                x += opt.outWidth;
                y = y < opt.outHeight ? opt.outHeight : y;
            }
            finally
            {
            	IOUtils.closeQuietly(inResize);
            }
        }
        
        int[] sizes = new int[] {x, y};
        return sizes;
    }
    
    public static int[] decodeSizeBitmaps(String path)
    {
    	int[] sizes = new int[] {0, 0};
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream inResize = null;
        try
        {
        	inResize = InputStreamFactory.getInstance().createInputStream(path);
            BitmapFactory.decodeStream(inResize, null, opt);

            // only the height is reported, the width stays 0
            sizes[1] = opt.outHeight;
        }
        finally
        {
        	IOUtils.closeQuietly(inResize);
        }
        return sizes;
    }

    public static Bitmap concatBitmaps(List<String> spreadPathsArrayList, PreviewConstraint previewConstraint)
    {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        int x = 0;
        int y = 0;

        
        for (String path : spreadPathsArrayList)
        {
        	InputStream inResize = null;
            try
            {
            	inResize = InputStreamFactory.getInstance().createInputStream(path);
                BitmapFactory.decodeStream(inResize, null, opt);

                x += opt.outWidth;
                y = y < opt.outHeight ? opt.outHeight : y;
            }
            finally
            {
            	IOUtils.closeQuietly(inResize);
            }

        }

        if(Debug.LOGENABLED) new StringBuilder().append(x).append("/").append(y);
        
        int constraintSize;
		
		// Picks the dimension the constraint measures: the height, the width or the longer side.
		// Any other orientation, and a null constraint, use the width. The value is used only for
		// the exact resize at the end.
		if(previewConstraint != null)
    	{
	    	if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT)
	    	{
	    		constraintSize = y;
	    	}
	    	else if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH)
	    	{
	    		constraintSize = x;
	    	}
	    	else if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT)
	    	{
	    		constraintSize = Math.max(x, y);
	    	}
	    	else
	    	{
	    		constraintSize = x;
	    	}
    	}
		else
		{
			constraintSize = x;
		}
    	
		// pages are decoded at full resolution
		int ratio = 1;
		
		Bitmap bFullSpread = null;
		// An empty total size returns null rather than asking for a zero-sized bitmap.
		if((x!=0 && y!=0))
		{
			bFullSpread = Bitmap.createBitmap(x/ratio, y/ratio, Bitmap.Config.RGB_565);
		}
		else
		{
			return bFullSpread;
		}
        Canvas canvas = new Canvas();
        canvas.setBitmap(bFullSpread);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int postionX = 0;
        
        for (String path : spreadPathsArrayList)
        {
        	BitmapFactory.Options options = new BitmapFactory.Options();
            // With ratio 1 each page decodes at full size, so pages fill the x by y canvas as
            // measured.
            options.inSampleSize = ratio;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream in = null;
            try
	        {
            	in = InputStreamFactory.getInstance().createInputStream(path);
	            Bitmap pagePortion = BitmapFactory.decodeStream(in, null, options);

	            if(pagePortion != null)
	            {  
	            	canvas.drawBitmap(pagePortion, postionX , 0, paint);
		            postionX += pagePortion.getWidth();
		            pagePortion.recycle();
	            }  	            
	        }
	        finally
            {
        		IOUtils.closeQuietly(in);
            }
        }
        
        if((previewConstraint != null) && (previewConstraint.exactly))
        {
        	// Scales so the measured side becomes previewConstraint.size. A 2000x1000 spread with
        	// a width constraint of 500 gives maxRatio 0.25 and a 500x250 result, with each side
        	// rounded to nearest by the +0.5f. Comparing constraintSize with y picks the height
        	// whenever the two values are equal.
        	int maxSize = (constraintSize==y) ? bFullSpread.getHeight() : bFullSpread.getWidth();
        	float maxRatio = (previewConstraint.size*1f)/maxSize;
        	Bitmap newBitmap = Bitmap.createScaledBitmap(bFullSpread, (int)(bFullSpread.getWidth()*maxRatio + 0.5f), (int)(maxRatio*bFullSpread.getHeight() + 0.5f), true);
        	bFullSpread.recycle();
        	return newBitmap;
        }
        
        return bFullSpread;
    }
    
    /**
     * Generates a bitmap based on the spreadPathsArrayList and applying the given PreviewConstraint. 
     * Each page is subsampled so that it fits the targetSize measures.
     * 
     * @param spreadPathsArrayList spread page path
     * @param previewConstraint preview constraint. can be null.
     * @param targetSize desired size. Has to be > (0;0).
     * @return a bitmap according to the given parameters or <code>null</code> if the combined size is empty
     */
    public static Bitmap concatBitmaps(List<String> spreadPathsArrayList, PreviewConstraint previewConstraint, Point targetSize){
    	
    	final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        
        final BitmapFactory.Options optimalScaleFactorOpts = new BitmapFactory.Options();
        optimalScaleFactorOpts.inJustDecodeBounds = true;

        int x = 0;
        int y = 0;
        
        // Holds one sample size per path, found in the bounds pass and reused when decoding, so
        // each page's drawn width agrees with what it added to x.
        int[] scaleFactors = new int[spreadPathsArrayList.size()];
        
        int index = 0;
        for (String path : spreadPathsArrayList)
        {
        	InputStream inResize = null;
            try
            {
            	inResize = InputStreamFactory.getInstance().createInputStream(path);
                BitmapFactory.decodeStream(inResize, null, opt);
                // The first bounds decode gives the full page size, from which getScale derives
                // the sample size for targetSize.
                scaleFactors[index] = getScale(opt,targetSize);
                optimalScaleFactorOpts.inSampleSize = scaleFactors[index];
                // Decodes bounds again from a fresh stream, as the first one was already read.
                IOUtils.closeQuietly(inResize);
                inResize = InputStreamFactory.getInstance().createInputStream(path);
                // Decoding bounds with inSampleSize set reports the subsampled size, so x and y
                // are built from subsampled pages, not full-size ones.
                BitmapFactory.decodeStream(inResize, null, optimalScaleFactorOpts);
            }
            finally
            {
            	IOUtils.closeQuietly(inResize);
            }

            x += optimalScaleFactorOpts.outWidth;
            
            y = y < optimalScaleFactorOpts.outHeight ? optimalScaleFactorOpts.outHeight : y;
            index++;
        }

        if(Debug.LOGENABLED) new StringBuilder().append(x).append("/").append(y);
        
        float ratio = 1F;
		
		if(previewConstraint != null)
    	{
			int constraintSize;
	    	if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT)
	    	{
	    		constraintSize = y;
	    	}
	    	else if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH)
	    	{
	    		constraintSize = x;
	    	}
	    	else if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT)
	    	{
	    		constraintSize = Math.max(x, y);
	    	}
	    	else
	    	{
	    		constraintSize = x;
	    	}
	    	
	    	// The ratio is how many times the measured side exceeds the constraint size, floored
	    	// at 1. A measured width of 2000 against size 500 gives 4.
	    	ratio = constraintSize * (1f / previewConstraint.size);
	    	
	    	if(ratio<1)
	    	{
	    		ratio = 1;
	    	}
    	}
		
		Bitmap bFullSpread = null;
		if(x != 0 && y != 0)
		{
			// largest power of two below the ratio
			boolean powerOf2 = false;
	    	int exp = 2;
	    	int powerExp = 1;
	    	int desiredScale = 0;
	    	
	    	if(ratio<=1)
	    	{
	    		powerOf2 = true;
	    		desiredScale = 1;
	    	}
	    	
	    	while(!powerOf2)
	    	{
	    		// For ratio 4 the loop passes exp 2, stops at exp 4 and yields 2. For ratio 5 it
	    		// stops at exp 8 and yields 4. Ratios above 1 and up to 2 yield 1.
	    		if(ratio <= exp)
	    		{
	    			desiredScale = powerExp;
	    			powerOf2 = true;
	    		}
	    		else
	    		{
	    			powerExp = exp;
	    			exp = exp*2;
	    		}
	    	}

			// The canvas shrinks by this scale, and the pages are drawn scaled down to match.
			bFullSpread = Bitmap.createBitmap(x/desiredScale, y/desiredScale, Bitmap.Config.RGB_565);
		}
		else
		{
			return bFullSpread;
		}
        Canvas canvas = new Canvas();
        canvas.setBitmap(bFullSpread);
        // Maps the x by y space of subsampled pages onto the smaller bitmap, so pages are drawn at
        // their subsampled offsets. Because of integer division the factor is exactly
        // 1/desiredScale only when x and y divide evenly; x of 1001 at scale 2 gives 500/1001.
        canvas.scale((float) bFullSpread.getWidth() / x, (float) bFullSpread.getHeight() / y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int postionX = 0;
        index = 0;
        
        for (String path : spreadPathsArrayList)
        {
        	BitmapFactory.Options options = new BitmapFactory.Options();
            // Reuses the sample size chosen in the first pass for the same index.
            options.inSampleSize = scaleFactors[index];
            options.inJustDecodeBounds = false;
            InputStream in = null;
            try
	        {
            	in = InputStreamFactory.getInstance().createInputStream(path);
	            Bitmap pagePortion = BitmapFactory.decodeStream(in, null, options);

	            if(pagePortion != null)
	            {  
	            	canvas.drawBitmap(pagePortion, postionX , 0, paint);
		            postionX += pagePortion.getWidth();
		            pagePortion.recycle();
	            }  	            
	        }
	        finally
            {
        		IOUtils.closeQuietly(in);
            }
            index++;
        }
        return bFullSpread;
    }
    
	/**
	 * 
	 * @param options expected to have out values set
	 * @param targetSize the size to fit into
	 * @return the sample size to decode with
	 */
	public static int getScale(BitmapFactory.Options options,Point targetSize) {
		// Returns 1 when the image already fits; otherwise it rounds each axis ratio and takes the
		// smaller, so the tighter axis stays near the target. 2000x1500 into 500x500 gives a
		// height ratio of 3 and a width ratio of 4, hence 3.
		int scale = 1;
		if (options.outHeight > targetSize.y || options.outWidth > targetSize.x) {
			int heightScale = Math.round((float)options.outHeight / (float)targetSize.y);
			int widthScale = Math.round((float) options.outWidth /(float) targetSize.x);
			scale = (heightScale < widthScale)? heightScale : widthScale;
		}
		return scale;
	}
    
	/**
     * @param spreadPathsArrayList
     * @param previewConstraint
     */
    public static Constants.Size getSizeOfConcatBitmaps(List<String> spreadPathsArrayList, PreviewConstraint previewConstraint)
    {
        // Computes from bounds alone the size the two-argument concatBitmaps returns: the full x
        // by y, or, with exactly set, that size scaled so the measured side equals
        // previewConstraint.size. For example, 2000x1000 with a width constraint of 500 gives
        // 500x250. An empty total gives null.
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        int x = 0;
        int y = 0;

        
        for (String path : spreadPathsArrayList)
        {
        	InputStream inResize = null;
            try
            {
            	inResize = InputStreamFactory.getInstance().createInputStream(path);
                BitmapFactory.decodeStream(inResize, null, opt);

                x += opt.outWidth;
                y = y < opt.outHeight ? opt.outHeight : y;
            }
            finally
            {
            	IOUtils.closeQuietly(inResize);
            }
        }

        int ratio = 1;
		float ratiotest = 1f;
		int constraintSize = x;

	    if(previewConstraint != null)
	    {
	    	if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT)
	    	{
	    		constraintSize = y;
	    	}
	    	else if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH)
	    	{
	    		constraintSize = x;
	    	}
	    	else if(previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT)
	    	{
	    		constraintSize = Math.max(x, y);
	    	}
	    	else
	    	{
	    		constraintSize = x;
	    	}
	    	
	    	ratiotest = constraintSize *(1f/previewConstraint.size);
	    	
	    	if(ratiotest<1)
	    	{
	    		ratiotest = 1;
	    	}
    	}
		
		Constants.Size size = null;
		if((x!=0 && y!=0))
		{
			// largest power of two below the ratio
			boolean powerOf2 = false;
	    	int exp = 2;
	    	int powerExp = 1;
	    	
	    	if(ratiotest<=1)
	    	{
	    		powerOf2 = true;
	        	ratio = 1;
	    	}
	    	
	    	while(!powerOf2)
	    	{
	    		if(ratiotest <= exp)
	    		{
	    			ratio = powerExp;
	    			powerOf2 = true;
	    		}
	    		else
	    		{
	    			powerExp = exp;
	    			exp = exp*2;
	    		}
	    	}
			
			// Pages are decoded at full resolution, so 3000x1000 stays 3000x1000.
			int finalWidth = x;
    		int finalHeight = y;
    		if(previewConstraint != null && previewConstraint.exactly)
    		{
    			// Scales the full size by the constraint over the unscaled constraint size, as
    			// concatBitmaps does.
    			float scale = (previewConstraint.size*1f)/constraintSize;
        		finalWidth = (int)(finalWidth*scale + 0.5f);
        		finalHeight = (int)(finalHeight*scale + 0.5f);
    		}
   			size = new Constants.Size(finalWidth, finalHeight);
		}
		else
		{
			return null;
		}
		
        return size;
    }
}
