/*
 * Snaps a scrolling view group between a central content view and side panes placed just outside
 * it. handleGesture records where a drag starts, and the two scroll handlers move the view by each
 * delta with clamping or halved resistance. canHandleGesture or isInRange then choose a target
 * screen and start a Scroller animation toward it. computeScroll drives that animation and commits
 * the target as the current screen when it ends. Indices 0 and 4 are the horizontal sides, 1 and 3
 * the vertical ones and 2 the centre, and a per-side arrow flips once a drag passes the turn
 * threshold.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Basic layout that make it snap on one of its children view,
 * The layout have a main view and associate one pane to any orientation 
 */
@SuppressLint("ViewConstructor") 
public class SnapView extends ViewGroup implements GestureListener
{
	protected Scroller scroller; 
	protected int scrollState;
	/**
	 * 0 selects horizontal snapping with the left and right panes, 1 vertical snapping with the
	 * top and bottom panes.
	 */
	protected int orientation;
	/**
	 * Fraction of pageSize that a drag must reach to turn the screen; with pageSize 1000 and 0.3
	 * the threshold is 300 pixels.
	 */
	protected float swipeThreshold;
	/**
	 * Serves as the base of the turn threshold and as the divisor for animation time, which is 100
	 * ms per pageSize of distance.
	 */
	protected int pageSize;
	protected View contentView;
	/**
	 * The screen snapped to; its edges bound how far the drag handlers let the view scroll.
	 */
	protected View currentView;
	protected FrameLayout leftPane;
	protected FrameLayout rightPane;
	protected FrameLayout topPane;
	protected FrameLayout bottomPane;
    /**
     * Indexed by screen number 0 to 4; scrollToScreen aligns the viewport to the target entry's
     * bounds.
     */
    protected View[] screenViews;
    /**
     * One arrow per screen index; null entries are skipped by the rotation methods.
     */
    protected ImageView[] arrowViews;
    RotateAnimation arrowAnimation;
    /**
     * Arrow state: ROTATING means the next threshold crossing flips the arrow, ROTATED that it is
     * flipped, and IDLE that the next crossing only marks it ROTATED.
     */
    private int animState;
    /**
     * Remembers which edge was last aligned, so a snap back to the same screen keeps using that
     * edge.
     */
    protected boolean forwardHorizontal;
    protected boolean forwardVertical;
    protected int currentScreen;
    /**
     * -1 while no snap is pending; computeScroll copies it into currentScreen once the scroller
     * finishes.
     */
    protected int targetScreen;
    private OnScreenSwitchListener screenSwitchListener;
    Handler handler;

    public static final class AnimationState
    {
        public static final int ROTATING = 1;
        public static final int ROTATED  = 2;
        public static final int IDLE     = 3;
        
        private static final int[] VALUES    = {ROTATING, ROTATED, IDLE};

        protected AnimationState()
        {
        }
    };
    
	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
		requestLayout();
	}
	
	public int getOrientation()
	{
		return orientation;
	}
	
	/**
	 * When true, every screen clamps drags at the pane ends the way the edge screens do, instead
	 * of letting them overrun with halved resistance.
	 */
	protected boolean edgeLocked;
	/**
	 * When true, all four panes are measured and laid out whatever the orientation.
	 */
	protected boolean dualAxis;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//measures itself
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Each pane gets an exact size along the snap axis from its own LayoutParams, and the
		// parent's spec across it.
		if (orientation == 1 || dualAxis)
		{
			//measures top pane
			//-------------
			LayoutParams lp = topPane.getLayoutParams();
			int hs = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			topPane.measure(widthMeasureSpec, hs);

			//measures bottom pane
			//---------------------
			lp = bottomPane.getLayoutParams();
			hs = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			bottomPane.measure(widthMeasureSpec, hs);
		}
		
		if (orientation == 0 || dualAxis)
		{		
			//measures left pane
			//----------------------
			LayoutParams lp = leftPane.getLayoutParams();
			int ws = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			leftPane.measure(ws, heightMeasureSpec);

			//measures rightPane
			//-----------------------
			lp = rightPane.getLayoutParams();
			ws = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			rightPane.measure(ws, heightMeasureSpec);
		}

		//measure main view
		//----------------------
		contentView.measure(widthMeasureSpec, heightMeasureSpec);
	} 

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
        //put back the view to center
		contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

		if (orientation == 1 || dualAxis)
		{
			//put top pane just over the main view
			//----------------------------------
			topPane.layout(0, -topPane.getMeasuredHeight(), topPane.getMeasuredWidth(), 0);
	
			//put bottom pane just under the main view
			//----------------------------------
			bottomPane.layout(0, contentView.getBottom(), bottomPane.getMeasuredWidth(), contentView.getBottom() + bottomPane.getMeasuredHeight());
		}

		if (orientation == 0 || dualAxis)
		{
			//put left pane on the left of the main view
			//----------------------------------
			leftPane.layout(-leftPane.getMeasuredWidth(), 0, 0, leftPane.getMeasuredHeight());
	
			//put right pane on the right of the main view
			//----------------------------------
			rightPane.layout(contentView.getRight(), 0, contentView.getRight() + rightPane.getMeasuredWidth(), rightPane.getMeasuredHeight());
		}
	}
	
	/**
	 * Animates from the current scroll offset until the target screen's edge lines up with the
	 * viewport. A call made while an earlier animation is running is ignored.
	 */
	private void scrollToScreen(int targetScreen) 
	{
		if (scroller.isFinished()) 
		{
	        this.targetScreen = targetScreen;
	        
	        View target = screenViews[this.targetScreen];
	        int dx = 0;
	        int dy = 0;            
	        int duration = 0;
	        int initialScrollY = 0;
	        int initialScrollX = 0;
	        
	        initialScrollX = getScrollX();
	        initialScrollY = getScrollY();
	            
	        if (orientation == 0)
	        {
	        	// Moving to a lower index aligns the target's left edge with the viewport's left,
	        	// otherwise its right edge with the viewport's right. For example, with width
	        	// 1000, a right pane at left 1000 and width 300, and scrollX 120, dx = 1000 + 300
	        	// - 1000 - 120 = 180.
	        	if (currentScreen > this.targetScreen ||
	        		(currentScreen == this.targetScreen && forwardHorizontal))
	        	{
	        		forwardHorizontal = true;
	        		dx = target.getLeft() - initialScrollX;            	
	        	}
	        	else
	        	{
	        		forwardHorizontal = false;
	        		dx = target.getLeft() + target.getWidth() - getWidth() - initialScrollX;
	        	}
	        	
	            float distanceStart = Math.abs(dx);
	            // For example, 500 pixels with pageSize 1000 take 50 ms.
	            duration = (int)((distanceStart / pageSize) * 100);	        	
	        }
	        else
	        {
	        	if (currentScreen > this.targetScreen ||
	            	(currentScreen == this.targetScreen && forwardVertical))
	            {
	        		forwardVertical = true;
	            	dy = target.getTop() - initialScrollY;
	            }
	            else
	            {
	            	forwardVertical = false;
	            	dy = target.getTop() + target.getHeight() - getHeight() - initialScrollY;
	            }
	        	
	            float distanceStart = Math.abs(dy);
	            duration = (int)((distanceStart / pageSize) * 100);	        	
	        }	        
	
	        scroller.startScroll(
	        		initialScrollX, 
	        		initialScrollY,
	        		dx,
	        		dy, 
	        		duration);
	        
            startArrowRotation(this.targetScreen);
	
	        invalidate();
		}
	}

    @Override
    public void computeScroll() 
	{
        if (scroller.computeScrollOffset()) 
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        else 
        if (targetScreen != -1)
        {
        	int previousScreen = currentScreen;
            currentScreen = targetScreen;
                        
            currentView = screenViews[currentScreen];
            // Landing on the centre snaps the previous side's arrow back at once and re-arms the
            // flip. Landing on a side sets IDLE, so a later startArrowRotation only marks the
            // arrow ROTATED without animating.
            if (currentScreen == 2)
            {
            	rotateArrow(previousScreen, 0);
            	animState = AnimationState.ROTATING;
            }
            else
            {
            	animState = AnimationState.IDLE;
            }
            
            if (screenSwitchListener != null && currentScreen != previousScreen)
            {
            	// polls until the arrow animation has ended
            	handler.post(new Runnable() 
            	{					
					@Override
					public void run() 
					{
						if (arrowAnimation != null)
						{
							if (!arrowAnimation.hasEnded())
							{
								handler.postDelayed(this, 50);
							}
						}
					}
				});
            }
            
            targetScreen = -1;
        }
    }

	public int getCurrentScreen()
	{
		return currentScreen;
	}
	
	/**
	 * Steps delta screens along the current axis: horizontally by 2 between 0, 2 and 4, vertically
	 * by 1 between 1, 2 and 3. Off-axis screens and out-of-range results return the current
	 * screen; for example, 4 plus one step gives 6, so the result stays 4.
	 */
	private int getAdjacentScreen(int delta)
	{
		int targetScreen = currentScreen;
		if (orientation == 0)
		{
			if (currentScreen != 1 && currentScreen != 3)
			{
				targetScreen = currentScreen + delta * 2;            	
	            if (targetScreen <  0 || targetScreen > 4)
	            {
	        		targetScreen = currentScreen;
	            }            
			}        	
		}
		else
		if (orientation == 1)
		{
			if (currentScreen != 0 && currentScreen != 4)
			{
				targetScreen = currentScreen + delta * 1;            	
	            if (targetScreen <  1 || targetScreen > 3)
	            {
	        		targetScreen = currentScreen;
	            }            
			}        	
		}
		
		return targetScreen;		
	}
	
	/**
	 * Ends a drag on the active axis by snapping. Past the threshold it goes to the adjacent
	 * screen in the scroll's sign direction, otherwise back to centre screen 2; with pageSize
	 * 1000, threshold 0.3 and scrollX 350, it goes to getAdjacentScreen(1).
	 */
	@Override
	public final boolean canHandleGesture(GestureType gestureType, SwipeDirection direction)
	{
		boolean res = false;

		if ((orientation == 0 && gestureType == GestureType.ScrollHorizontal) ||
			(orientation == 1 && gestureType == GestureType.ScrollVertical))
		{	
			int scrollDelta = (orientation == 0) ? getScrollX() : getScrollY();
			boolean shouldTurn = Math.abs(scrollDelta) >= (pageSize * swipeThreshold);
	        int targetScreen = 0;
	        targetScreen = (shouldTurn) ? ((scrollDelta > 0) ? getAdjacentScreen(1) : getAdjacentScreen(-1)) : 2;
			
	        scrollToScreen(targetScreen);
			
			res = true;
		}
		
		// The next move event is swallowed whether or not the gesture matched.
		skipMove = true;
		
		return res;
	}

	@Override
	public final boolean isPointValid(Constants.Point point)
	{
		return false;
	}

	@Override
	public final int hitTestZone(float x, float y, float w) 
	{
		return GestureState.NOT_HANDLED;
	}

	@Override
	public final boolean onGestureDetected(GestureType gestureType, SwipeDirection direction) 
	{
		return true;
	}

	/**
	 * Set by handleGesture and canHandleGesture so that the first scroll event afterwards is
	 * consumed without moving.
	 */
	boolean skipMove;
	
	@Override
	public final int handleVerticalScroll(MotionEvent event, float distance)
	{
		boolean res = false;

		if (orientation == 1 && gestureType == GestureType.ScrollVertical)
		{
			if (skipMove)
			{
				skipMove = false;
				return GestureState.HANDLED;
			}
			
			int delta = (int)distance;
			if (orientation == 1)
			{
				int scrollY = getScrollY();
				
				final boolean isMoveUp = delta < 0;
				// When moving toward the top from the bottom screen, or when edgeLocked, the step
				// is limited so the view stops at the top pane's top and within the current view.
				// On other screens, dragging further into the top pane is halved for resistance.
				if (isMoveUp)
				{
					if (currentScreen == 3 || edgeLocked)
					{
						if (scrollY > topPane.getTop())
						{
							int amountToCloseScreen = scrollY - topPane.getTop();
							int amountToSafelyScroll = getHeight() + scrollY - currentView.getTop();
							delta = Math.max(-Math.min(amountToSafelyScroll, amountToCloseScreen) , delta);
						}
						else
						{
							delta = 0;
						}
					}
					else
					if (scrollY < 0)
					{
						delta /= 2;
					}
				}
				else
				if (delta > 0)
				{
					// Moving down is limited by both the bottom pane's end and the current view's
					// bottom. The top screen or edgeLocked clamps the step to that limit, while
					// other screens halve any step beyond it.
					int amountToCloseScreen = bottomPane.getBottom() - scrollY - getHeight();
					int amountToSafelyScroll = currentView.getBottom() - scrollY;
					int maxDelta = Math.min(amountToSafelyScroll, amountToCloseScreen);

					if (currentScreen == 1 || edgeLocked)
					{
						delta = (maxDelta > 0) ? Math.min(maxDelta, delta) : 0;
					}
					else
					if (delta > maxDelta)
					{
						delta /= 2;
					}
				}
				else
				{
					delta = 0;
				}

				// On the centre screen, a step that would carry the view back across the drag's
				// start point against the swipe direction snaps it to the start and drops the
				// step.
				final boolean atFlingRightFinalPoint = (direction == SwipeDirection.Bottom) ? startScrollY - (scrollY + delta) <= 0 : startScrollY - (scrollY + delta) >= 0;
				if (atFlingRightFinalPoint && currentScreen == 2)
				{
					scrollTo(startScrollX, startScrollY);
					delta = 0;
				}

				scrollBy(0, delta);

				// The side is chosen from the scroll offset before this step; the arrow flips at
				// the threshold and turns back below it.
				int side = (scrollY < 0) ? 1 : 3;
				if (Math.abs(scrollY) >= (pageSize * swipeThreshold))
				{
					startArrowRotation(side);
				}
				else
				{
					animateArrowIdle(side);
				}
			}
			
			res = true;
		}
		
		return (res) ? GestureState.HANDLED : GestureState.NOT_HANDLED;
	}

	/**
	 * Mirrors handleVerticalScroll along x, with the left and right panes, and with screens 4 and
	 * 0 as the clamped edges. It moves nothing unless handleGesture recorded a swipe direction.
	 */
	@Override
	public final int handleHorizontalScroll(MotionEvent event, float distance)
	{
		boolean res = false;

		if (orientation == 0 && gestureType == GestureType.ScrollHorizontal)
		{
			if (skipMove)
			{
				skipMove = false;
				return GestureState.HANDLED;
			}
			
			int delta = (int)distance;
			if (orientation == 0 && direction != SwipeDirection.None)
			{
				int scrollX = getScrollX();
				final boolean isMoveLeft = delta < 0;
				if (isMoveLeft)
				{
					if (currentScreen == 4 || edgeLocked)
					{
						if (scrollX > leftPane.getLeft())
						{
							int amountToCloseScreen = scrollX - leftPane.getLeft();
							int amountToSafelyScroll = getWidth() + scrollX - currentView.getLeft();
							delta = Math.max(-Math.min(amountToSafelyScroll, amountToCloseScreen) , delta);
						}
						else
						{
							delta = 0;
						}
					}
					else
					if (scrollX < 0)
					{
						delta /= 2;
					}
				}
				else
				if (delta > 0)
				{
					// Both limits are folded into one value, which serves the clamp and the
					// resistance test alike.
					int amountToSafelyScroll = Math.min(currentView.getRight() - scrollX , rightPane.getRight() - scrollX - getWidth());
					int amountToClosePanel = amountToSafelyScroll;

					if (currentScreen == 0 || edgeLocked)
					{
						delta = (amountToClosePanel > 0) ? Math.min(amountToClosePanel, delta) : 0;
					}
					else
					if (delta > amountToSafelyScroll)
					{
						delta /= 2;
					}
				}
				else
				{
					delta = 0;
				}

				final boolean atFlingRightFinalPoint = (direction == SwipeDirection.Right) ? startScrollX - (scrollX + delta) <= 0 : startScrollX - (scrollX + delta) >= 0;
				if (atFlingRightFinalPoint && currentScreen == 2)
				{
					scrollTo(startScrollX, startScrollY);
					delta = 0;
				}

				scrollBy(delta, 0);

				int side = (scrollX < 0) ? 0 : 4;
				if (Math.abs(scrollX) >= (pageSize * swipeThreshold))
				{
					startArrowRotation(side);
				}
				else
				{
					animateArrowIdle(side);
				}
			}
			
			res = true;
		}
		
		return (res) ? GestureState.HANDLED : GestureState.NOT_HANDLED;
	}

	/**
	 * A fling faster than 700 in either sign on the active axis snaps one screen, and a positive
	 * velocity steps toward the lower index; for example, velX 900 from screen 2 goes to screen 0.
	 * Slower flings return false without scrolling.
	 */
	@Override
	public final boolean isInRange(float velX, float velY)
	{
		boolean res = false;
		
        int targetScreen = -1;			
		if (orientation == 0)
		{
	        if (velX > 700) 
	        {
	        	targetScreen = getAdjacentScreen(-1);	            
	        } 
	        else 
		    if (velX < -700) 
		    {
		    	targetScreen = getAdjacentScreen(1);
		    }				
		}
		else
		{
	        if (velY > 700) 
	        {
	        	targetScreen = getAdjacentScreen(-1);            
	        } 
	        else 
		    if (velY < -700) 
		    {
		    	targetScreen = getAdjacentScreen(1);
		    }				
		}
        
        if (targetScreen != -1)
        {
            scrollToScreen(targetScreen);
        	res = true;
        }
		
		return res;
	}
	
	int startScrollX;
	int startScrollY;
	boolean touchDown;
	boolean gestureActive;
	GestureType gestureType;
	SwipeDirection direction;
	
	/**
	 * Starts a gesture: it stops any running snap and records the start scroll offset used by the
	 * overshoot check. It returns true for the active axis, or for the cross axis only when away
	 * from the centre screen. The swipe direction is stored only for the active axis and otherwise
	 * stays None.
	 */
	@Override
	public final boolean handleGesture(GestureType gestureType, SwipeDirection direction, Constants.Point p) 
	{
		this.gestureType = gestureType;
		
		if (!scroller.isFinished())
		{
			scroller.abortAnimation();
		}

		scrollState = (scroller.isFinished()) ? 0 : 1;			
		this.direction = SwipeDirection.None;
		touchDown = true;
        startScrollX = getScrollX();
        startScrollY = getScrollY();
		gestureActive = true;
		
		boolean res = false;
		if (orientation == 0)
		{
			if (gestureType == GestureType.ScrollHorizontal)
			{
				this.direction = direction;
				res = true;				
			}
			else
			if (gestureType == GestureType.ScrollVertical)
			{
				if (currentScreen != 2)
				{
					res = true;
				}
			}
		}
		else
		{
			if (gestureType == GestureType.ScrollVertical)
			{
				res = true;
				this.direction = direction;
			}
			else
			if (gestureType == GestureType.ScrollHorizontal)
			{
				if (currentScreen != 2)
				{
					res = true;
				}
			}
		}
		
		skipMove = true;
        
		return res;
	}

    /**
     * From ROTATING, flips the arrow 180 degrees over 300 ms and holds the final angle; indices
     * below 2 turn the negative way. From IDLE it only moves to ROTATED, and from ROTATED it does
     * nothing, so repeated calls during one drag start a single flip.
     */
    private void startArrowRotation(int index)
    {
        if (animState == AnimationState.ROTATING)
        {
            ImageView v = arrowViews[index];
            if (v != null)
            {
                int dir = (index < 2) ? -1 : 1;
                RotateAnimation a = new RotateAnimation(
                	0, 
                	180 * dir, 
                	RotateAnimation.RELATIVE_TO_SELF, 
                	0.5f, 
                	RotateAnimation.RELATIVE_TO_SELF, 
                	0.5f);                    
                
                a.setFillAfter(true);
                a.setDuration(300);
                arrowAnimation = a;

                v.startAnimation(a);                    
            }
        
            animState = AnimationState.ROTATED;
        }
        else
        if (animState == AnimationState.IDLE)
        {
            animState = AnimationState.ROTATED;
        }
    }

    /**
     * Turns a flipped arrow back over 300 ms and re-arms it, so dropping below the threshold and
     * crossing it again flips the arrow again.
     */
    private void animateArrowIdle(int index)
    {
        if (animState == AnimationState.ROTATED)
        {
            rotateArrow(index, 300);            
            animState = AnimationState.ROTATING;
        }
    }

    /**
     * Rotates from the flipped angle back to 0 over the given duration, where 0 means at once. It
     * clears arrowAnimation, so the task posted by computeScroll stops re-posting.
     */
    private void rotateArrow(int index, int duration)
    {
        ImageView v = arrowViews[index];
        if (v != null)
        {                
            int dir = (index < 2) ? -1 : 1;
            RotateAnimation a = new RotateAnimation(                	
            	180 * dir, 
            	0, 
            	RotateAnimation.RELATIVE_TO_SELF, 
            	0.5f, 
            	RotateAnimation.RELATIVE_TO_SELF, 
            	0.5f);
            
            a.setFillAfter(true);
            a.setDuration(duration);
            
            arrowAnimation = null;
            v.startAnimation(a);
        }
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener)
    {
        this.screenSwitchListener = listener;
    }
    
    
    public static interface OnScreenSwitchListener
    {
        
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    /**
     * Only stores the view; onMeasure and onLayout use it, so it must be set before layout.
     */
    public void setView(View view)
	{
		contentView = view;
	}

    protected SnapView()
    {
        super(null);
    }
}
