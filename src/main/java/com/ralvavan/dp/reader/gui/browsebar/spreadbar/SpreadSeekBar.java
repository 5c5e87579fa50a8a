package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.CanvasUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;

import java.util.List;

/**
 * This class is a SeekBar that can display horizontal ticks or other custom
 * items to allow to select a given Layer.
 * 
 */
public class SpreadSeekBar extends SeekBar {

	/**
	 * This interface encourages external classes to provide thumbnail
	 * sources to the SpreadSeekBar.
	 *
	 */
	public interface ThumbSource {
		
		/**
		 * Gets the thumb for the given position in the spread bar
		 * @param position position of the spread to get the thumb of
		 * @param maxWidth the maximum width the thumbnail can be.
		 * @return a new bitmap.
		 */
		public Bitmap getThumb(int position, float maxWidth);
	}

	int viewWidth = -1;
	
	private int viewHeight = -1;
	
	boolean backgroundDrawn = false;

    private boolean thumbInitialized = false;

	private TextPaint textPaint;

    /// Thumb width in pixels
	private float thumbWidth = 44;
	private int trackHeight = 44;
	private Paint dotPaint;
	private ThumbSource thumbSource;
	
	private int savedPaddingRight = -1;
	private int savedPaddingLeft = -1;

	private BitmapDrawable thumbDrawable;
	private int thumbInsetLeft = 0;
	private int thumbInsetRight = 0;
	private int trackWidth;
	private float thumbStart;
	SpreadBarDescription description;
	/**
	 * Number of positions the ticks are drawn for, known once the bar has a size; -1 before.
	 */
	int thumbCount = -1;
	boolean thumbsLoading;
	private List<String> displayNames;
	private boolean reversed = false;
	private int maxDisplay;
	
	

	public SpreadSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public SpreadSeekBar(Context context, boolean reversed) {
		super(context);
		this.reversed = reversed;

		setMinimumHeight(Pixels.convertDipsToPixels(context, 18));
		initPaints();

		setSaveEnabled(true);
	}

	public SpreadSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Style.FILL);
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		dotPaint = new Paint();
		dotPaint.setColor(Color.LTGRAY);
		dotPaint.setStyle(Style.FILL);
		dotPaint.setDither(true);
		dotPaint.setAntiAlias(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		backgroundDrawn = false;
		viewWidth = w;
		viewHeight = h;
		trackHeight = viewHeight - getPaddingBottom() - getPaddingTop();
		textPaint.setTextSize(viewHeight / 2.8f);
		thumbCount = getMax() + 1;
		
		// A size change invalidates the background bitmap, so it is rebuilt at the new size once a
		// description has been set.
		if(description != null && !backgroundDrawn){
			thumbDrawable = null;
			updateBackground();
		}
	}

	public int get_maxDisplay(){
		return maxDisplay;
	}
	
	public void setMaxDisplay(int maxDisplay){
		this.maxDisplay = maxDisplay;
	}
	
	public void setDisplayNames(List<String> displayNames){
		this.displayNames = displayNames;
		maxDisplay = displayNames.size();
	}
	
	
	public void setPaddingTopSpecialSDK11(int top){
		super.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        trackHeight = viewHeight - getPaddingBottom() - getPaddingTop();
    }
	
	final void updateBackground() {
		// Thumb width follows the view height; for example a 60px tall bar gives 40px ticks.
		thumbWidth = viewHeight/1.5f;
	
		
		// Paint mode 1 draws numbered labels, paint mode 0 draws thumbnail ticks
		if (description.getPaintMode() == 1) {
			BitmapDrawable newBackground = new BitmapDrawable(getContext().getResources(), createLabelBitmap());
			newBackground.setBounds(new Rect(0, 0, viewWidth, viewHeight));
			setProgressDrawable(null);
			ViewUtils.setBackgroundDrawable(this, newBackground);
		} else if (description.getPaintMode() == 0) {
			BitmapDrawable newBackground = new BitmapDrawable(getContext().getResources(), createTickBitmap());
			setProgressDrawable(null);
			ViewUtils.setBackgroundDrawable(this, newBackground);
		}
		backgroundDrawn = true;
		
		if (description.getPaintMode() == 1) {
	        if (!thumbInitialized){
	    		Drawable labelThumb = getContext().getResources().getDrawable(ResourceIds.DrawableIds.afdpreader_spread_bar_rond);
	    		labelThumb.setBounds(0, 0, labelThumb.getIntrinsicWidth(), labelThumb.getIntrinsicHeight());
	    		setThumb(labelThumb);
	    		setThumbOffset(-6);
	            thumbInitialized = true;
    		}
		} else {
			if (description.getPaintMode() == 0) {
				updateThumb();
			}
            thumbInitialized = true;
		}
		// A zero intrinsic width means the tick bitmap was null (fewer than two positions), so the
		// thumb is removed to leave nothing to drag over an empty track.
		if(this.getBackground().getIntrinsicWidth() == 0){
			try{setThumb(null);}catch (Exception e) {}
		}
	}

	/**
	 * Draws the ticks and the thumb once the description is known.
	 */
	final void loadThumbs() {
		thumbsLoading = true;
		try {
			thumbDrawable = null;
			updateBackground();
		} finally {
			thumbsLoading = false;
		}
	}

    public final void updateThumb() {
    	// Before Honeycomb the thumb is only rebuilt once the background exists, because the
    	// bounds depend on the layout it computes.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || backgroundDrawn){
    		Rect oldbounds = null;
            if (thumbDrawable != null){
                oldbounds = thumbDrawable.copyBounds();
                if(thumbDrawable.getBitmap() != null){
                	// The previous thumb bitmap is recycled before being replaced, so it must not
                	// be shared with other drawables.
                	thumbDrawable.getBitmap().recycle();
                }
            }
			// The thumb is asked for at 1.7 times the tick width so it stands out over the row of
			// ticks.
			thumbDrawable = new BitmapDrawable(getContext().getResources(), thumbSource.getThumb(getProgress(), thumbWidth * 1.7f));
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        		// Center the thumb vertically in the track
            	int top = (int) ((float) trackHeight / 2 - ((float) thumbDrawable.getIntrinsicHeight() / 2) +.5);
        		int bottom = top + thumbDrawable.getIntrinsicHeight();
                int left;
                if (oldbounds != null){
                    left = oldbounds.left;
                }else{
                	left = (int) ((thumbWidth + 2.0f) * getProgress());
                }

                int right = left + thumbDrawable.getIntrinsicWidth();
                thumbDrawable.setBounds(left, top, right, bottom);
                setThumb(thumbDrawable);
                setThumbOffset(0);
                
            }else{
            	// On Honeycomb and later the thumb is centered vertically through top padding
            	// rather than explicit bounds.
            	setPaddingTopSpecialSDK11(((int)(((viewHeight-thumbDrawable.getIntrinsicHeight())/2f)+.5f)));
                // The insets record how far the wider thumb sticks out past a tick on each side;
                // createTickBitmap uses them when padding the track.
                thumbInsetLeft = (int) ( (thumbDrawable.getIntrinsicWidth() / 2f) - (thumbWidth / 2) +.5f);
                thumbInsetRight = (int) ( (thumbDrawable.getIntrinsicWidth() / 2f) + (thumbWidth / 2) +.5f);
                setThumb(thumbDrawable);
                setThumbOffset(-6);
            }
        }
	}

	/**
     * Set the padding. Top and bottom padding are ignored in tick mode on
     * Honeycomb and later.
     */
        @Override
	public void setPadding(int left, int top, int right, int bottom) {
            // In tick mode on Honeycomb and later the vertical padding is owned by
            // setPaddingTopSpecialSDK11, so caller values are discarded.
            if (description != null && description.getPaintMode() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                top = 0;
                bottom = 0;
            }
            // Horizontal padding is saved so createTickBitmap can add its centering offset to the
            // caller's values instead of compounding previous offsets.
            savedPaddingRight = right;
            savedPaddingLeft = left;
            super.setPadding(left, top, right, bottom);
            trackHeight = viewHeight - getPaddingBottom() - getPaddingTop();
	}

    /**
     * Create a bitmap that contains the Spread Bar Background: a row of
     * thumbnail ticks centered on the width of the SeekBar.<br />
     * If there are more positions than ticks that fit, ticks are sampled
     * across the positions; the first and last ticks always show the first
     * and last positions.
     */
    private Bitmap createTickBitmap() {
        Bitmap tickContainer;
        final int maxCount = getMax() + 1;
        // With zero or one position there is nothing to choose between, so no background bitmap is
        // built.
        if (maxCount <= 1) {
            tickContainer = null;
        } else {
        	tickContainer = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_4444);
            final Canvas c = new Canvas();
            c.setBitmap(tickContainer);

            // Calculate the number of ticks to be drawn.
            final int tickCount = Math.min((int) Math.floor((viewWidth * 1f / (thumbWidth + 3f))), maxCount);
            // The maximum width that can be reached by stacking the ticks
            final float maximumTickSpread = tickCount * (thumbWidth + 3f) - 1f;
            // Calculate the X offset necessary to center the tick line.
            final double xOffset = Math.floor((viewWidth - maximumTickSpread) / 2.0);
            // Translate the canvas to center the ticks
            c.translate((int) xOffset, 0);
            // Offset the bar x padding by the offset applied to the bitmap
            super.setPadding(savedPaddingLeft + (int)xOffset - thumbInsetLeft / 2, getPaddingTop(), savedPaddingRight + (int)xOffset + thumbInsetRight, getPaddingBottom());
            trackWidth = viewWidth - getPaddingLeft() - getPaddingRight();
            // Start tick loop
            int tickXOffset = 0;
            for (int i = 0; i < tickCount; i++) {
                // Calculate the request bitmap for the given index.
                float thumbCenterPosition = i * (3+thumbWidth) + (thumbWidth / 2);
                // Maps the tick's center across the full spread onto a position index; for example
                // with thumbWidth 30, 10 ticks and 100 positions, tick 2 is centered at 81 of 329
                // and shows position 24.
                int tickToGet = (int) Math.floor(thumbCenterPosition / maximumTickSpread * maxCount);

                // Override to keep the last tick not overdrawn
                if (tickToGet >= maxCount || i == tickCount -1){
                    tickToGet = maxCount-1;
                }
               // Override to keep the first tick not overdrawn
                if (i == 0){
                	tickToGet = 0;
                }

                // Load the tick at the given index.
                Bitmap originalTick = thumbSource.getThumb(tickToGet, thumbWidth);
                int tickWidth = originalTick.getWidth(), tickHeight = originalTick.getHeight();
                Constants.Size tickSize = new Constants.Size(tickWidth, tickHeight);
                // Calculate the rectangle on which the tick has to be drawn.
                Rect r = new Rect(tickXOffset, (int) ((viewHeight - (tickSize.height + 2.0)) / 2.0 + .5) + 1, (int) (tickXOffset + tickSize.width + 2.0 + .5), (int) ((viewHeight - (tickSize.height + 2.0)) / 2.0 + tickSize.height + 2.0 + .5) + 1);

                // paint installation and drawing of a black square + the Tick.
                Paint p = new Paint();
                p.setColor(Color.BLACK);
                p.setStyle(Style.FILL);
                c.drawRect(r, p);

                BitmapDrawable spc = new BitmapDrawable(getContext().getResources(), originalTick);
                spc.setBounds(r.left + 1, r.top + 1, r.right - 1, r.bottom - 1);
                spc.draw(c);
                // Each tick bitmap is recycled once drawn, so the source must return a new bitmap
                // for every call.
                originalTick.recycle();
                tickXOffset += (thumbWidth + 3.0);
            }

            c.translate((int) -xOffset, 0);
        }

        return tickContainer;
    }

    private Bitmap createLabelBitmap() {
        final Bitmap tickContainer = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_4444);
        final Canvas c = new Canvas(tickContainer);
        
        int width = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());
		int height = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());

		Drawable drawableMedium = getContext().getResources().getDrawable(ResourceIds.DrawableIds.afdpreader_spread_bar_white);
		Rect boundsRect = new Rect(getPaddingLeft(), getPaddingTop() - 1, getPaddingLeft() + width, getPaddingTop() + height);
		drawableMedium.setBounds(boundsRect);
		drawableMedium.draw(c);

		final float VERTICAL_CIRCLES_HEIGHT = height / 5;
		
		float verticalCircleStart = 15;
		float circleY = getPaddingTop() + (height / 2);

		// on enleve 30px de padding pour bien centrer les components 
		float lineWidth = width - 30;
		float textWidth = textPaint.measureText("9999");
		int maxNumberOfText = (int) Math.floor(lineWidth / (textWidth + 10));
		int numberOfText = Math.min(maxNumberOfText, getMax());
		// At least two labels are always drawn so the first and last values both appear, which
		// also keeps the step division below from dividing by zero.
		numberOfText = Math.max(2, numberOfText);
		float spreadBarColumnWidth = lineWidth / numberOfText;
		float offset = (((numberOfText * spreadBarColumnWidth) - lineWidth) / 2);
		float removedSpaceDueToEdgesOfTheSeekBar = getPaddingLeft();
		float seekBarScrollDecrement = VERTICAL_CIRCLES_HEIGHT / 2;

		verticalCircleStart += removedSpaceDueToEdgesOfTheSeekBar + offset - seekBarScrollDecrement;
		// The first text column starts where the circles start
		float textStart = verticalCircleStart;
		
		// The first column gets no dot; dots are drawn only between label columns.
		verticalCircleStart += spreadBarColumnWidth;
		for (int index = 1; index < numberOfText; index ++) {
	        c.drawCircle(verticalCircleStart, circleY, VERTICAL_CIRCLES_HEIGHT, dotPaint);
			verticalCircleStart += spreadBarColumnWidth;
		}

		
		// Integer division happens before rounding, so the step is truncated; for example 25 names
		// over 4 labels gives a step of 8.
		int step = Math.round(maxDisplay / (numberOfText - 1));

		int i;
		if(reversed){
			i = maxDisplay;
		}else{
			i = 1;
		}
		RectF textBounds = new RectF(textStart, getPaddingTop() + 1, textStart + spreadBarColumnWidth, getPaddingTop() + height);
		for (int index = 0; index < numberOfText; index++) {
			// The last label always shows the end value (maxDisplay, or 1 when reversed)
			// regardless of where the step would land.
			if(index==numberOfText-1 && !reversed){
				CanvasUtils.drawUnwrapableTextInRect(c,String.valueOf(maxDisplay), textBounds, textPaint);
			}
			else if(index==numberOfText-1){
				CanvasUtils.drawUnwrapableTextInRect(c,String.valueOf(1), textBounds, textPaint);
			}
			else{
				CanvasUtils.drawUnwrapableTextInRect(c,String.valueOf(i), textBounds, textPaint);
			}
			textBounds.offset(spreadBarColumnWidth, 0);
			
			if(reversed){
				i-=step;
			}else{
				i+=step;
			}
		}

		trackWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        return tickContainer;
    }
    
    public int getCursorOffset(){
    	// The cursor x is the padded track start plus the track width scaled by progress over max;
    	// getMax must not be zero.
    	int xOff = (int) ( thumbStart + getPaddingLeft() + (trackWidth * (getProgress() * 1.0f / getMax())) + .5f);
    	// A nonzero left inset means the large bitmap thumb is in use, so its half width is added
    	// to reach its center.
    	if ( thumbInsetLeft != 0){
    		xOff += (int) ( (thumbDrawable.getIntrinsicWidth() / 2f) + .5f); 
    	}
    	return xOff;
    }
    
    /**
     * SpreadSeekBar contains a bitmap-backed ThumbDrawable that has to be
     * synchronized with its progress.
     */
    public void setDataSource(ThumbSource thumbSource) {
        this.thumbSource = thumbSource;
    }

}
