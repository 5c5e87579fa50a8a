/*
 * A WebView that decides, for each touch, whether the web content gets it or the event is refused
 * so the parent can take it. Every event is fed to a GestureDetector whose onDown records tap
 * timing, which lets a quick second tap be dropped when double tap is disabled. On ACTION_DOWN it
 * walks the EventWellLayout receivers that come before its element in the list. If one of them
 * accepts the point, the whole touch is refused until UP or CANCEL. setLayoutElementEventWellRef
 * must be called before the first touch, because onTouchEvent reads it straight away.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class WebViewTouch extends WebView implements GestureDetector.OnGestureListener {

    /**
     * A reused buffer for getLocationOnScreen, so nothing is allocated per event.
     */
    private int[] screenLocation;
    private Constants.Point touchPoint;
    
    private boolean gestureEnabled;
    private GestureDetector gestureDetector;
    /**
     * These are millisecond times from currentTimeMillis: the latest down, and the down of the
     * last event that passed the double-tap filter, kept so that a dropped tap can be undone.
     */
    private long currentDownTime;
    private long lastDownTime;
    private long previousDownTime;
    private boolean doubleTapEnabled;
    /**
     * It stays -1 until the first down and afterwards holds the gap between the last two downs.
     */
    private long tapInterval;
    
    private EventWellLayout eventWell;
    private LayoutElementTouchListener<?> layoutElement;

    /** Indicates if a touch event should be executed on the webView or give to the parent **/
    private boolean touchBlocked;
    
    public WebViewTouch(Context context) {
        super(context);

        // Remote content debugging is switched on only by this constructor, in debug builds on
        // KitKat and later.
        if (ReaderConfig.debugEnabled && (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        initialize();
    }

    public WebViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WebViewTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    private void initialize() {
        screenLocation = new int[2];
        touchPoint = new Constants.Point();
        this.gestureEnabled = true;
        this.touchBlocked = false;
        
        this.eventWell = EventWellLayout.getForContext(getContext());
        this.gestureDetector = new GestureDetector(getContext(), this);
        this.doubleTapEnabled = true;
        this.tapInterval = -1;
    }
    
    public void setLayoutElementEventWellRef(LayoutElementTouchListener<?> ref) {
    	this.layoutElement = ref;
    }
    
    public void setGestureEnable(boolean enabled) {
    	this.gestureEnabled = enabled;
    }
    
    public boolean getGestureEnable() {
    	return this.gestureEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		
    	// Manage touch on the webView
		// See if we have to manage the gestures or give them directly to the webView
    	boolean manageGestures = this.gestureEnabled && (this.layoutElement.layoutElement.getVisibility() == View.VISIBLE);
    	
    	if (manageGestures) {
    		// The detector runs first so that onDown has already updated tapInterval for a down
    		// event. Move and up events leave tapInterval unchanged, so they share their down's
    		// fate.
    		this.gestureDetector.onTouchEvent(event);
    		
    		// Example: downs at 1000 and 1300 ms give 300, so with double tap disabled the second
    		// touch returns true without reaching the page. Restoring lastDownTime to 1000 means a
    		// third down at 1700 measures 700 and passes.
    		if (doubleTapEnabled == false && tapInterval > -1 && tapInterval <= 500) {
    			this.lastDownTime = previousDownTime;
    			return true;
    		}
    		
    		previousDownTime = lastDownTime;
    		
    		// touchPoint uses float screen coordinates based on the web view's own position.
    		getLocationOnScreen(screenLocation);
            touchPoint.x = screenLocation[0]+event.getX();
            touchPoint.y = screenLocation[1]+event.getY();

        	if (this.layoutElement != null && this.layoutElement.layoutElement.getLayoutContainerParent() != null) {
            	// Touches outside the container's padded bounds return false at the branch below,
            	// so the parent gets them.
            	if (this.layoutElement.layoutElement.getLayoutContainerParent().getBoundsWithoutPadding().contains(touchPoint)) {
                    
            		// On touch down, check whether a listener stacked above this element takes the touch
                    if(event.getAction() == MotionEvent.ACTION_DOWN && this.layoutElement != null){
                        
                    	EventWellLayout well = this.eventWell;
                    	LayoutElementTouchListener<?> current = this.layoutElement;
                    	current.layoutElement.getLocationOnScreen(screenLocation);
                    	// Unlike touchPoint, this point is based on the element's screen position
                    	// and truncates the event offsets to int.
                    	Constants.Point point = new Constants.Point(
                    			screenLocation[0] + (int)event.getX(),
                    			screenLocation[1] + (int)event.getY());
                    	boolean currentFound = false;
                    	boolean blocked = false;
                    	// The walk runs from last to first. Only receivers after the element in
                    	// walk order are tested, and the first one that accepts the point blocks.
                    	// If the element is not in the list, nothing is blocked.
                    	for (int index = well.eventReceivers.size() - 1; index >= 0; index--) {
                    		GestureListener listener = well.eventReceivers.get(index);
                    		if (listener != null && current == listener) {
                    			currentFound = true;
                    		} else if (currentFound) {
                    			blocked = listener.isPointValid(point);
                    			if (blocked) {
                    				break;
                    			}
                    		}
                    	}
                    	this.touchBlocked = blocked;
                    	
                    }
                    
                    if (this.touchBlocked) {
                        // The webView must not execute the touch event...
                    	// Reset the blocking flag at the end of the touch.
                    	if (event.getAction() == MotionEvent.ACTION_CANCEL 
                    			|| event.getAction() == MotionEvent.ACTION_UP) {
                    		this.touchBlocked = false;
                    	}

                    	// Returning false passes the event up instead of to the page.
                    	return false;
                    	
                    }
                    
                    // If we reach this part of the method then allow touch to the underlying
                    // webView...
                    return super.onTouchEvent(event);
                    
            	} else if (this.layoutElement.layoutElement.getLayoutContainerParent() != null){
                    return false;
                }    		
        	}
    	} else {
            // With gestures disabled or the element not visible, every event is refused and the
            // page never sees touches.
            return false;
        }
        
        // This is reached when the container parent is null: the page handles the event without
        // the bounds or blocking checks.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
    	this.currentDownTime = System.currentTimeMillis();
    	// On the very first down lastDownTime is 0, so the gap is huge and the filter cannot
    	// trigger.
    	tapInterval = this.currentDownTime - this.lastDownTime;
    	this.lastDownTime = this.currentDownTime;
        return true;
    }

    /**
     * The return values of these callbacks are not used, since onTouchEvent ignores the detector's
     * result.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

	/**
	 * Disabling drops any down that comes within 500 ms of the last accepted one.
	 */
	public void setDoubleTapEnable(boolean enable) {
		this.doubleTapEnabled = enable;
	}
}
