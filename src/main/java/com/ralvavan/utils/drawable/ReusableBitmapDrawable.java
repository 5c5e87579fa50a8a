package com.ralvavan.utils.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import java.io.InputStream;

/**
 * Bitmap drawable whose bitmap can be replaced in place through changeBitmap and removeBitmap.
 * Drawables made from the same ConstantState share one AFBitmapState until mutate() is called.
 */
public class ReusableBitmapDrawable extends Drawable
{
	// ------------------------------------------------------------------------
	//
	//							CONST
	//
	// ------------------------------------------------------------------------
	/**
	 * Bitmap paint flags used to initialize a new {@link Paint}
	 * object when we apply bitmap modifications. This force the
	 * {@link Paint} to <u>not be</u> anti-aliased, to <u>be</u> filtered
	 * and dithered.
	 * Paint.FILTER_BITMAP_FLAG = 2
	 * Paint.DITHER_FLAG = 4
	 */
	private static final int DEFAULT_PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;

	// ------------------------------------------------------------------------
	//
	//							ATTRIBUTES
	//
	// ------------------------------------------------------------------------
	private final Rect mDstRect = new Rect();   // Destination rectangle for drawing.

    private int mTargetDensity;

    /**
     * Scaled to mTargetDensity; -1 when there is no bitmap, which getIntrinsicWidth/Height report
     * as "no intrinsic size".
     */
    private int mBitmapWidth;
    private int mBitmapHeight;

    private Bitmap mBitmap;

    /**
     * May be shared with other drawables; mutate() gives this instance its own copy.
     */
    private AFBitmapState _bitmapState;

    /**
     * Set when the bounds, gravity or bitmap change. draw() recomputes mDstRect once, then clears
     * it.
     */
    private boolean mApplyGravity;
    private boolean mMutated;
    
    /**
     * The three last-bitmap values are only stored and returned for callers; nothing in this class
     * reads them.
     */
    private int _lastBmpHeight;
    private int _lastBmpWidth;
    
    private int _lastBmpScale;

	// ------------------------------------------------------------------------
	//
	//							CONSTRUCTOR
	//
	// ------------------------------------------------------------------------

    /**
     * Create an empty drawable, not dealing with density.
     * @deprecated Use {@link #ReusableBitmapDrawable(Resources, Bitmap)} to ensure
     * that the drawable has correctly set its target density.
     */
    @Deprecated
    public ReusableBitmapDrawable() {
        _bitmapState = new AFBitmapState((Bitmap) null);
    }

    /**
     * Create an empty drawable.
     * @deprecated Use {@link #ReusableBitmapDrawable(Resources, Bitmap)} to ensure
     * that the drawable has correctly set its target density.
     */
    @Deprecated
    public ReusableBitmapDrawable(Resources res) {
        _bitmapState = new AFBitmapState((Bitmap) null);
        _bitmapState.mTargetDensity = mTargetDensity;
    }

    /**
     * A Resources density takes precedence over the density stored in the state.
     */
    private ReusableBitmapDrawable(AFBitmapState state, Resources res) {
        _bitmapState = state;
        if (res != null) {
            mTargetDensity = res.getDisplayMetrics().densityDpi;
        } else {
            mTargetDensity = state.mTargetDensity;
        }
        
        setBitmap(state != null ? state.mBitmap : null);
    }

    /**
     * Create drawable from a bitmap, not dealing with density.
     * @deprecated Use {@link #ReusableBitmapDrawable(Resources, Bitmap)} to ensure
     * that the drawable has correctly set its target density.
     */
    @Deprecated
    public ReusableBitmapDrawable(Bitmap bitmap) {
        this(new AFBitmapState(bitmap), null);
    }

    /**
     * Create a drawable by opening a given file path and decoding the bitmap.
     * @deprecated Use {@link #ReusableBitmapDrawable(Resources, String)} instead.
     */
    @Deprecated
    public ReusableBitmapDrawable(String filepath) {
        this(new AFBitmapState(BitmapFactory.decodeFile(filepath)), null);
    }

    /**
     * Create a drawable by decoding a bitmap from the given input stream.
     * @deprecated Use {@link #ReusableBitmapDrawable(Resources, InputStream)} instead.
     */
    @Deprecated
    public ReusableBitmapDrawable(InputStream is) {
        this(new AFBitmapState(BitmapFactory.decodeStream(is)), null);
        if (mBitmap == null) {
        	new StringBuilder("BitmapDrawable cannot decode ").append(is);
        }
    }

    /**
     * Create a drawable from an InputStream to decode the bitmap.
     * The InputStream is only used to create the drawable, not kept as a reference for later use.
     * 
     * @param res Resources (not used for the density).
     * @param is InputStream containing data of the bitmap.
     */
    public ReusableBitmapDrawable(Resources res, InputStream is) {
        // Resources is passed as null, so the density comes from the state (DENSITY_DEFAULT unless
        // changed). It is written back so the state stays in step.
        this(new AFBitmapState(BitmapFactory.decodeStream(is)), null);
        _bitmapState.mTargetDensity = mTargetDensity;
        if (mBitmap == null) {
        	new StringBuilder("BitmapDrawable cannot decode ").append(is);
        }
    }

    /**
     * Create a drawable from a String to decode the bitmap.
     * The input file is only used to create the drawable, not kept as a reference for later use.
     * 
     * @param res Resources (not used for the density).
     * @param filepath Complete path of TEMP file to decode.
     */
    public ReusableBitmapDrawable(Resources res, String filepath) {
        this(new AFBitmapState(BitmapFactory.decodeFile(filepath)), null);
        _bitmapState.mTargetDensity = mTargetDensity;
    }

    /**
     * Create a drawable from a Bitmap object.
     * 
     * @param res Resources used for display information.
     * @param bitmap Bitmap object used to create the drawable.
     */
    public ReusableBitmapDrawable(Resources res, Bitmap bitmap) {
        // Here Resources sets the density. Copying it into the state makes drawables created from
        // getConstantState() use the same density.
        this(new AFBitmapState(bitmap), res);
        _bitmapState.mTargetDensity = mTargetDensity;
    }

	// ------------------------------------------------------------------------
	//
	//							PUBLIC METHODS
	//
	// ------------------------------------------------------------------------

    /**
     * Returns the drawable's {@link Paint} used to render the bitmap.
     * <p>
     * You can use this method to change the paint's color filter or
     * opacity, among other things.
     * 
     * @return The drawable's paint.
     */
    public final Paint getPaint() {
        return _bitmapState.mPaint;
    }

    /**
     * Returns the bitmap used by this drawable to render. May be null.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    private void computeBitmapSize() {
      
        // Scales by target density over bitmap density, e.g. a 200 px wide bitmap at 160 dpi with
        // target 320 gives 400.
        mBitmapWidth = mBitmap.getScaledWidth(mTargetDensity);
        mBitmapHeight = mBitmap.getScaledHeight(mTargetDensity);
    }

    private void setBitmap(Bitmap bitmap) {
        // Compares references only, so passing the same Bitmap object again does not recompute the
        // size.
        if (bitmap != mBitmap) {
            mBitmap = bitmap;
            if (bitmap != null) {
                computeBitmapSize();
            } else {
                mBitmapWidth = mBitmapHeight = -1;
            }
            invalidateSelf();
        }

  
    }

    /**
     * Set the target density of the Canvas into which this Drawable
     * will be drawn. This assumes that you're writing a custom View
     * that extends Drawable and performs drawing operations on a
     * Canvas for which the density is available via
     * {@link Canvas#getDensity()}.
     * 
     * @param canvas The Canvas from which the density scale must be obtained.
     */
    public void setTargetDensity(Canvas canvas) {
        setTargetDensity(canvas.getDensity());
    }

    /**
     * Set the target density for this Drawable for the given DisplayMetrics.
     *
     * @param metrics The DisplayMetrics indicating the density scale for
     * this Drawable.
     */
    public void setTargetDensity(DisplayMetrics metrics) {
        setTargetDensity(metrics.densityDpi);
    }

    /**
     * Set the target density for this Drawable for the given density.
     *
     * @param density The density scale for this Drawable.
     */
    public void setTargetDensity(int density) {
        if (mTargetDensity != density) {
            // 0 is mapped to DENSITY_DEFAULT, but the check above compares the raw value, so passing 0
            // again repeats the work.
            mTargetDensity = density == 0 ? DisplayMetrics.DENSITY_DEFAULT : density;
            if (mBitmap != null) {
                computeBitmapSize();
            }
            invalidateSelf();
        }
    }
    
    /**
     * Returns the gravity constant for this drawable. This is coded as
     * per {@link android.view.Gravity}.
     * 
     * @return The gravity constant.
     */
    public int getGravity() {
        return _bitmapState.mGravity;
    }
    
    /**
     * Modify the gravity constant for this drawable. This is coded as
     * per {@link android.view.Gravity}.
     * 
     * @param gravity The desired gravity constant.
     */
    public void setGravity(int gravity) {
        if (_bitmapState.mGravity != gravity) {
            _bitmapState.mGravity = gravity;
            mApplyGravity = true;
            invalidateSelf();
        }
    }

    /**
     * Enables or disables the mipmap hint. See {@link Bitmap#setHasMipMap(boolean)} for more
     * information.
     *
     * @see Bitmap#setHasMipMap(boolean)
     */
    @SuppressLint("NewApi")
	public void setMipMap(boolean mipMap) {
        if (_bitmapState.mBitmap != null) {
            // Acts on the state's bitmap, which changeBitmap and removeBitmap keep equal to
            // mBitmap.
            _bitmapState.mBitmap.setHasMipMap(mipMap);
            invalidateSelf();
        }
    }

    /**
     * Indicates whether the mipmap hint is enabled on the source bitmap.
     *
     * @return True if the mipmap hint is set, false otherwise.
     *
     * @see Bitmap#hasMipMap()
     */
    public boolean hasMipMap() {
        return _bitmapState.mBitmap != null && _bitmapState.mBitmap.hasMipMap();
    }

    /**
     * Enables or disables anti-aliasing for this drawable. Enabling
     * anti-aliasing smooths out the edges of what is being drawn, but
     * is has no impact on the interior of the bitmap.
     * 
     * @see #hasAntiAlias()
     */
    public void setAntiAlias(boolean aa) {
        _bitmapState.mPaint.setAntiAlias(aa);
        invalidateSelf();
    }

    /**
     * Indicates whether anti-aliasing is enabled for this drawable.
     * 
     * @return True if anti-aliasing is enabled, false otherwise.
     *  
     * @see #setAntiAlias(boolean)
     */
    public boolean hasAntiAlias() {
        return _bitmapState.mPaint.isAntiAlias();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        _bitmapState.mPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        _bitmapState.mPaint.setDither(dither);
        invalidateSelf();
    }

    /**
     *
     * @return Returns this drawable tileModeX, if if the underlying Bitmap's tile
     * mode is ignored.
     * @see #setTileModeX(android.graphics.Shader.TileMode)
     */
    public Shader.TileMode getTileModeX() {
        return _bitmapState.mTileModeX;
    }

    /**
     *
     * @return Returns this drawable tileModeY, if if the underlying Bitmap's tile
     * mode is ignored.
     * @see #setTileModeY(android.graphics.Shader.TileMode)
     */
    public Shader.TileMode getTileModeY() {
        return _bitmapState.mTileModeY;
    }

    /**
     * Indicate whether the horizontal edges should be tiled or clamped.
     *
     * @param mode the tile mode for the x axis.
     */
    public void setTileModeX(Shader.TileMode mode) {
        setTileModeXY(mode, _bitmapState.mTileModeY);
    }
    
    /**
     * Indicate whether the vertical edges should be tiled or clamped.
     *
     * @param mode the tile mode for the y axis.
     */
    public final void setTileModeY(Shader.TileMode mode) {
        setTileModeXY(_bitmapState.mTileModeX, mode);
    }

    /**
     * Indicate whether the horizontal and vertical edges should be tiled or clamped.
     *
     * @param xmode the tile mode for the x axis.
     * @param ymode the tile mode for the y axis. 
     */
    public void setTileModeXY(Shader.TileMode xmode, Shader.TileMode ymode) {
        final AFBitmapState state = _bitmapState;
        if (state.mTileModeX != xmode || state.mTileModeY != ymode) {
            state.mTileModeX = xmode;
            state.mTileModeY = ymode;
            // The shader wraps the tile modes, so it is rebuilt lazily at the next draw.
            state.mRebuildShader = true;
            invalidateSelf();
        }
    }

    @Override
    public int getChangingConfigurations() {
        // Adds the state's flags so a configuration change is reported for both.
        return super.getChangingConfigurations() | _bitmapState.mChangingConfigurations;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // New bounds invalidate the destination rectangle computed in draw().
        mApplyGravity = true;
    }

    @Override
    public void draw(Canvas canvas) {
        final Bitmap bitmap = mBitmap;
        if (bitmap != null) {
            final AFBitmapState state = _bitmapState;
            // Rebuilt after tile-mode changes and after the state's bitmap changes, by a drawable
            // showing the state's bitmap, so the shader never wraps a stale bitmap.
            if (state.mRebuildShader && bitmap == state.mBitmap) {
                final Shader.TileMode tmx = state.mTileModeX;
                final Shader.TileMode tmy = state.mTileModeY;

                // With no tile modes the bitmap is drawn directly with gravity. A single missing
                // axis defaults to CLAMP.
                if (tmx == null && tmy == null) {
                    state.mPaint.setShader(null);
                } else {
                    state.mPaint.setShader(new BitmapShader(bitmap,
                            tmx == null ? Shader.TileMode.CLAMP : tmx,
                            tmy == null ? Shader.TileMode.CLAMP : tmy));
                }
                state.mRebuildShader = false;
                // Resets the destination to the full bounds, which the shader path fills.
                copyBounds(mDstRect);
            }

            // Without a shader the bitmap is scaled into the gravity rectangle; with one, the
            // whole bounds are painted with the tiled bitmap.
            if (state.mPaint.getShader() == null) {
                if (mApplyGravity) {
                    applyGravity(state.mGravity, mBitmapWidth, mBitmapHeight, getBounds(), mDstRect);
                    mApplyGravity = false;
                }

                // A null source rectangle means the whole bitmap.
                canvas.drawBitmap(bitmap, null, mDstRect, state.mPaint);

            } else {
                if (mApplyGravity) {
                    copyBounds(mDstRect);
                    mApplyGravity = false;
                }

                canvas.drawRect(mDstRect, state.mPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Skips the redraw when the alpha is unchanged.
        if (alpha != _bitmapState.mPaint.getAlpha()) {
            _bitmapState.mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        _bitmapState.mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public Drawable mutate() {
        // Copies the state once, so paint, gravity and tile changes stop reaching other drawables.
        // The Bitmap reference itself stays shared.
        if (!mMutated && super.mutate() == this) {
            _bitmapState = new AFBitmapState(_bitmapState);
            mMutated = true;
        }
        return this;
    }

    @Override
    public int getIntrinsicWidth() {

         return mBitmapWidth;

    }

    @Override
    public int getIntrinsicHeight() {
        
        return mBitmapHeight;

    }

    @Override
    public int getOpacity() {
        // Only FILL covers the whole bounds, so only FILL can be opaque, and then only with no
        // alpha channel and paint alpha 255.
        if (_bitmapState.mGravity == Gravity.FILL) {
            final Bitmap bm = mBitmap;
            return (bm == null || bm.hasAlpha()
                    || _bitmapState.mPaint.getAlpha() < 255) ?
                    PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
        }
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final ConstantState getConstantState() {
        // Refreshed before the state is handed out so copies carry the current flags.
        _bitmapState.mChangingConfigurations = getChangingConfigurations();
        return _bitmapState;
    }

    final static class AFBitmapState extends ConstantState {
        Bitmap mBitmap;
        int mChangingConfigurations;
        int mGravity = Gravity.FILL;
        /**
         * Filter and dither flags on, anti-aliasing off.
         */
        Paint mPaint = new Paint(DEFAULT_PAINT_FLAGS);
        Shader.TileMode mTileModeX = null;
        Shader.TileMode mTileModeY = null;
        int mTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

        boolean mRebuildShader;
        
        AFBitmapState(Bitmap bitmap) {
            mBitmap = bitmap;
        }
        
        AFBitmapState(AFBitmapState bitmapState) {
            this(bitmapState.mBitmap);
            mChangingConfigurations = bitmapState.mChangingConfigurations;
            mGravity = bitmapState.mGravity;
            mTileModeX = bitmapState.mTileModeX;
            mTileModeY = bitmapState.mTileModeY;
            mTargetDensity = bitmapState.mTargetDensity;
            // The paint is copied and not shared, so one drawable's paint changes do not affect
            // another.
            mPaint = new Paint(bitmapState.mPaint);
            mRebuildShader = bitmapState.mRebuildShader;
        }
        
        public final void setBitmap(Bitmap bitmap){
        	mBitmap = bitmap;
        	// An existing shader still wraps the old bitmap.
        	mRebuildShader=true;
        }

        @Override
        public final Drawable newDrawable() {
            // Null Resources means the density is taken from this state.
            return new ReusableBitmapDrawable(this, null);
        }

        @Override
        public final Drawable newDrawable(Resources res) {
            return new ReusableBitmapDrawable(this, res);
        }

        @Override
        public final int getChangingConfigurations() {
            return mChangingConfigurations;
        }
        
    }

    public void changeBitmap(Bitmap bitmap)
    {
        // The state is updated first, and the drawable's own bitmap is then read from it, so the
        // two always agree. Forcing gravity makes draw() lay out the new size.
        _bitmapState.setBitmap(bitmap);
        mApplyGravity = true;
      setBitmap(_bitmapState != null ? _bitmapState.mBitmap : null);

    }
    
    public void removeBitmap(){
    
        _bitmapState.setBitmap(null);

        // Sizes become -1 and draw() renders nothing until a bitmap is set again.
        setBitmap(null);

    }
    
    public void setLastBitmapHeight(int height)
    {
    	_lastBmpHeight=height;
    }
    public void setLastBitmapWidth(int width)
    {
    	_lastBmpWidth=width;
    }
    
    public void setLastBitmapScale(int scale)
    {
    	_lastBmpScale=scale;
    }
    
    public int getLastBmpHeight()
    {
    	return _lastBmpHeight;
    }
    public int getLastBmpWidth()
    {
    	return _lastBmpWidth;
    }
    public int getLastBmpScale()
    {
    	return _lastBmpScale;
    }

    /**
     * On API &lt; 11 with {@link Gravity#CENTER}, fits the bitmap into the container
     * keeping its ratio and centers it; otherwise uses {@link Gravity#apply}.
     * @param gravity the gravity constant
     * @param w the bitmap width
     * @param h the bitmap height
     * @param container the container bounds
     * @param outRect receives the computed destination rectangle
     */
    public void applyGravity(int gravity, int w, int h, Rect container, Rect outRect) {
        // Treats container.right and bottom as width and height, so it assumes the container
        // starts at 0,0.
        if(gravity == Gravity.CENTER && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
            float ratioRect = (float)container.right / (float)container.bottom;
            float ratioBMP =  (float)w / (float)h;
            // A relatively wider bitmap fills the width and is centred vertically; otherwise it
            // fills the height. E.g. a 400x200 container with a 100x100 bitmap gives scale 2 and
            // the rect 100,0 to 300,200.
            if(ratioRect < ratioBMP){
                float scale = (float)container.right / (float)w;
                outRect.right = container.right;
                outRect.top = (int)(container.bottom - (h * scale))/2;
                outRect.bottom = outRect.top + (int)(h * scale);
                outRect.left = container.left;
            } else {
                float scale = (float)container.bottom / (float)h;
                outRect.top = container.top;
                outRect.left = (int)(container.right - (w * scale))/2;
                outRect.right = outRect.left + (int)(w * scale);
                outRect.bottom = container.bottom;
            }
        } else {
        	// Positions a w by h rectangle inside the container according to the gravity flags.
        	Gravity.apply(gravity, w, h, container, outRect);
        }
    }
}
