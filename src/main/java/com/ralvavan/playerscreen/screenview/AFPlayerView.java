/*
 * Displays one comic page bitmap in a custom ViewGroup and moves it between pan and zoom targets,
 * either guided from scene to scene or freely under the user's fingers. Navigation events from a
 * PageNavigator arrive in onPageChanged, which either tweens to a new layout from layoutPage or
 * starts an exit animation. onDraw advances each animation by elapsed time and, once a page-change
 * animation ends, calls loadCurrentPage, whose background task decodes the next bitmap and reports
 * back through onPageLoadFinished or onPageLoadFailed. The methods share the fromTransform,
 * toTransform and animTransform trio, the previous, current and target mask rectangles, and the
 * animationTag string, which acts as the animation state. setComic must run before any load, and
 * page change events are ignored until the first page has loaded.
 */
package com.ralvavan.playerscreen.screenview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvavan.comics.model.Comic;
import com.ralvavan.comics.model.Page2;
import com.ralvavan.comics.model.Scene;
import com.ralvavan.comics.model.Shot;
import com.ralvavan.playerscreen.DebugUtils;
import com.ralvavan.playerscreen.PlayerState;
import com.ralvavan.playerscreen.ResourceCache;
import com.ralvavan.playerscreen.locale.LocalizedStrings;
import com.ralvavan.playerscreen.screenview.render.GuidedNavigationOverlay;
import com.ralvavan.playerscreen.screenview.render.HotspotFlash;
import com.ralvavan.playerscreen.screenview.render.LoadingOverlay;
import com.ralvavan.playerscreen.screenview.render.PageImage;
import com.ralvavan.playerscreen.screenview.events.PageChangeEvent;
import com.ralvavan.playerscreen.screenview.events.PageListener;
import com.ralvavan.playerscreen.screenview.events.PageNavigator;
import com.ralvavan.playerscreen.screenview.events.PageNavigator.NavigationDirection;
import com.ralvavan.utils.transition.BDTransitionEasing;

import java.util.Vector;

/**
 * Acts as its own ScreenListener, so the load task's callbacks come back into this view. It is
 * also registered as the navigator's PageListener, so navigation steps reach onPageChanged.
 */
public class AFPlayerView
extends ViewGroup implements PageListener, ScreenListener
{	
	/**
	 * Prefix joined directly to the navigator's page file name to form the path that decodePage
	 * reads.
	 */
	private String basePath;
	/**
	 * Counts frames drawn while a page is shown; onDraw increments it once per such frame.
	 */
	private int frameCount;
	/**
	 * Wall-clock millisecond stamp taken by startAnimation; onDraw subtracts it from the current
	 * time to get the elapsed animation time.
	 */
	private long animationStartTime;
	/**
	 * Mask setting that onPageLoadFinished copies back into displayMask in guided mode, after a
	 * fade-out has switched the masks off.
	 */
	public boolean maskEnabled;
	
	/**
	 * In guided layout, the union of the current scene and any neighbouring scenes that fit the
	 * screen at the chosen scale; computeOffset centres on it.
	 */
	private Rect pageRect;
    /**
     * Screen-space rectangle of the focused region after the layout offset is subtracted;
     * updateMaskRects frames it with the four masks.
     */
    private Rect viewportRect;
	/**
	 * In shot layout, the union of consecutive shot regions that still fit the screen, in scaled
	 * page coordinates.
	 */
	private Rect unionRect;
	private Rect scrolledUnionRect;
    /**
     * Scale used by the last guided layout. The shot layout divides cachedPageRect by it and
     * multiplies by the new scale to carry that rectangle over.
     */
    private float cachedZoom;
    /**
     * pageRect saved by the last guided layout. The shot branch of layoutPage reads it, so a
     * guided layout must have run before that branch is taken.
     */
    private Rect cachedPageRect;
	
	float touchStartX;
	float touchStartY;
	/**
	 * Current animation state. It is written only as string literals and compared with == and !=,
	 * so it must always be set from the same literals; equal text built at runtime would not
	 * match.
	 */
	public String animationTag;
	
	float panX = 0f;
	float panY = 0f;
	Point scrollPoint = null;

    public ViewerPageListener viewerPageListener = null;
	
	int swipeThreshold = 40;
	/**
	 * Set by constrainTransform when a free-mode drag pulls the page at least arrowWindow past its
	 * rest position. On touch up, a left arrow turns to the next page and a right arrow to the
	 * previous one.
	 */
	boolean showLeftArrow = false;
	boolean showRightArrow = false;
			
	/**
	 * Easing code passed to BDTransitionEasing for the transform and mask tweens; endAnimation
	 * resets it to ease-out-expo after every animation.
	 */
	int transitionType = BDTransitionEasing.AFAveEasingOutExpo;
	
	/**
	 * True until the first onPageLoadFinished. While it is true, onDraw paints only the pulsing
	 * loading overlay.
	 */
	private boolean loading = true;
	
	/**
	 * Target masks are the end state of the mask tween. prev masks hold its start and the
	 * unprefixed masks hold what is drawn.
	 */
	private Rect targetTopMask = null;
	private Rect targetBottomMask = null;
	private Rect targetLeftMask = null;
	private Rect targetRightMask = null;
	
    /**
     * Receives gestures from both detectors; its view field is read back in onSizeChanged to get
     * the screen bounds.
     */
    private GestureHandler gestureHandler = new GestureHandler(this);
    private GestureDetector gestureDetector;
    private MultiTouchHandler multiTouchHelper;
	
	private ScreenListener eventListener;
	
	/**
	 * Current page bitmap with its own translate, scale and base scale. The load task replaces it
	 * and onDraw builds its matrix each frame.
	 */
	public PageImage pageImage;
	private PageNavigator comicNavigator;
	
	/**
	 * When non-null at load completion, its values become toTransform in place of a fresh layout;
	 * they are then cleared. setComic clears them too.
	 */
	public Transform pendingTransform;
	/**
	 * Rectangles flashed over shots when a scene is shown zoomed far out; layoutPage clears and
	 * rebuilds them.
	 */
	public Vector<HotspotFlash> hotspotFlashes;
	
	/**
	 * from is the tween start, to is the target and anim is the value interpolated for the current
	 * frame. Outside an animation, all three hold the same numbers.
	 */
	private Transform fromTransform;
	Transform toTransform;
	Transform animTransform;
	
	Rect topMask;
	private Rect prevTopMask;
	Rect bottomMask;
	private Rect prevBottomMask;
	Rect leftMask;
	private Rect prevLeftMask;
	Rect rightMask;
	private Rect prevRightMask;
	
	/**
	 * Tween length in milliseconds for transform and mask animations; endAnimation resets it to
	 * 750, and setDuration keeps it between 100 and 5000.
	 */
	int animationDuration = 750;
	
	/**
	 * Scale that layoutPage starts from. In free mode, onPageChanged sets it to the scale the user
	 * had zoomed to, so the next page keeps that zoom.
	 */
	float zoomScale = 1.0f;
	public boolean freeNavigation = false;
	/**
	 * True from startAnimation until endAnimation. While it is true, onDraw interpolates and keeps
	 * invalidating.
	 */
	boolean animating = false;
	/**
	 * Set by loadCurrentPage and cleared by onPageLoadFinished; it stops onDraw from starting a
	 * second load while one is still running.
	 */
	private boolean pageChangePending = false;
	public boolean comicChanged = false;
	/**
	 * Background sound of the page, when one is loaded; the frame stops it while the pages are
	 * shown.
	 */
	public AmbientLoader ambientLoader = null;
	public boolean ambientPlaying = false;
	public boolean ambientWasPlaying = false;
	/**
	 * Set by the first onPageLoadFinished that arrives while loading; before that, onPageChanged
	 * does nothing.
	 */
	private boolean readyForPageChange = false;
	
	/**
	 * Half-transparent light grey fill used for all four masks.
	 */
	private Paint maskPaint;
	private Paint outlinePaint;
	
	private Bitmap rightArrowBitmap;
	private Bitmap leftArrowBitmap;

	/**
	 * Spinner placed at the left or right edge while a free-mode page slides out; the other one,
	 * centerProgress, is centred during the guided fade-out.
	 */
	protected ProgressBar edgeProgress;
	protected ProgressBar centerProgress;
	GuidedNavigationOverlay guidedOverlay;
	private LoadingOverlay loadingOverlay;

    /**
     * Whether masks are tweened and drawn. onPageChanged turns it off for the fade-out, and
     * onPageLoadFinished restores it from maskEnabled.
     */
    public boolean displayMask;
    /**
     * When true, the D-pad left and right keys step the navigator; setTrackballActivate sets it.
     */
    private boolean trackballEnabled;
	
	public AFPlayerView(Context context)
	{
		super(context);
		
	    gestureDetector = new GestureDetector(gestureHandler);
	    gestureDetector.setOnDoubleTapListener(gestureHandler);
	    
	    // The multi-touch handler exists only on API level 5 and later; onTouchEvent checks for
	    // null before using it.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
	    {
	    	multiTouchHelper = new MultiTouchHandler();
	    	multiTouchHelper.listener = gestureHandler;
	    }
	    
		// Focusable so that key events reach onKeyDown.
		setFocusable(true);
		
        requestFocusFromTouch();

        // A ViewGroup skips onDraw by default; clearing this flag lets the page and overlays draw.
        setWillNotDraw(false);
        
    	// eventListener points at this view itself, so PageLoadTask.onPostExecute calls this
    	// class's onPageLoadFinished and onPageLoadFailed.
    	eventListener = this;
    	
    	pageImage = null;
    	comicNavigator = null;
    	pendingTransform = null;
    	hotspotFlashes = new Vector<HotspotFlash>();
				
		fromTransform = new Transform(0.0f, 0.0f, 1.0f);
		animTransform = new Transform(0.0f, 0.0f, 1.0f);
		toTransform = new Transform(0.0f, 0.0f, 1.0f);
			
        // Target, current and previous masks start as one shared empty Rect per side. endAnimation
        // and updateMaskRects later replace them with separate copies.
        targetTopMask = new Rect();
        topMask = targetTopMask;
        prevTopMask = targetTopMask;
    	
        targetBottomMask =  new Rect();
        bottomMask = targetBottomMask;
        prevBottomMask = targetBottomMask;
    	
        targetLeftMask =  new Rect();
        leftMask = targetLeftMask;
        prevLeftMask = targetLeftMask;
    	
        targetRightMask =  new Rect();
        rightMask = targetRightMask;
        prevRightMask = targetRightMask;
        
        animationDuration = 750;
    	zoomScale = 1.0f;
    	freeNavigation = false;
    	animating = false;
    	pageChangePending = false;
    	comicChanged = false;
        readyForPageChange = false;
    	    	
        maskPaint = new Paint();
        maskPaint.setStrokeWidth(1);
        maskPaint.setColor(Color.argb(128, 200, 200, 200));
        maskPaint.setStyle(Paint.Style.FILL);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.argb(255, 255, 235, 115));
        
        rightArrowBitmap = ResourceCache.getInstance(getContext()).rightArrow;
        leftArrowBitmap = ResourceCache.getInstance(getContext()).leftArrow;
        
        edgeProgress = new ProgressBar(this.getContext());
        edgeProgress.setIndeterminate(true);
        // Measured up front so that startAnimation can read the spinner's measured width when it
        // places it at a screen edge.
        edgeProgress.measure(
        		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        		MeasureSpec.makeMeasureSpec(getBoundsScreen().height(), MeasureSpec.EXACTLY));
        edgeProgress.getIndeterminateDrawable().setColorFilter(0xFF33B5E5, PorterDuff.Mode.SRC_ATOP);
        this.addView(edgeProgress);
                
        centerProgress = new ProgressBar(this.getContext());
        centerProgress.setIndeterminate(true);
        centerProgress.measure(
        		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        centerProgress.getIndeterminateDrawable().setColorFilter(0xFF33B5E5, PorterDuff.Mode.SRC_ATOP);
        this.addView(centerProgress);
        
        this.guidedOverlay = new GuidedNavigationOverlay(
        		getContext(),
        		ResourceCache.getInstance(getContext()).infoBackground,
        		LocalizedStrings.getInstance().getString("mode_guided_navigation"));
        this.loadingOverlay = new LoadingOverlay(
        		getContext(),
        		ResourceCache.getInstance(getContext()).infoBackground,
        		LocalizedStrings.getInstance().getString("loading_player"));
        // Visible from construction, with its clock started, so onDraw begins pulsing it before
        // any page exists.
        this.loadingOverlay.visible = true;
        this.loadingOverlay.startTime = System.currentTimeMillis();

        this.displayMask = true;
        this.trackballEnabled = false;
	}

	public void setOnViewerPageListener(ViewerPageListener viewerPageListenerP){
		viewerPageListener = viewerPageListenerP;
	}
	
    /**
     * Only centerProgress is placed here. edgeProgress is laid out by startAnimation when a slide
     * begins. For example, a 480 by 800 container and a 48 by 48 spinner give left 216 and top
     * 376.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
	    int containerWidth = r - l;
	    int containerHeight = b - t;

	    int left = (containerWidth - centerProgress.getMeasuredWidth()) / 2;
	    int top = (containerHeight - centerProgress.getMeasuredHeight()) / 2;

	    centerProgress.layout(
	            left,
	            top, 
	            left + centerProgress.getMeasuredWidth(),
	            top + centerProgress.getMeasuredHeight());
    }
    
	/**
	 * Resets the view for a new comic but does not load a page; loading stays true until something
	 * calls loadCurrentPage or resetPage.
	 */
	public void setComic(
			Comic comic,
			String basePath,
			String startingPageId,
			String startingSceneId)
	{
		this.basePath = basePath;
		
		loading = true;
		comicChanged = true;
		pendingTransform = null;
		
		// Snaps any running animation to its target before the navigator is replaced.
		endAnimation(false);
		
		this.comicNavigator = new PageNavigator(comic);
		// The navigator jumps to a start position only when both ids are given; otherwise it keeps
		// whatever position its constructor chose.
		if (startingPageId != null && startingSceneId != null)
		{
			this.comicNavigator.navigateTo(startingPageId, startingSceneId);
		}
		// The listener is registered after the initial navigateTo, so a change raised during that
		// jump does not reach onPageChanged.
		this.comicNavigator.listeners.add(PageListener.class, this);
	}
	
	/**
	 * Sets both flags, so the setting also survives the fade-out that temporarily clears
	 * displayMask.
	 */
	public void setDisplayMask(boolean v)
	{
		this.displayMask = v;
		this.maskEnabled = v;
	}
	
	public void setTrackballActivate(boolean isActivate)
	{
		this.trackballEnabled = isActivate;
	}
	
	/**
	 * Drops the running animation and loads the current page again from the resting position;
	 * with animate the page then comes in through the page change animation.
	 */
	public final void resetPage(boolean animate)
	{
		endAnimation(false);
		fromTransform = new Transform(0.0f, 0.0f, 1.0f);
		animTransform = new Transform(0.0f, 0.0f, 1.0f);
		// Without animate, the target also returns to the origin. With animate, the old target is
		// kept, though a guided layout in onPageLoadFinished later replaces it.
		if (animate == false)
			toTransform = new Transform(0.0f, 0.0f, 1.0f);
		loadCurrentPage();
	}
	
	/**
	 * Starts the animation named by animationTag.
	 */
	public final void runAnimation()
	{
		startAnimation(animationTag);
		invalidate();
	}
	
	public String getAnimationTag(){
		return this.animationTag;
	}
	
    /**
     * Idle means no page-change animation tag is active and the first page has loaded;
     * onTouchEvent does its paging checks only when this is true.
     */
    public final boolean isIdle()
    {
    	return
    			animationTag != "Animation Back Page Changing" &&
    			animationTag != "Animation Forward Page Changing" &&
    			animationTag != "Animation Change Changing" &&
    			animationTag != "Animation Page Changing With Fade In" &&
    			animationTag != "Animation Page Changing With Fade Out" &&
    			loading == false;
    }
    
	public PageNavigator getComicNavigationController()
	{
		return this.comicNavigator;
	}
        
    /**
     * Sets fromTransform to the proposed pan and scale, then adjusts toTransform so the page is
     * centred on an axis where it is smaller than the screen, or has no gap at an edge where it is
     * larger. With finishing false it snaps. With finishing true it applies the drag delta only
     * when that delta moves the page back toward its rest position, two thirds of it horizontally,
     * and sets the arrow flags. It returns true whenever it assigned a value. pageImage must be
     * non-null.
     */
    public final boolean constrainTransform(float newPanX, float newPanY,
    		float newScale, float deltaX, float deltaY, boolean finishing)
    {
    	boolean changed = false;
    	Rect boundsScreen = this.getBoundsScreen();
    	// Integer division happens before the float conversion: a width of 480 gives an arrow
    	// window of 60, and 485 also gives 60.
    	float arrowWindow = (boundsScreen.width() / 8);
    	
    	fromTransform.translateX = newPanX;
    	fromTransform.translateY = newPanY;
    	fromTransform.scale = newScale;
        
        if (pageImage.width * newScale < boundsScreen.width())
        {
        	if(finishing == false){
        		// Centring offset, for example (480 - 300 * 1) / 2 = 90 for a 300-wide page on a
        		// 480-wide screen. The left arrow then appears once translateX reaches 150.
        		toTransform.translateX = ((float)boundsScreen.width() - (pageImage.width * newScale)) / (float)2;
        		changed = true;
        	}else{
        		if(toTransform.translateX > (((float)boundsScreen.width() - (pageImage.width * newScale)) / (float)2)){
        			if(deltaX < 0f){
        				toTransform.translateX += (deltaX * 0.6666667f);
        				changed = true;
        			}
        			if(toTransform.translateX >= (((float)boundsScreen.width() - (pageImage.width * newScale)) / (float)2) + arrowWindow){
        				showLeftArrow = true;
        			}else{
        				showLeftArrow = false;
        			}
        		}else if(toTransform.translateX + (pageImage.width * newScale) < boundsScreen.width() -(((float)boundsScreen.width() - (pageImage.width * newScale)) / (float)2)){
        			if(deltaX > 0f){
        				toTransform.translateX += (deltaX * 0.6666667f);
        				changed = true;
        			}
        			if(toTransform.translateX + (pageImage.width * newScale) <= boundsScreen.width() -(((float)boundsScreen.width() - (pageImage.width * newScale)) / (float)2) - arrowWindow){
        				showRightArrow = true;
        			}else{
        				showRightArrow = false;
        			}
        		}else{
            		toTransform.translateX = ((float)boundsScreen.width() - (pageImage.width * newScale)) / (float)2;
            		changed = true;
        		}
        	}
        }
        else
        {
            // Page wider than the screen: a positive translateX would leave a gap on the left, so
            // the page snaps to 0.
            if (toTransform.translateX > 0)
            {
            	if(finishing == false){
                	toTransform.translateX = 0;
                	changed = true;
            	}else{
            		if(deltaX < 0f){
            			toTransform.translateX += (deltaX * 0.6666667f);
            			changed = true;
            		}
            		if(toTransform.translateX >= arrowWindow){
            			showLeftArrow = true;
            		}else{
            			showLeftArrow = false;
            		}
            	}
            }

            // A right edge inside the screen would leave a gap on the right. With a 600-wide page
            // on a 480-wide screen, translateX -200 gives a right edge at 400, so it snaps to 480
            // - 600 = -120.
            if (toTransform.translateX + (pageImage.width * newScale) < boundsScreen.width())
            {
            	if(finishing == false){
                	toTransform.translateX = boundsScreen.width() - (pageImage.width * newScale);
                	changed = true;
            	}else{
            		if(deltaX > 0f){
            			toTransform.translateX += (deltaX * 0.6666667f);
            			changed = true;
            		}
            		if(toTransform.translateX + (pageImage.width * newScale) <= boundsScreen.width() - arrowWindow){
            			showRightArrow = true;
            		}else{
            			showRightArrow = false;
            		}
            	}
            }
        }

        // The vertical rules mirror the horizontal ones, but the full delta is applied and no
        // arrow flags are set.
        if (pageImage.height * newScale < boundsScreen.height())
        {
        	float diff = ((float)boundsScreen.height() - (pageImage.height * newScale)) / (float)2;
        	
        	if(finishing == false){
            	toTransform.translateY = diff;
            	changed = true;
        	}else{
        		if(toTransform.translateY > diff){
        			if(deltaY < 0f){
        				toTransform.translateY += deltaY;
                    	changed = true;
        			}
        		}else if(toTransform.translateY + (pageImage.height * newScale) < boundsScreen.height() - diff){
        			if(deltaY > 0f){
        				toTransform.translateY += deltaY;
                    	changed = true;
        			}
        		}else{
                	toTransform.translateY = diff;
                	changed = true;
        		}
        	}
        }
        else
        {
            if (toTransform.translateY > 0)
            {
            	if(finishing == false){
            		toTransform.translateY = 0;
                	changed = true;
            	}else{
            		if(deltaY < 0f){
            			toTransform.translateY += deltaY;
                    	changed = true;
                    }
            	}
            }

            if (toTransform.translateY + (pageImage.height * newScale) < boundsScreen.height())
            {
            	if(finishing == false){
                	toTransform.translateY = boundsScreen.height() - (pageImage.height * newScale);
                	changed = true;
            	}else{
            		if(deltaY > 0f){
            			toTransform.translateY += deltaY;
                    	changed = true;
                    }
            	}
            }
        }
        
    	return changed;
    }
    
	/**
	 * One-way switch. It drops the animating flag without calling endAnimation and shows the
	 * overlay with the free-navigation text.
	 */
	public final void enterFreeNavigation()
    {
    	if (this.freeNavigation == false)
    	{
    		this.freeNavigation = true;
    		this.animating = false;
    		this.guidedOverlay.setText(LocalizedStrings.getInstance().getString("mode_free_navigation"));
    		this.guidedOverlay.show();
    		this.invalidate();
    	}
    }   
	
	/**
	 * Does nothing before setComic has created a navigator.
	 */
	public void setPositionInComic(String pageId, String sceneId)
	{
		if (!(this.comicNavigator == null))
		{
			this.comicNavigator.navigateTo(pageId, sceneId);
		}
	}
	
	/**
	 * Returns null before setComic; afterwards it reads the navigator's current page.
	 */
	public String getCurrentPageID()
	{
		if(this.comicNavigator != null){
			return this.comicNavigator.currentPage.pageId;
		}
		return null;
	}
	
	public String getCurrentSceneID()
	{
		if(this.comicNavigator != null){
			return this.comicNavigator.currentSpread.sceneId;
		}
		return null;
	}
	
	/**
	 * Returns -1 in guided mode. The zoom getter multiplies scale by baseScale, so it reports the
	 * scale actually applied on screen.
	 */
	public float getXInFreeNavigation()
	{
		return (this.freeNavigation ? this.pageImage.translateX : -1);
	}
	
	public float getYInFreeNavigation()
	{
		return (this.freeNavigation ? this.pageImage.translateY : -1);
	}
	
	public float getZoomInFreeNavigation()
	{
		return (this.freeNavigation ? this.pageImage.scale * this.pageImage.baseScale : -1);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
        new StringBuilder().append("WindowFocus:").append(hasWindowFocus()).toString();
    }
	
	/**
	 * Rebuilds the tap zones, repositions the overlays and spinner, and then, once a page is
	 * loaded, re-fits the page to the new size.
	 */
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		//Setup gesture detector
	    Rect rect = gestureHandler.view.getBoundsScreen();
	    // Narrow screens get fixed 100-pixel side strips. Wider ones use quarters: at 800 wide the
	    // next zone is 0–200, the centre 200–600 and the previous zone 600–800, so next is on the
	    // left.
	    if (rect.width() < 400)
	    {
	    gestureHandler.nextArea = new Rect(
	    		0,
	    		0,
	    		100,
	    		rect.bottom);
	    gestureHandler.centerArea = new Rect(
	    		100,
	    		0,
	    		rect.right - 100,
	    		rect.bottom);
	    gestureHandler.previousArea = new Rect(
	    		rect.right - 100,
	    		0,
	    		rect.right,
	    		rect.bottom);
	    } else
	    {
	    int nextWidth = rect.width() * 1 / 4;
	    int previousWidth = rect.width() * 1 / 4;
	    gestureHandler.nextArea = new Rect(
	    		0,
	    		0,
	    		nextWidth,
	    		rect.bottom);
	    gestureHandler.centerArea = new Rect(
	    		nextWidth,
	    		0,
	    		rect.right - previousWidth,
	    		rect.bottom);
	    gestureHandler.previousArea = new Rect(
	    		rect.right - previousWidth,
	    		0,
	    		rect.right,
	    		rect.bottom);
	    }
	    	    
	    //Reposition overlays
	    guidedOverlay.centerX = w / 2;
	    guidedOverlay.y = 30;
	    guidedOverlay.layout();
	    
	    loadingOverlay.x = guidedOverlay.centerX - (loadingOverlay.width / (float)2);
	    loadingOverlay.y = 30;
	    loadingOverlay.bounds.offsetTo(loadingOverlay.x, loadingOverlay.y);
	    loadingOverlay.setText(loadingOverlay.text);
	    
        int left = (w - centerProgress.getMeasuredWidth()) / 2;
        int top = (h - centerProgress.getMeasuredHeight()) / 2;
        centerProgress.layout(
                left,
                top, 
                left + getMeasuredWidth(),
                top + getMeasuredHeight());
	    
		//Update position and scale
		super.onSizeChanged(w, h, oldw, oldh);
				
		// Guided mode lays the page out again for the new size. Free mode moves the target by half
		// the size change and then snaps it into bounds. For example, turning 480 by 800 into 800
		// by 480 adds 160 to X and subtracts 160 from Y.
		if (loading != true)
		{
			if (this.freeNavigation != true)
	        {
				this.layoutPage(false);
	        } else
	        {
				toTransform.translateX += (float)((w - oldw) / 2);
				toTransform.translateY += (float)((h - oldh) / 2);
								
				constrainTransform(
						toTransform.translateX,
						toTransform.translateY,
						toTransform.scale,
						0.0f,
						0.0f,
						false);	        	
	        }
	        
			this.invalidate();	
		}	
	}
	
	/**
	 * Records the start time and tag. The page-changing tags also show a spinner: 10 pixels in
	 * from the left edge for a back slide, 10 pixels in from the right for a forward slide, and
	 * centred for a fade-out.
	 */
	public final void startAnimation(String animationTag)
	{	
	    if (pageImage != null)
	    {
	    	// Bitmap filtering and dithering are turned off as each animation starts.
	    	pageImage.paint.setFilterBitmap(false);
	    	pageImage.paint.setDither(false);
	    }
		
	    animationStartTime = System.currentTimeMillis();
		animating = true;
		this.animationTag = animationTag;
		
    	if (this.animationTag == ("Animation Back Page Changing"))
    	{
    	       int w = this.edgeProgress.getMeasuredWidth();
    	       edgeProgress.layout(10, 0, w + 10, getBoundsScreen().height());
    	       edgeProgress.setVisibility(ProgressBar.VISIBLE);
    	} else if (this.animationTag == ("Animation Forward Page Changing"))
    	{
    	       int w = this.edgeProgress.getMeasuredWidth();
    	       // The right side works out to width - 10. On a 480-wide screen with a 48-wide
    	       // spinner, it spans 422 to 470.
    	       edgeProgress.layout(getBoundsScreen().width() - w - 10, 0, w + getBoundsScreen().width() - w - 10, getBoundsScreen().height());
     	       edgeProgress.setVisibility(ProgressBar.VISIBLE);
    	} else if (this.animationTag == ("Animation Page Changing With Fade Out"))
    	{
    		int left = (getBoundsScreen().width() - centerProgress.getMeasuredWidth()) / 2;
    		int top = (getBoundsScreen().height() - centerProgress.getMeasuredHeight()) / 2;
    		centerProgress.layout(
                    left,
                    top, 
                    left + centerProgress.getMeasuredWidth(),
                    top + centerProgress.getMeasuredHeight());
    		centerProgress.setVisibility(ProgressBar.VISIBLE);
    	}
	}

	/**
	 * Does nothing unless an animation is running. It makes the target the resting state for
	 * transforms and masks, gives prev, current and target masks their own copies so that later
	 * edits to one do not move the others, hides the spinners tied to the tag, and moves the tag
	 * on from its changing state to its end state.
	 */
	public final void endAnimation(boolean fromPageImage){
		if(animating == true){
			if(pageImage != null){
				pageImage.release();
			}
			
			// With fromPageImage, the target becomes whatever is on screen mid-tween, so the next
			// animation starts from the visible position rather than jumping to the old target
			// first. pageImage must be non-null on this path.
			if(fromPageImage == true){
				toTransform.translateX = pageImage.translateX;
				toTransform.translateY = pageImage.translateY;
				toTransform.scale = pageImage.scale;
				
				targetLeftMask = new Rect(leftMask);
				targetTopMask = new Rect(topMask);
				targetRightMask = new Rect(rightMask);
				targetBottomMask = new Rect(bottomMask);
			}
			
			fromTransform.translateX = animTransform.translateX = toTransform.translateX;
			fromTransform.translateY = animTransform.translateY = toTransform.translateY;
			fromTransform.scale = animTransform.scale = toTransform.scale;
			
			prevLeftMask = new Rect(targetLeftMask);
			prevTopMask = new Rect(targetTopMask);
			prevRightMask = new Rect(targetRightMask);
			prevBottomMask = new Rect(targetBottomMask);
			
			leftMask = new Rect(targetLeftMask);
			topMask = new Rect(targetTopMask);
			rightMask = new Rect(targetRightMask);
			bottomMask = new Rect(targetBottomMask);
			
			animating = false;			
			transitionType = BDTransitionEasing.AFAveEasingOutExpo;	
			animationDuration = 750;
			
			if(this.pageImage != null){
				pageImage.translateX = toTransform.translateX;
				pageImage.translateY = toTransform.translateY;
				pageImage.scale = toTransform.scale;		
			}			
			
	    	if (this.animationTag == ("Animation Back Page Changing"))
	    	{
	    		edgeProgress.setVisibility(ProgressBar.GONE);
	    	} else if (this.animationTag == ("Animation Forward Page Changing"))
	    	{
	    		edgeProgress.setVisibility(ProgressBar.GONE);
	    	}
	    	
	    	// These end-state tags are not in isIdle's list, so the view becomes idle again and
	    	// onDraw's load trigger no longer matches.
	    	if(this.animationTag == ("Animation Change Changing")){
	    		this.animationTag = ("Animation End Page Changing");
	    	}
	    	if(this.animationTag == ("Animation Page Changing With Fade In")){
	    		this.animationTag = ("Animation Page End Fading");
	    		centerProgress.setVisibility(ProgressBar.GONE);
	    	}
	    	if(this.animationTag == ("Animation Loading In Free Navigation Mode")){
	    		centerProgress.setVisibility(ProgressBar.GONE);
	    	}
			
			// Flashes are stopped whenever a Moving animation ends; layoutPage calls stop directly
			// when it does not animate.
			if(this.animationTag == "Animation Moving"){
				for(HotspotFlash hotspotFlash : this.hotspotFlashes){
					hotspotFlash.stop();
				}
			}

			StringBuilder sb = new StringBuilder();
			sb.append(frameCount);
			sb.append(" frames has been displayed");
		}
	}

	/**
	 * Both setters end the running animation first, so a change never applies part way through a
	 * tween.
	 */
	public void setTransition(int type){
		this.endAnimation(false);
		this.transitionType = type;
		super.invalidate();
	}
	
	public void setDuration(int duration){
		this.endAnimation(false);
		// Keeps the duration between 100 and 5000 ms: 50 becomes 100 and 9000 becomes 5000.
		this.animationDuration = Math.max(100, duration);
		this.animationDuration = Math.min(5000, animationDuration);
		super.invalidate();
	}

    @Override
    protected void onDraw(android.graphics.Canvas canvas)
    {
      super.onDraw(canvas);

      boolean callBack = false;
      
      // Nothing page-related is drawn until a bitmap exists and the first load has completed.
      if(this.pageImage != null && this.loading == false){
    	  if(animating == true){
    		  long elapsed;
    		  elapsed = System.currentTimeMillis() - animationStartTime;
    		  
			  // The fade-out uses a fixed 375 ms instead of animationDuration. It is a plain if,
			  // not joined to the chain below, so while it runs the transform tween below is also
			  // evaluated in the same frame.
			  if(animationTag == "Animation Page Changing With Fade Out"){
				if(elapsed <= 375){
				    float alpha = BDTransitionEasing.getEquationResultforCode(
				    		this.transitionType,
				    		(float)elapsed / 375,
				    		0.0f,
				    		255.0f,
				    		1.0f);
				    // The eased value rises from 0 toward 255, so alpha falls from 255 toward 0.
				    // At 150 ms the curve is given 150 / 375 = 0.4 as its progress.
				    this.pageImage.setAlpha((int) (255.0f - alpha));
				}else{
					pageImage.setAlpha(0);
					this.endAnimation(false);
				}   	
			  }
		
    		  if(animationTag == "Animation Page Changing With Fade In"){
    			  if(elapsed <= 375){
      				    float alpha = BDTransitionEasing.getEquationResultforCode(
      				    		this.transitionType,
      				    		(float)elapsed / 375,
      				    		0.0f,
      				    		255.0f,
      				    		1.0f);
      				    this.pageImage.setAlpha((int) alpha);
      				}else{
      					pageImage.setAlpha(255);
      					this.endAnimation(false);
      				}  
    		  }else if (elapsed <= this.animationDuration)
    		  {
				//The base logic is to play the animation step by step or to finish it.
    			float percent = (float)elapsed / this.animationDuration;

				float translateX = BDTransitionEasing.getEquationResultforCode(
						this.transitionType,
						percent,
						fromTransform.translateX,
						toTransform.translateX - fromTransform.translateX, 1.0f);
				
				float translateY = BDTransitionEasing.getEquationResultforCode(
						this.transitionType,
						percent,
						fromTransform.translateY,
						toTransform.translateY - fromTransform.translateY,
						1.0f);
				
				float scale = BDTransitionEasing.getEquationResultforCode(
						this.transitionType,
						percent,
						fromTransform.scale,
						toTransform.scale - fromTransform.scale,
						1.0f);

      				//Save the new data for animation step
      				animTransform.translateX = translateX;
      				animTransform.translateY = translateY;
      				animTransform.scale = scale;
      				
      				this.pageImage.translateX = animTransform.translateX;
      				this.pageImage.translateY = animTransform.translateY;
      				this.pageImage.scale = animTransform.scale;

      				// Only the inner edge of each mask is tweened. The side masks then take their
      				// top and bottom from the tweened top and bottom masks, so the four always
      				// meet without overlap.
      				if(this.displayMask){
          				float leftMaskRight = BDTransitionEasing.getEquationResultforCode(
          						this.transitionType,
          						percent,
          						prevLeftMask.right,
          						targetLeftMask.right - prevLeftMask.right,
          						1.0f);
          				float topMaskBottom = BDTransitionEasing.getEquationResultforCode(
          						this.transitionType,
          						percent,
          						prevTopMask.bottom,
          						targetTopMask.bottom - prevTopMask.bottom,
          						1.0f);
          				float rightMaskLeft = BDTransitionEasing.getEquationResultforCode(
          						this.transitionType,
          						percent,
          						prevRightMask.left,
          						targetRightMask.left - prevRightMask.left,
          						1.0f);
          				float bottomMaskTop = BDTransitionEasing.getEquationResultforCode(
          						this.transitionType,
          						percent,
          						prevBottomMask.top,
          						targetBottomMask.top - prevBottomMask.top,
          						1.0f);
          				
            			leftMask.right = Math.round(leftMaskRight);
                		topMask.bottom = Math.round(topMaskBottom);
                		rightMask.left = Math.round(rightMaskLeft);
                		bottomMask.top = Math.round(bottomMaskTop);
                		
                		leftMask.top = Math.round(topMaskBottom);
                		rightMask.top = Math.round(topMaskBottom);
                		
                		leftMask.bottom = Math.round(bottomMaskTop);
                		rightMask.bottom = Math.round(bottomMaskTop);
      				}
    		  }else{
      			this.endAnimation(false);
    		  }
    		  
    	  }else{
  				// At rest, the page and all three transforms are pinned to the target every frame,
  				// so a target changed outside an animation appears at once.
  				pageImage.translateX = toTransform.translateX;
  				pageImage.translateY = toTransform.translateY;
  				pageImage.scale = toTransform.scale;
  				
  				fromTransform.translateX = animTransform.translateX = toTransform.translateX;
  				fromTransform.translateY = animTransform.translateY = toTransform.translateY;
  				fromTransform.scale = animTransform.scale = toTransform.scale;
  				
  				if(this.displayMask){
  	  				prevLeftMask.right = leftMask.right = targetLeftMask.right;
  	  				prevTopMask.bottom = topMask.bottom = targetTopMask.bottom;
  	  				prevRightMask.left = rightMask.left = targetRightMask.left;
  	  				prevBottomMask.top = bottomMask.top = targetBottomMask.top;
  	  				
  	  				prevLeftMask.top = leftMask.top = targetLeftMask.top;
  	  				prevRightMask.top = rightMask.top = targetRightMask.top;
  	  				prevLeftMask.bottom = leftMask.bottom = targetLeftMask.bottom;
  	  				prevRightMask.bottom = rightMask.bottom = targetRightMask.bottom;
  				}
    	  }
    	  
  		if (pageImage != null)
  		{
  			// Screen position is (point * scale + translate) * baseScale. With scale 2, translate
  			// -100 and base 0.5, page x 300 lands at 250, so the translate is in pre-baseScale
  			// units.
  			pageImage.matrix.reset();
  			pageImage.matrix.setScale(pageImage.scale,
  					pageImage.scale);
  			pageImage.matrix.postTranslate(pageImage.translateX,
  					pageImage.translateY);
  			pageImage.matrix.postScale(pageImage.baseScale,
  					pageImage.baseScale);
  			if (pageImage.bitmap != null)
  			{
  				canvas.drawBitmap(pageImage.bitmap,
  						pageImage.matrix, pageImage.paint);
  			}
  		}
  			
  	    // Masks and flashes belong to guided mode; free mode draws only the edge arrows.
  	    if (freeNavigation == false)
  	    {
  	    	if(this.displayMask){
  	  	    	// Paint block mask 
  	  			canvas.drawRect(topMask, maskPaint);
  	  			canvas.drawRect(bottomMask, maskPaint);
  	  			canvas.drawRect(leftMask, maskPaint);
  	  			canvas.drawRect(rightMask, maskPaint);
  	    
  	  	    	// Paint zoom-in rects
  	  	    	if(comicNavigator.flipping == false || comicNavigator.nextSpread == null){
	  	    		if(comicNavigator.flipping == true){
	  		    		for(HotspotFlash hotspotFlash : this.hotspotFlashes){
	  		    			if(hotspotFlash.active == true){
	  		    				// Each flash fades in up to fadeInEnd, holds up to holdEnd, fades
	  		    				// out up to fadeOutEnd, and then goes inactive and stops being
	  		    				// drawn.
	  		    				long hammerTime = System.currentTimeMillis() - hotspotFlash.startTime;
	  		    				float alpha = hotspotFlash.maxAlpha;
	  		    				if(hammerTime <= hotspotFlash.fadeInEnd){
	  		    					alpha = BDTransitionEasing.getEquationResultforCode(
	  		    							BDTransitionEasing.AFAveEasingOutCubic,
	  		    							(float)hammerTime / hotspotFlash.fadeInEnd,
	  		    							0.0f,
	  		    							hotspotFlash.maxAlpha,
	  		    							1);
	  		    				}else if(hammerTime <= hotspotFlash.holdEnd){
	  		    					alpha = hotspotFlash.maxAlpha;
	  		    				}else if(hammerTime <= hotspotFlash.fadeOutEnd){
	  		    					float fade = BDTransitionEasing.getEquationResultforCode(
	  		    							BDTransitionEasing.AFAveEasingInCubic,
	  		    							(float)(hammerTime - hotspotFlash.holdEnd) / (hotspotFlash.fadeOutEnd - hotspotFlash.holdEnd),
	  		    							0.0f,
	  		    							hotspotFlash.maxAlpha,
	  		    							1.0f);
	  		    					
	  		    					alpha = hotspotFlash.maxAlpha - fade;
	  		    				}else{
	  		    					hotspotFlash.active = false;
	  		    				}
	  		    										    				
	  		    				if(hotspotFlash.active == true){
	  		    					hotspotFlash.paint.setAlpha((int) alpha);
	  		    					canvas.drawRect(hotspotFlash.bounds, hotspotFlash.paint);					    					
	  		    				}			    				
	  		    			}
	  			    		// Any still-active flash sets callBack, so frames keep coming until
	  			    		// every flash has finished.
	  			    		if(hotspotFlash.active == true){
	  			    			callBack = true;
	  		    			}
	  		    		}
	  	    		}
  	  	    	}
  	    	}
  	    }else{
  	    	// The arrows are drawn 5 pixels in from each side and centred vertically.
  	    	if(this.showLeftArrow){
  				canvas.drawBitmap(
  						leftArrowBitmap,
  						5,
  						(this.getBoundsScreen().height() - this.leftArrowBitmap.getHeight()) / 2,
  						null);
  	    	}
  	    	if(this.showRightArrow){
  				canvas.drawBitmap(
  						rightArrowBitmap,
  						this.getBoundsScreen().width() - this.rightArrowBitmap.getWidth() - 5,
  						(this.getBoundsScreen().height() - this.rightArrowBitmap.getHeight()) / 2,
  						null);
  	    	}
  	    }
  	    		    	
  	    //Draw navigation mode overlay
  	    if (this.guidedOverlay.visible)
  	    {
  	    	long hammerTime = System.currentTimeMillis() - this.guidedOverlay.startTime;
  			float iconAlpha = this.guidedOverlay.maxBackgroundAlpha;				
  			float textAlpha = this.guidedOverlay.maxTextAlpha;			
  			if(hammerTime <= this.guidedOverlay.fadeInEnd){					
  				float percent = (float)hammerTime / this.guidedOverlay.fadeInEnd;
  				float iconAnimation = BDTransitionEasing.getEquationResultforCode(
  						this.guidedOverlay.easing,
  						percent,
  						0.0f,
  						this.guidedOverlay.maxBackgroundAlpha,
  						1.0f);
  				float textAnimation = BDTransitionEasing.getEquationResultforCode(
  						this.guidedOverlay.easing,
  						percent,
  						0.0f,
  						this.guidedOverlay.maxTextAlpha,
  						1.0f);
  				
  				iconAlpha = iconAnimation;
  				textAlpha = textAnimation;				
  			}else if(hammerTime <= this.guidedOverlay.holdEnd){				
  				iconAlpha = this.guidedOverlay.maxBackgroundAlpha;
  				textAlpha = this.guidedOverlay.maxTextAlpha;				
  			}else if(hammerTime <= this.guidedOverlay.fadeOutEnd){				
  				float percent = (float)(hammerTime - this.guidedOverlay.holdEnd) / (this.guidedOverlay.fadeOutEnd - this.guidedOverlay.holdEnd);
  				float iconAnimation = BDTransitionEasing.getEquationResultforCode(
  						this.guidedOverlay.easing,
  						percent,							
  						0.0f,
  						this.guidedOverlay.maxBackgroundAlpha,
  						1.0f);					
  				float textAnimation = BDTransitionEasing.getEquationResultforCode(
  						this.guidedOverlay.easing,
  						percent,							
  						0.0f,
  						this.guidedOverlay.maxTextAlpha,
  						1.0f);					
  				iconAlpha = this.guidedOverlay.maxBackgroundAlpha - iconAnimation;
  				textAlpha = this.guidedOverlay.maxTextAlpha - textAnimation;
  			}else{			
  				this.guidedOverlay.visible = false;
  			}
  			
  			if (this.guidedOverlay.visible)
  			{
  				this.guidedOverlay.iconPaint.setAlpha((int) iconAlpha);
  				this.guidedOverlay.textPaint.setAlpha((int) textAlpha);
  				canvas.drawBitmap(this.guidedOverlay.icon, null, this.guidedOverlay.bounds,this.guidedOverlay.iconPaint);
  				canvas.drawText(this.guidedOverlay.text,this.guidedOverlay.textX, this.guidedOverlay.textY, this.guidedOverlay.textPaint);
  				callBack = true;
  			}	    		
  	    }
  	    
        frameCount++;
        
        //Ensure we keep pumping frames if needed.
        if(animating == true || callBack == true){
      	  super.invalidate();
        }else if(this.animationTag == ("Animation Forward Page Changing") ||
        		   this.animationTag == ("Animation Back Page Changing") ||
        		   this.animationTag == ("Animation Page Changing With Fade Out")){
        	//Load the page after the animation.
      	if(this.pageChangePending == false){
      		loadCurrentPage();
      	}
        }
      }
	  	      
      // While loading, the overlay pulses between minAlpha and its maxima. When a cycle ends its
      // clock restarts, so it repeats until loading ends.
      if(loading){
    	  if(loadingOverlay.visible){      		
    		long hammerTime = System.currentTimeMillis() - loadingOverlay.startTime;
  			float iconAlpha = this.loadingOverlay.minAlpha;    				
  			float textAlpha = this.loadingOverlay.minAlpha;		
  			if(hammerTime <= loadingOverlay.fadeInEnd)
  			{
				float percent = (float)hammerTime / this.loadingOverlay.fadeInEnd;
    			float iconAnimation = BDTransitionEasing.getEquationResultforCode(
    					this.loadingOverlay.easing,
    					percent,
    					0.0f,
    					loadingOverlay.maxIconAlpha - loadingOverlay.minAlpha,
    					1.0f);
    			float textAnimation = BDTransitionEasing.getEquationResultforCode(
    					this.loadingOverlay.easing,
    					percent,
    					0.0f,
    					loadingOverlay.maxTextAlpha - loadingOverlay.minAlpha,
    					1.0f);
    			iconAlpha = iconAnimation + this.loadingOverlay.minAlpha;
    			textAlpha = textAnimation + this.loadingOverlay.minAlpha;				
  			}else if(hammerTime <= loadingOverlay.holdEnd)
  			{				
  				iconAlpha = loadingOverlay.maxIconAlpha;
  				textAlpha = loadingOverlay.maxTextAlpha;    				
  			}else if(hammerTime <= loadingOverlay.fadeOutEnd)
  			{    			
  				float percent = (float)(hammerTime - loadingOverlay.holdEnd) / (loadingOverlay.fadeOutEnd - loadingOverlay.holdEnd);
    			float iconAnimation = BDTransitionEasing.getEquationResultforCode(
    					this.loadingOverlay.easing,
    					percent,							
    					0.0f,
    					loadingOverlay.maxIconAlpha - loadingOverlay.minAlpha,
    					1.0f);
  				float textAnimation = BDTransitionEasing.getEquationResultforCode(
  						this.loadingOverlay.easing,
  						percent,							
  						0.0f,
  						loadingOverlay.maxTextAlpha - loadingOverlay.minAlpha,
  						1.0f);					
  				iconAlpha = loadingOverlay.maxIconAlpha - iconAnimation;
  				textAlpha = loadingOverlay.maxTextAlpha - textAnimation;				
  			}else{		
  				loadingOverlay.startTime = System.currentTimeMillis();
  			}
  					
  			if(loadingOverlay.visible)
  			{
  				loadingOverlay.iconPaint.setAlpha((int) iconAlpha);
  				loadingOverlay.textPaint.setAlpha((int) textAlpha);
  				canvas.drawBitmap(loadingOverlay.icon, null, loadingOverlay.bounds,loadingOverlay.iconPaint);
  				canvas.drawText(loadingOverlay.text, loadingOverlay.textX, loadingOverlay.textY, loadingOverlay.textPaint);
  			}    		    				    			
      	}
	      if(loadingOverlay.visible)
		      super.invalidate();
      }
    }
    
    public final void loadCurrentPage(){
    	// Set first so onDraw does not start a second load while this one runs; onPageLoadFinished
    	// clears it.
    	pageChangePending = true;
    	
    	// Snaps any running animation before the bitmap is recycled.
    	endAnimation(false);
    	    	    	
    	DebugUtils.logHeapUsage(this.getClass());
    	
    	if(this.pageImage != null){
    		// The old bitmap is recycled and dropped from pageImage, so onDraw draws no page until
    		// onPostExecute replaces pageImage.
    		this.pageImage.recycle();
    	}
    	    	    	
    	// Requests a collection between recycling the old bitmap and decoding the new one; the
    	// heap is logged on both sides of this call.
    	System.gc();
    	
    	DebugUtils.logHeapUsage(this.getClass());
    	
    	StringBuilder sb = new StringBuilder();
    	sb.append(basePath);
    	sb.append(comicNavigator.pageData.fileName);
    	sb.toString();
    	
		new StringBuilder().append("USER:")
			.append(PlayerState.currentTitle).toString();
    	    	
    	// Decoding runs off the UI thread; onPostExecute then runs on the UI thread, where the
    	// view may be changed.
    	PageLoadTask pageLoadTask = new PageLoadTask();
    	pageLoadTask.execute();
    }
    
    /**
     * A single load: it reads the page bytes, decodes them at full size, and passes the bitmap or
     * a result code to the view's callbacks.
     */
    private final class PageLoadTask extends AsyncTask<Object, Object, Object>
    {    	
    	/**
    	 * Nothing in the task sets this to false, so a decoded bitmap is always reported as
    	 * loaded.
    	 */
    	private boolean succeeded = true;
    	private int resultCode = 0;
    	
    	@Override
		protected final Object doInBackground(Object[] params) {
			return decodePage();
		}
    	
    	@Override
		protected final void onPostExecute(Object result) {
    		Bitmap finalBitmap = (Bitmap)result;
			// A null result covers unreadable files, decode exceptions and data BitmapFactory
			// cannot decode, which return null with resultCode 0, -1 or 1.
			if (finalBitmap != null)
		    {
				AFPlayerView.this.pageImage = new PageImage(finalBitmap);   		
			    if (AFPlayerView.this.eventListener != null)
	    		{
			    	AFPlayerView.this.eventListener.onPageLoadFinished(succeeded);
	        	}	    	    	
			 }else  
		     { 
				AFPlayerView.this.animationTag = ("Animation End Page Changing");
				if(AFPlayerView.this.eventListener != null)
		     	{
					// On the first load no page is shown yet: the view stays loading and loads
					// the page the navigation steps back to.
					Page2 failedPage = AFPlayerView.this.comicNavigator.currentPage;
					// When a page is already on screen, reporting an unsuccessful finish hides the
					// spinner and clears pageChangePending, but does not change the transforms.
					if (AFPlayerView.this.pageImage != null)
						AFPlayerView.this.eventListener.onPageLoadFinished(false);
					AFPlayerView.this.eventListener.onPageLoadFailed(resultCode);
					if (AFPlayerView.this.pageImage == null && AFPlayerView.this.comicNavigator.currentPage != failedPage)
						AFPlayerView.this.loadCurrentPage();
		     	}
		   }	
    	}

    	@Override
		protected final void onProgressUpdate(Object[] values){			
    	}
    	
		private Bitmap decodePage(){		
			Bitmap fullScaleBitmap = null;
			
			// Reads the whole file into memory. A null result leaves resultCode at 0, which
			// onPageLoadFailed handles like any other failure other than -2.
			byte[] data = DebugUtils.readFileBytes(basePath + comicNavigator.pageData.fileName,
					PlayerState.currentTitle,
					PlayerState.ready);
            
			if(data != null){
				//Single full scale bitmap loading
				try
				{
					BitmapFactory.Options sizeOptions = new BitmapFactory.Options();		
					// A 16 KB scratch buffer for the decoder to use during decoding.
					sizeOptions.inTempStorage = new byte[16 * 1024];
					
					fullScaleBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, sizeOptions);
				} catch (OutOfMemoryError outOfMemoryError)
				{
					// Result code -2 marks an out-of-memory decode, -1 another failure;
					// onPageLoadFailed shows a fatal dialog only for -2.
					this.resultCode = -2;
					return null;
				} catch (Exception ex){
					this.resultCode = -1;
					return null;
				}
			}else{
				return null;
			}
			
			// Set even when decodeByteArray returns null for undecodable data, so onPostExecute
			// still takes its failure path, with code 1.
			this.resultCode = 1;
			return fullScaleBitmap;
		}
    }
	
    /**
     * Places a newly decoded page and starts its entrance animation. In every case it then clears
     * pageChangePending and, on the first call, ends loading mode.
     */
    @Override
    public final void onPageLoadFinished(boolean loaded)
    {    	
    	centerProgress.setVisibility(ProgressBar.GONE);
    	
    	if (loaded == true)
        {
    		// A pending transform only sets the target. No animation starts; onDraw's at-rest
    		// branch moves the page there on the next frame.
    		if (this.pendingTransform != null)
    		{
    			toTransform.translateX = pendingTransform.translateX;
    			toTransform.translateY = pendingTransform.translateY;
    			toTransform.scale = pendingTransform.scale;
    			pendingTransform = null;
    		} else
    		{
    			// Guided mode lays out the page without a tween, places it directly at the target
    			// and fades it in.
    			if(this.freeNavigation == false){    				
                    //Setup transformation
                    this.displayMask = this.maskEnabled;
    				this.layoutPage(false);
    				
    				pageImage.translateX = toTransform.translateX;
    				pageImage.translateY = toTransform.translateY;
    				pageImage.scale = toTransform.scale;
    				
    				fromTransform.translateX = animTransform.translateX = toTransform.translateX;
    				fromTransform.translateY = animTransform.translateY = toTransform.translateY;
    				fromTransform.scale = animTransform.scale = toTransform.scale;
    				
    				this.startAnimation("Animation Page Changing With Fade In");
    			} else
    			{
    				// Free mode starts the page off-screen on the side it enters from. On a back
    				// change its right edge sits at 0; otherwise its left edge is at screen width
    				// plus the page width. With a 480-wide screen and a 600-wide page at zoom 1,
    				// that start is 1080.
    				Rect boundsScreen = this.getBoundsScreen();
    				
    				pageImage.scale = this.zoomScale;
    				
    				if (this.animationTag == "Animation Back Page Changing")
    				{
    					pageImage.translateX = 0 - (pageImage.width * this.zoomScale);
    				} else
    				{
    					pageImage.translateX = boundsScreen.width() + (pageImage.width * this.zoomScale);
    				}
    				
    				// A page taller than the screen is top-aligned; a shorter one is centred. An
    				// 800-high screen and a 600-high page give 100.
    				if (pageImage.height * this.zoomScale >= boundsScreen.height()){
    					pageImage.translateY = 0;
    				} else{
    					pageImage.translateY = ((float)boundsScreen.height() - (pageImage.height * this.zoomScale)) / (float)2;
    				}
    				
    				fromTransform.translateX = pageImage.translateX;
    				fromTransform.translateY = pageImage.translateY;
    				fromTransform.scale = pageImage.scale;
    				
    				// The target is X 0 at the same Y. constrainTransform then snaps that target
    				// to centred or to the edges for the page size before the slide starts.
    				toTransform.translateX = 0;
    				toTransform.translateY = pageImage.translateY;
    				toTransform.scale = this.zoomScale;
    				
    				constrainTransform(
    						fromTransform.translateX,
    						fromTransform.translateY,
    						fromTransform.scale,
    						0.0f,
    						0.0f,
    						false);
    				this.startAnimation("Animation Change Changing");
    			}
    		}
        }
    	
    	this.pageChangePending = false;
    	
        // Only the first completed load ends loading mode and allows page change events through.
        if (loading) {
        	loading = false;
        	this.readyForPageChange = true;
        }
        
        this.invalidate();
        
		DebugUtils.logHeapUsage(this.getClass());
    }
    
    /**
     * Code -2, an out-of-memory decode, shows a non-cancellable dialog whose button finishes the
     * hosting Activity, so the context must be an Activity. Any other code moves the navigator one
     * step against the direction it last moved; a direction that is neither forward nor backward
     * leaves it where it is.
     */
    @Override
    public final void onPageLoadFailed(int resultCode)
    { 
        if (resultCode == -2) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        	builder.setTitle(LocalizedStrings.getInstance().getString("dialog_error_title"));
        	builder.setMessage(LocalizedStrings.getInstance().getString("error_messages_outofmemory"));
            builder.setCancelable(false);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            ((Activity) getContext()).finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
	    	if (this.comicNavigator.direction == NavigationDirection.BACKWARD)
	    	{
		    	this.comicNavigator.goNext();	    		
	    	}else if(this.comicNavigator.direction == NavigationDirection.FORWARD)
	    	{
	    		this.comicNavigator.goPrevious();    		
	    	}    	
        }
    }

    /**
     * Computes the target transform and masks for the navigator's position. With flipping on and a
     * nextSpread set, it frames one or more consecutive shots. Otherwise it frames the current
     * scene plus as many following or preceding scenes as fit, or, when the scene alone is too
     * big, fits it and adds hotspot flashes. With animate, it tweens from the page's on-screen
     * position.
     */
    public final void layoutPage(boolean animate)
    {
    	//Get desired page transformation
    	
    	float scale = this.zoomScale;
    		
    	if (this.comicNavigator.flipping == true && this.comicNavigator.nextSpread != null)
    	{    		
    		//In this case, we aim to fit in the maximum number of consecutive shots
    		//at the better possible scale
    		
    		//Compute base region
    		Rect baseRect = ScreenGeometry.toRegionRect(
    				comicNavigator.nextSpread,
    				comicNavigator.currentSpread,
    				comicNavigator.currentPage,
    				scale);
    		
    		unionRect = new Rect(baseRect);
    		
    		//Try to add additional shots consecutively.
    		this.comicNavigator.previousSpread = this.comicNavigator.nextSpread;    		
    		// Expansion is tried only when the starting shot fits the screen at the current zoom.
    		// The check compares sizes, not positions.
    		if ((baseRect.width() <= this.getBoundsScreen().width()) && ((baseRect.height() <= this.getBoundsScreen().height())))
            {
    			boolean expand = true;
	    		while (expand == true)
	    		{
	    			//Get next/previous shot if one exists
	    			Shot candidate = this.comicNavigator.currentSpread.nextShot(this.comicNavigator.previousSpread.shotId);
	    			Shot candidate2 = this.comicNavigator.currentSpread.previousShot(this.comicNavigator.previousSpread.shotId);
	    			// Only the neighbour in the navigation direction is considered. Any direction
	    			// other than forward or backward ends the loop at once.
	    			if ((candidate != null && this.comicNavigator.direction == NavigationDirection.FORWARD) ||
	    				(candidate2 != null && this.comicNavigator.direction == NavigationDirection.BACKWARD))
	    			{    				
	    				new Shot();
						candidate = this.comicNavigator.direction == NavigationDirection.FORWARD ?
								candidate : candidate2;
												
						//Compute the current expand region
						Rect newRect = ScreenGeometry.toRegionRect(candidate,
								comicNavigator.currentSpread,
								comicNavigator.currentPage,
								scale);
												
						//Save old union rect
						Rect oldRect = new Rect(unionRect);
						
						//Compute the new expand region
						unionRect.union(newRect);
						
						//Expand is good if the following conditions are met
				    	if ((unionRect.width() <= this.getBoundsScreen().width()) && ((unionRect.height() <= this.getBoundsScreen().height())))
				    	{
				    		unionRect = new Rect(unionRect);
				    		this.comicNavigator.previousSpread = candidate;
				    	}else{
				    		//The expand failed, stop here.
				    		unionRect = new Rect(oldRect);
				    		expand = false;
				    	}
	    			}else
	    			{
						//End of candidates, stop here.
	    				expand = false;
	    			}
	    		}
            }
    		else
    		{
	    		//Trying slightly reduced scale
	    		scale = ScreenGeometry.computeScale(
	    				comicNavigator.nextSpread,
	    				comicNavigator.currentSpread,
	    				comicNavigator.currentPage,
	    				this.getBoundsScreen(),
	    				this.zoomScale);    		
	    		baseRect = ScreenGeometry.toRegionRect(
	    				comicNavigator.nextSpread,
	    				comicNavigator.currentSpread,
	    				comicNavigator.currentPage,
	    				scale);
	    		
	    		unionRect = new Rect(baseRect);
    		}
    	}else{
        	//In this case, we aim to have an overview of the entire spread
    		//at the smallest possible scale (fit in screen) that will not exceed
    		//predetermined threshold. Shots will be presented as movable hotspots when required.
    		
    		//Compute base region
    		Rect baseRect = ScreenGeometry.toScreenRect(
    				comicNavigator.currentSpread,
    				comicNavigator.currentPage,
    				scale);
    		
    		pageRect = new Rect(baseRect);
    		
    		//Try to add additional scenes consecutively.
    		this.comicNavigator.focusSpread = this.comicNavigator.currentSpread;
    		// Each guided layout starts without flipping and without flashes; the oversized-scene
    		// branch below may turn both on again.
    		this.comicNavigator.flipping = false;
        	this.hotspotFlashes.clear();
    		if ((baseRect.width() <= this.getBoundsScreen().width()) && ((baseRect.height() <= this.getBoundsScreen().height())))
            {
    			boolean expand = true;
	    		while (expand == true)
	    		{
	    			//Get next/previous scene if one exists
	    			Scene candidate = this.comicNavigator.currentPage.nextScene(this.comicNavigator.focusSpread.sceneId);
	    			Scene candidate2 = this.comicNavigator.currentPage.previousScene(this.comicNavigator.focusSpread.sceneId);
	    			if ((candidate != null && this.comicNavigator.direction == NavigationDirection.FORWARD) ||
	    				(candidate2 != null && this.comicNavigator.direction == NavigationDirection.BACKWARD))
	    			{
	    				new Scene();
						candidate = this.comicNavigator.direction == NavigationDirection.FORWARD ?
								candidate : candidate2;
												
						//Compute the current expand region
						Rect newRect = ScreenGeometry.toScreenRect(
								candidate,
								comicNavigator.currentPage,
								scale);
						
						//Save old union rect
						Rect oldRect = new Rect(this.pageRect);
						
						//Compute the new expand region
						this.pageRect.union(newRect);
						
						//Expand is good if the following conditions are met
				    	if ((pageRect.width() <= this.getBoundsScreen().width()) && ((pageRect.height() <= this.getBoundsScreen().height())))				    	
				    	{
				    		this.pageRect = new Rect(pageRect);
				    		this.comicNavigator.focusSpread = candidate;
				    	}
				    	else
				    	{
				    		//The expand failed, stop here.
				    		this.pageRect = new Rect(oldRect);
				    		expand = false;
				    	}
	    			}
	    			else
	    			{
						//End of candidates, stop here.
	    				expand = false;
	    			}
	    		}
            }

    		//The scene does not fit on screen at the current zoom
    		else
    		{
    			//Fit the scene to the screen, then add movable
    			//flashing areas for shots when the scene is zoomed out too far
    			Scene currentSpread = comicNavigator.currentSpread;
    			Page2 currentPage = comicNavigator.currentPage;				
    			Rect boundsScreen = this.getBoundsScreen();
    			float pinchScale = this.zoomScale;
    			Rect bounds = ScreenGeometry.toScreenRect(
    					currentSpread,
    					currentPage,
    					1);
    			// The scene is measured at scale 1 and fitted to the screen, with the user's zoom
    			// passed in as well.
    			scale = ScreenGeometry.fitScale(bounds, boundsScreen, pinchScale);
    			
    			pageRect = ScreenGeometry.toScreenRect(
    					comicNavigator.currentSpread,
    					comicNavigator.currentPage,
    					scale);
        		
    			// Flashes are added only when the fit scale is below three quarters of the zoom.
    			// With zoomScale 1, a fit scale of 0.6 qualifies and 0.8 does not.
    			if (scale < this.zoomScale - ((this.zoomScale * 1) / 4))
    			{
    				//Determine flashing rects
    				Rect rect = new Rect(0, 0, (int)pageImage.width, (int)pageImage.height);
    				Point offset2 = ScreenGeometry.computeOffset(
    						this.pageRect,
    						this.getBoundsScreen(),
    						rect,
    						scale);
    				
    				for (Shot shot : this.comicNavigator.currentSpread.shots)
    				{
    					Rect newRect = ScreenGeometry.toRegionRect(
    							shot,
    							comicNavigator.currentSpread,
    							comicNavigator.currentPage,
    							scale);
						
						// Shifting by the same offset the page will get puts each flash rectangle
						// in screen coordinates.
						newRect.left -= offset2.x;
						newRect.top -= offset2.y;
						newRect.right -= offset2.x;
						newRect.bottom -= offset2.y;

						Rect newRect2 = ScreenGeometry.toRegionRect(
								shot,
								comicNavigator.currentSpread,
								comicNavigator.currentPage,
								1);
						
						newRect2.left -= offset2.x;
						newRect2.top -= offset2.y;
						newRect2.right -= offset2.x;
						newRect2.bottom -= offset2.y;
						
	    				double maxScale = ScreenGeometry.computeScale(
	    						shot,
	    						comicNavigator.currentSpread,
	    						comicNavigator.currentPage,
	    						this.getBoundsScreen(),
	    						this.zoomScale);    	
    					// A shot whose bounds are exactly left 0, top 0, right 1, bottom 1 gets no
    					// flash. Other shots get one only if they could be shown more than 0.25
    					// larger than the fit scale.
    					if (
    							(shot.bounds.left != 0 || shot.bounds.top !=0 || shot.bounds.right !=1 || shot.bounds.bottom != 1) &&
    							(maxScale - scale > 0.25))
    					{
		    				// Setting flipping here, while nextSpread is null, is the state onDraw
		    				// needs to draw the flashes.
		    				comicNavigator.flipping = true;
	                    	this.hotspotFlashes.add(new HotspotFlash(newRect));    	    								    						
    					}	    				
    				}
    			}
    		}
    	}
    		
    	//Scale to final rect
    	Point offset;
    	if (this.comicNavigator.flipping == true && this.comicNavigator.nextSpread != null)
    	{    	
    		Rect rect = new Rect(0, 0, (int)pageImage.width, (int)pageImage.height);
    		
    		Rect r = unionRect;
    		Rect pof = cachedPageRect;
    		Rect s = getBoundsScreen();
    		double z2 = scale;
    		float z1 = cachedZoom;
    		//Tweak union rect:
    		//Ensure the offset correspond to the union rect center only if the result is not out
    		//of page bounds.
    		int dx = r.left - ((s.width() - r.width()) / 2);
    		int dy = r.top - ((s.height() - r.height()) / 2);
    		
    		// Rescales the last guided window to the new scale. A left of 100 at cachedZoom 0.5
    		// becomes 200 at scale 1.
    		Rect bounds = new Rect(
    				(int)((double)(pof.left / z1) * z2),
    				(int)((double)(pof.top / z1) * z2),
    				(int)((double)(pof.right / z1) * z2),
    				(int)((double)(pof.bottom / z1) * z2));
    		
    		//Setup x coordinates
    		if (bounds.width() < s.width())
    		{
    			dx = bounds.left - ((s.width() - bounds.width()) / 2);
    		} else
    		{
        		if ((dx < bounds.left) && (dx + s.width() < bounds.left + bounds.width()))
        		{
        			dx = bounds.left;
        		}
        		
        		if ((dx > bounds.left) && (dx + s.width() > bounds.left + bounds.width()))
        		{
        			dx = bounds.left + bounds.width() - s.width();
        		}
    		}
    		
    		if (dx < 0)
    		{
    			dx = bounds.left;
    		}
    		
    		// Keeps the view inside the scaled page. A page 1000 wide at 0.8 is 800 wide, so on a
    		// 480-wide screen dx is capped at 320.
    		if (dx + s.width() > rect.width() * z2)
    		{
    			dx = (int)(rect.width() * z2 - s.width());
    		}
    		
    		//Setup y coordinates
    		if (bounds.height() < s.height())
    		{
    			dy = bounds.top - ((s.height() - bounds.height()) / 2);
    		} else
    		{
        		if ((dy < bounds.top) && (dy + s.height() < bounds.top + bounds.height()))
        		{
        			dy = bounds.top;
        		}
        		
        		if ((dy > bounds.top) && (dy + s.height() > bounds.top + bounds.height()))
        		{
        			dy = bounds.top + bounds.height() - s.height();
        		}
    		}
    		
    		if (dy < 0)
    		{
    			dy = bounds.top;
    		}
    		
    		if (dy + s.height() > rect.height() * z2)
    		{
    			dy = (int)(rect.height() * z2 - s.height());
    		}        	
    		    		
    		offset = new Point(dx, dy);
           	scrolledUnionRect = new Rect(unionRect);
           	scrolledUnionRect.left -= offset.x;
        	scrolledUnionRect.top -= offset.y;
        	scrolledUnionRect.right -= offset.x;
        	scrolledUnionRect.bottom -= offset.y;
        	
        	// The masks frame the whole current scene, not just the shot union, so the rest of the
        	// scene stays unmasked while shots are stepped through.
        	viewportRect = ScreenGeometry.toScreenRect(comicNavigator.currentSpread, comicNavigator.currentPage, scale);
        	
    		viewportRect.left -= offset.x;
    		viewportRect.top -= offset.y;
    		viewportRect.right -= offset.x;
    		viewportRect.bottom -= offset.y;
    		
        	//Set target mask rects
        	this.updateMaskRects(viewportRect);    		
    	}else{
    		Rect rect = new Rect(0, 0, (int)pageImage.width, (int)pageImage.height);
    		offset = ScreenGeometry.computeOffset(
    				this.pageRect,
    				this.getBoundsScreen(),
    				rect,
    				scale);
    		
    		//Set page rect (window on page in screen coordinates, used for next layout)   			
    		this.cachedPageRect = new Rect(this.pageRect);    		
    		
    		//Set target mask rects    		
        	viewportRect = new Rect(this.pageRect);
    		viewportRect.left -= offset.x;
    		viewportRect.top -= offset.y;
    		viewportRect.right -= offset.x;
    		viewportRect.bottom -= offset.y;
    		
    		this.updateMaskRects(viewportRect);    		
        	this.cachedZoom = scale;
    	}
    	
    	//Transform page
    	this.toTransform.translateX = -offset.x;
    	this.toTransform.translateY = -offset.y;
    	this.toTransform.scale = scale;
    	
    	if (animate == true)
    	{
    	    // The tween starts from the page's on-screen values, so a layout requested
    	    // mid-animation continues smoothly from where the page is.
    	    this.fromTransform.translateX = pageImage.translateX;
    	    this.fromTransform.translateY = pageImage.translateY;
    	    this.fromTransform.scale = pageImage.scale;

        	//Tween to page rect (actually, we tween to the computed transform)
    		this.transitionType = BDTransitionEasing.AFAveEasingInOutQuad;
			this.startAnimation("Animation Moving");
    	}
    	else
    	{
    		for(HotspotFlash hotspotFlash : this.hotspotFlashes){
    			hotspotFlash.stop();
    		}
    	}
    }
    
    /**
     * Saves the current masks as the tween start and sets the targets to frame r: top and bottom
     * span the full width above and below it, and left and right fill the band between. On a 480
     * by 800 screen, r = (40,100,440,700) gives top (0,0,480,100), bottom (0,700,480,800), left
     * (0,100,40,700) and right (440,100,480,700).
     */
    private void updateMaskRects(Rect r)
    {
		prevTopMask = new Rect(topMask);
		prevBottomMask = new Rect(bottomMask);
		prevLeftMask = new Rect(leftMask);
		prevRightMask = new Rect(rightMask);
		
		Rect boundsScreen = this.getBoundsScreen();
    	targetTopMask.left = 0;
    	targetTopMask.top = 0;
    	targetTopMask.right = boundsScreen.width();
    	targetTopMask.bottom = r.top; 
    	
    	targetBottomMask.left = 0;
    	targetBottomMask.top = r.bottom;
    	targetBottomMask.right = boundsScreen.width();
    	targetBottomMask.bottom = boundsScreen.height();
    	
    	targetLeftMask.left = 0;
    	targetLeftMask.top = r.top;
    	targetLeftMask.right = r.left;
    	targetLeftMask.bottom = r.bottom;
    	
    	targetRightMask.left = r.right;
    	targetRightMask.top = r.top;
    	targetRightMask.right = boundsScreen.width();
    	targetRightMask.bottom = r.bottom;
  				
    	// The current masks are also set to copies of the targets; during an animation, onDraw
    	// recomputes their edges from prev toward target on every frame.
    	topMask = new Rect(targetTopMask);
    	bottomMask = new Rect(targetBottomMask);
        leftMask = new Rect(targetLeftMask);
        rightMask = new Rect(targetRightMask);
    }
    
	/**
	 * Built from the view's position in its parent, as a new Rect on each call, so callers may
	 * change it freely.
	 */
	public Rect getBoundsScreen()
	{
	    return new Rect(getLeft(), getTop(), getRight(), getBottom());
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		
		if (this.trackballEnabled)
		{
		    switch (keyCode)
		    {
		    // D-pad left steps forward and right steps back. The key is always passed on to super
		    // as well.
		    case KeyEvent.KEYCODE_DPAD_LEFT:
		    	this.comicNavigator.stepForward();
		    	break;
		
		    case KeyEvent.KEYCODE_DPAD_RIGHT:
		    	this.comicNavigator.stepBack();
		        break;
		    }
		}
		
	    return super.onKeyDown(keyCode, event);
    }
	
    /**
     * Every event goes to both gesture detectors first. Paging and snap-back checks follow only on
     * ACTION_UP while idle, and the method always returns true, so this view consumes every touch
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && multiTouchHelper != null)
    	{
    	        multiTouchHelper.onTouchEvent(event);
    	}    	
    	
        gestureDetector.onTouchEvent(event);

        if (this.isIdle() == true)
        {
        	// Paging checks
			if(event.getAction() == MotionEvent.ACTION_UP){
				
	        	if(freeNavigation == true){
	        		// Releasing a fling or scroll while an arrow is showing turns the page. The
	        		// left arrow goes to the next page and the right arrow to the previous one.
	        		if(gestureHandler.gestureState == GestureHandler.GestureState.FLING || gestureHandler.gestureState == GestureHandler.GestureState.SCROLL){
	        			if(this.showLeftArrow == true){
	        				this.comicNavigator.goNext();
	        			}else if(this.showRightArrow == true){
	        				this.comicNavigator.goPrevious();
	        			}
	        		}
	        		
		        	showLeftArrow = false;
		        	showRightArrow = false;
		        	this.invalidate();
	        	}
				
				
	        	// If the finger leaves the page out of bounds, the target is snapped back into
	        	// range and a plain animation plays from the released position.
	        	if (freeNavigation == true && (animating == false) && (this.constrainTransform(toTransform.translateX,
						toTransform.translateY,
	        			toTransform.scale,
						0.0f,
	        			0.0f,
	        			false) == true))
	        	{
    				this.startAnimation("Animation Other");
	        		this.invalidate();
	        	}
			}
        }

        return true;
    }

	/**
	 * Before the first page loads, navigation events are ignored. After that, a move within the
	 * same page in guided mode tweens to the new layout. A real page change starts an exit
	 * animation, and the next page is loaded when that animation ends.
	 */
	@Override
	public final void onPageChanged(PageChangeEvent event) {
		if(this.readyForPageChange){
	    	if(freeNavigation == false){
    			endAnimation(true);
	    		// A navigator that is not ready is treated as a move within the loaded page: the
	    		// layout tweens from the page's current on-screen position and no load follows.
	    		if(comicNavigator.ready == false){
	    			this.layoutPage(true);
	    			this.invalidate();
	    			return;
	    		}
	    	}

	    	int eventType = event.state;
					
	    	endAnimation(true);
	    				        		
	    	if(this.freeNavigation == true){
	    		// In free mode, the zoom the user ended on is kept for the next page. A forward
	    		// change slides the page fully off to the left: at scale 1.5, a 600-wide page gets
	    		// target -920. A back change moves it 20 pixels past the right edge.
	    		float scale = toTransform.scale;
	    		Rect boundsScreen = this.getBoundsScreen();
	    		
	    		this.zoomScale = scale;
	    		
	    		// Compute paging keyframe-scroll positions
	    		if (eventType == PageNavigator.NavigationDirection.BACKWARD)
	    		{
	    			this.toTransform.translateX = boundsScreen.width() + 20;
	    			this.startAnimation("Animation Back Page Changing");
	    		} else
	    		{
	    			this.toTransform.translateX = -((scale * pageImage.width) + 20);
		    		this.startAnimation("Animation Forward Page Changing");

	    		}
	    	}else{
	    		// Masks are hidden during the fade out; onPageLoadFinished restores them from
	    		// maskEnabled.
	    		displayMask = false;
	    		this.startAnimation("Animation Page Changing With Fade Out");
	    	}	    	
	    	
	    	this.invalidate();			
		}		
	}
	
    /**
     * A mutable pan and scale triple. Its fields are copied one by one between instances, so the
     * three transform objects never share state.
     */
    public final class Transform
    {
    	public float translateX;
    	public float translateY;
    	public float scale;
    	
		public Transform(float translateX, float translateY, float scale)
		{
	        this.translateX = translateX;
	        this.translateY = translateY;
	        this.scale = scale;
		}
    }

    /**
     * Holds a bitmap reference; stop drops it.
     */
    public static final class AmbientLoader
    {
    	public Bitmap bitmap;
    	
    	public final void stop()
    	{
    		bitmap = null;
    	}
    }
    
	/**
	 * Page selection callback stored by setOnViewerPageListener.
	 */
	public interface ViewerPageListener {
		public void onPageSelected(String pageId);
	}
}
