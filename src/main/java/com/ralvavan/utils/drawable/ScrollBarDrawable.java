/*
 * Draws and positions a scroll bar handle inside a track whose far edges are set through
 * setMaxRight and setMaxBottom, and fades it out after a period without activity. Callers feed it
 * a size (setSize or setPosition) and a scroll fraction (setCurrentValue or setPosition), and each
 * of these can call show, which makes the bar opaque and re-arms a fade timer on the handler. When
 * the timer fires, an AnimationMultiple running from 1 to 0 drives _currentAlpha through the
 * listener callbacks. Each draw recomputes the bounds from the current size and fraction, then
 * applies the alpha and the style's color filter.
 */
package com.ralvavan.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.R;
import com.ralvavan.utils.SafeHandler;

public class ScrollBarDrawable extends Drawable implements AnimationMultiple.AnimationMultipleListener
{
	private Context _context;
	
	private int _horizontalRessourceID = R.drawable.scrollbar_handle_holo_dark;
	private int _verticalRessourceID = R.drawable.scrollbar_handle_holo_dark;
	private int _currentRessourceId = _horizontalRessourceID;
	private Drawable _currentDrawable = null;
	
	/**
	 * Far right and bottom edges of the track in pixels; both stay 0 until set, and the bar is
	 * pinned against them.
	 */
	private int _maxRight = 0;
	private int _maxBottom = 0;
	private int _width;
	private int _height;
	private int _minWidth;
	private int _minHeight;
	/**
	 * Scroll fraction from 0 (start of travel) to 1 (end of travel), not a pixel offset.
	 */
	private float _currentValue;
	
	/**
	 * Draw with no color filter.
	 */
	public static final int DRAW_STYLE_DEFAULT = 1;
	/**
	 * Draw tinted white.
	 */
	public static final int DRAW_STYLE_WHITE = 2;
	/**
	 * Draw tinted black.
	 */
	public static final int DRAW_STYLE_BLACK = 3;
	/**
	 * Don't draw at all.
	 */
	public static final int DRAW_STYLE_NONE = 0;
	
	private int _drawStyle = DRAW_STYLE_DEFAULT;
	
	private boolean _isVertical = false;
	
	private boolean _isAlwaysVisible;
	private Handler _handler;
	
	private int _requestedSize = 0;
	
	/**
	 * Opacity from 0 to 1 and the only alpha source; draw scales it by 255 onto the inner drawable
	 * on every call.
	 */
	private float _currentAlpha = 1;
	
	private AnimationMultiple _animationAlpha;
	
	private Runnable _timerRunnable;
	
	private Rect _currentBounds;
	
	/**
	 * When true, a horizontal bar's travel ends _height pixels short of _maxRight so it does not
	 * run under a vertical bar.
	 */
	private boolean _leaveRoomForVerticalBar = false;
	
	public ScrollBarDrawable(Context context, boolean isVertical)
	{
		super();
		init(context, isVertical);
	}
	
	public synchronized void init(Context context, boolean isVertical)
	{
		_handler = SafeHandler.getInstance().createHandler();
		_isAlwaysVisible = false;
		_context = context;
		if (isVertical)
			_currentRessourceId = _verticalRessourceID;
		
		_isVertical = isVertical;
		_currentDrawable = context.getResources().getDrawable(_currentRessourceId);
		
		// Minimum length is the larger of 70 dp and the drawable's intrinsic size, so a tiny size
		// request still yields a grabbable handle.
		_minWidth = Math.max(Pixels.convertDipsToPixels(context, 70), _currentDrawable.getIntrinsicWidth());
		_minHeight = Math.max(Pixels.convertDipsToPixels(context, 70), _currentDrawable.getIntrinsicHeight());
		
		if (_currentDrawable != null)
		{
			_width = _minWidth;
			_height = _minHeight;
			
			_currentBounds = new Rect(0, 0, _width, _height);
		}
		
		// Starts the fade only when the bar is fully opaque and no fade is already running, so
		// repeated timer posts do not restart the animation.
		_timerRunnable = new Runnable() {
			
			@Override
			public void run() 
			{
				if (!_animationAlpha.isAnimationRunning() && _currentAlpha == 1f)
					_animationAlpha.startAnimation();				
			}
		};
		
		// Fade from 1 to 0 over 350 ms with linear easing; its values reach _currentAlpha through
		// the listener methods below.
		_animationAlpha = new AnimationMultiple(1, 0, 350);
		_animationAlpha.setAnimationEasing(Easing.LINEAR);
		_animationAlpha.addAnimationMultipleListener(this);
		// The first fade is scheduled 2 seconds after creation; later ones are scheduled by show.
		_handler.postDelayed(_timerRunnable, 2000);
	}
	
	public void setVertical(boolean isVertical)
	{
		if (isVertical)
			_currentRessourceId = _verticalRessourceID;
		
		_currentDrawable = _context.getResources().getDrawable(_currentRessourceId);
		
		_isVertical = isVertical;
	}
	
	public boolean isVertical()
	{
		return _isVertical;
	}
	
	/**
	 * Only sets the starting opacity; it neither redraws nor touches the fade timer.
	 */
	public void shownAtStart(boolean isShown)
	{
		if (isShown)
			_currentAlpha = 1;
		else
			_currentAlpha = 0;
	}

	public void setAlwaysVisible(boolean isAlwaysVisible) 
	{
		_isAlwaysVisible = isAlwaysVisible;
		// Cancelling both the pending timer and a running fade before show leaves the bar fully
		// opaque; show then skips re-arming the timer while always visible.
		_handler.removeCallbacks(_timerRunnable);
		_animationAlpha.stopAnimation();
		show();
	}
	
	public boolean isAlwaysVisible()
	{
		return _isAlwaysVisible;
	}
	
	public int getMaxRight()
	{
		return _maxRight;
	}
	
	public void setMaxRight(int max)
	{
		_maxRight = max;
	}
	
	public int getMaxBottom()
	{
		return _maxBottom;
	}
	
	public void setMaxBottom(int max)
	{
		_maxBottom = max;
	}
	
	public void setCurrentValue(float value)
	{
		setCurrentValue(value, true);
	}
	public void setCurrentValue(float value, boolean show)
	{
		_currentValue = value;
		if(show)
			show();
	}
	
	/**
	 * start and end are fractions of the track; for a vertical bar with start 0.2, end 0.4 and
	 * _maxBottom 1000, height becomes 200 and _currentValue 0.3.
	 */
	public void setPosition(float start, float end)
	{
		if(_isVertical)
		{
			_height = (int)((end - start) * _maxBottom + 0.5f);
			_width = _currentDrawable.getIntrinsicWidth();
		}
		else
		{
			_width = (int)((end - start) * _maxRight + 0.5f);
			_height = _currentDrawable.getIntrinsicHeight();
		}
		
		_currentValue = (start + end) / 2;
		
		// The bar is shown only when the visible range does not cover the whole content, that is,
		// unless start is at most 0 and end at least 1.
		if(end < 1 || start > 0)
			show();
	}

	private void show()
	{
		// Removing the pending timer first means each call pushes the fade back to 500 ms after
		// the latest activity.
		_handler.removeCallbacks(_timerRunnable);
		if (!_isAlwaysVisible)
			_handler.postDelayed(_timerRunnable, 500);		
		_currentAlpha = 1;
		invalidateSelf();
	}
	
	public void hide()
	{
		_handler.removeCallbacks(_timerRunnable);
		_currentAlpha = 0;
		invalidateSelf();
	}
	
	/**
	 * The stored request is kept apart from the clamped length, so getRequestedSize can differ
	 * from getSize.
	 */
	public void setSize(int size)
	{
		_requestedSize = size;
		
		if (_isVertical)
		{
			_height = Math.max(size, _minHeight);
			_width = _currentDrawable.getIntrinsicWidth();
			// Shown only when the handle is shorter than the track, meaning there is something to
			// scroll.
			if (_height < _maxBottom)
				show();
		}
		else
		{
			_width = Math.max(size, _minWidth);
			_height = _currentDrawable.getIntrinsicHeight();
			if (_width < _maxRight)
				show();
		}
	}
	
	public int getMinWidth()
	{
		return _minWidth;
	}
	
	public void setMinWidth(int minWidth)
	{
		_minWidth = minWidth;
		
	}
	
	public int getMinHeight()
	{
		return _minHeight;
	}
	
	public void setMinHeight(int minHeight)
	{
		_minHeight = minHeight;
	}
	
	public int getDrawStyle()
	{
		return _drawStyle;
	}
	
	public void setDrawStyle(int drawStyle)
	{
		_drawStyle = drawStyle;
	}
	
	public int getSize()
	{
		return _isVertical ? _height : _width;
	}
	
	public int getRequestedSize()
	{
		return _requestedSize;
	}
	
	/**
	 * Ready only once a drawable exists and a nonzero size has been requested through setSize.
	 */
	public boolean isSizeReady()
	{
		if(_currentDrawable == null)
		{
			if (Debug.LOGENABLED) {
			}
			return false;
		}
		else if(_requestedSize == 0)
			return false;
		else
			return true;
	}
	
	@Override
	public void draw(Canvas canvas) 
	{
		if(_currentDrawable != null)
		{
			computePosition(_currentBounds);
			_currentDrawable.setBounds(_currentBounds);
			// Set here on each draw, so an alpha passed to setAlpha is replaced on the next draw.
			_currentDrawable.setAlpha((int) (255 * _currentAlpha));
			if(_currentAlpha != 0)
			{
				if (!switchColorFiler())
					return;
	
				_currentDrawable.draw(canvas);
			}
		}
	}
	
	/**
	 * Returns false only for DRAW_STYLE_NONE; any unknown style value falls into the default
	 * branch and clears the filter.
	 */
	private boolean switchColorFiler()
	{
		boolean shouldDraw = true;
		
		switch (_drawStyle)
		{
			case DRAW_STYLE_NONE: 
				shouldDraw = false;
				break;
			case DRAW_STYLE_WHITE: 
				_currentDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				break;
			case DRAW_STYLE_BLACK: 
				_currentDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
				break;
			case DRAW_STYLE_DEFAULT:
			default: 
				_currentDrawable.setColorFilter(null);
				break;
		}
		
		return shouldDraw;
	}
	
	private void computePosition(Rect bounds)
	{
		if (_isVertical)
			computeVerticalPosition(bounds);
		else
			computeHorizontalPosition(bounds);
	}

	/**
	 * Centers the handle along its travel: with _width 100, _maxRight 500, no offset and
	 * _currentValue 0.5, centerX goes from 50 to 50 + (450 - 50) * 0.5 = 250, giving left 200 and
	 * right 300.
	 */
	private void computeHorizontalPosition(Rect bounds)
	{
		int left;
		int top;
		int right;
		int bottom;
		
		int offset = _leaveRoomForVerticalBar ? _height : 0;
		
		int centerX = (int)(_width / 2f + 0.5f);
		centerX += (int)(((int)(_maxRight - offset - _width / 2f + 0.5f) - centerX) * _currentValue + 0.5f);
		
		left = (int)(centerX - _width / 2f + 0.5f);
		top = _maxBottom - _height;
		right = (int)(centerX + _width / 2f + 0.5f);
		bottom = _maxBottom;
		
		int width = right - left;
		// Grows the handle about its center to at least _minWidth; the integer halving can leave
		// it one pixel short when the gap is odd.
		if (width < _minWidth)
		{
			right += (_minWidth - width) / 2;
			left -= (_minWidth - width) / 2;
		}
		// Clamping the right edge first and the left edge second keeps the width intact; if both
		// overflow, left wins and the bar starts at 0.
		if (right > _maxRight)
		{
			left -= right - _maxRight;
			right -= right - _maxRight;
		}
		if (left < 0)
		{
			right -= left;
			left -= left;
		}
		
		bounds.set(left, top, right, bottom);
	}
	
	/**
	 * Same centering as the horizontal case along Y, with the bar pinned to the right edge; its
	 * travel ends _width pixels above _maxBottom.
	 */
	private void computeVerticalPosition(Rect bounds)
	{
		int left;
		int top;
		int right;
		int bottom;
		
		int centerY = (int)(_height / 2f + 0.5f);
		centerY += (int)(((int)(_maxBottom - _width - _height / 2f + 0.5f) - centerY) * _currentValue + 0.5f);
		
		left = _maxRight - _width;
		top = (int)(centerY - _height / 2f + 0.5f);
		right = _maxRight;
		bottom = (int)(centerY + _height / 2f + 0.5f);
		
		int height = bottom - top;
		if (height < _minHeight)
		{
			bottom += (_minHeight - height) / 2;
			top -= (_minHeight - height) / 2;
		}
		// Slides the handle up so its bottom stays inside the track without changing its height.
		if (bottom > _maxBottom)
		{
			top -= bottom - _maxBottom;
			bottom -= bottom - _maxBottom;
		}
		if (top < 0)
		{
			// Unlike the horizontal case, top is clamped to 0 directly after moving bottom.
			bottom -= top;
			top = 0;
		}
		
		bounds.set(left, top, right, bottom);
	}
	
	@Override
	public int getOpacity() 
	{
		if(_currentDrawable != null)
			return _currentDrawable.getOpacity();
		return 0;
	}

	@Override
	public void setAlpha(int alpha) 
	{
		if(_currentDrawable != null)
			_currentDrawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		if(_currentDrawable != null)
			_currentDrawable.setColorFilter(cf);
	}
	
	@Override
	public int getIntrinsicWidth()
	{
		return _currentDrawable.getIntrinsicWidth();
	}
	
	@Override
	public int getIntrinsicHeight()
	{
		return _currentDrawable.getIntrinsicHeight();
	}
	
	/**
	 * Writes the same field as setDrawStyle.
	 */
	public void setStyle(int style)
	{
		_drawStyle = style;
	}

	public boolean leaveRoomForVerticalBar()
	{
		return _leaveRoomForVerticalBar;
	}
	
	public void setLeaveRoomForVerticalBar(boolean leaveRoomForVerticalBar)
	{
		_leaveRoomForVerticalBar = leaveRoomForVerticalBar;
	}

	@Override
	public void onAnimationMultipleStarted(Object sender)
	{
		_currentAlpha = 1;		
	}

	/**
	 * values[0] is the single animated value, running from 1 down to 0.
	 */
	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values)
	{
		_currentAlpha = values[0];
		invalidateSelf();
	}

	/**
	 * Forces full transparency at the end so rounding in the last animated step cannot leave a
	 * faint handle.
	 */
	@Override
	public void onAnimationMultipleEnded(Object sender)
	{
		_currentAlpha = 0;
		invalidateSelf();
	}

	@Override
	public void onAnimationMultipleStopped(Object sender)
	{		
	}
}
