/*
 * Drives guided reading through a page. Each reading motion is split into zones, neighbouring
 * zones are merged while their fit zooms stay compatible, and the reader view is animated to each
 * merged rectangle. next, advance and previous move zoneIndex through the zones, use zoneStep to
 * skip zones already merged, and move on to the neighbouring motion when the zones run out. When
 * that motion is on another page, animateToPage zooms out, onAnimationMultipleEnded loads the
 * target page, and currentPageLoaded or isAtIndex split the zones again and position on the first
 * or last zone. All of this state lives in one shared instance, and start or startAt must run
 * before stepping.
 */
package com.ralvavan.dp.reader.motion;

import android.os.Handler;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ReaderView.PageLoadListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.PageAnimator;
import com.ralvavan.dp.reader.engine.navigation.PageIndexListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

final public class ReadingMotionNavigator
implements PageLoadListener, PageIndexListener, AnimationMultipleListener, Cloneable
{
	/**
	 * Shared instance, created lazily by getInstance and dropped by releaseInstance.
	 */
	private static ReadingMotionNavigator instance;
	
	/**
	 * Navigateur de 1 à 3 pages
	 */
	public static final class PagingMode {
		public static final int SINGLE = 1;
		public static final int DOUBLE = 2;
		public static final int TRIPLE = 3;
	}

	public static final class NavigationState {
		public static final int IDLE = 1;
		public static final int MOVING = 2;
		public static final int SETTLED = 3;
	}
	
	public static float minZoom = 0.4f;
	/**
	 * Upper zoom bound. startAt and isAtIndex overwrite it with the container's maximum zoom, and
	 * splitZones passes it to the motion when splitting.
	 */
	public static float maxZoom = 1.0f;
	public static float defaultZoom = 1.0f;
	
	/**
	 * True while a motion is in use; stop does its cleanup only when this is true.
	 */
	public boolean active;
	/**
	 * Current navigation state, one of {@link NavigationState}
	 */
	public int state;
	
	/**
	 * Currently playing
	 */
	public ReadingMotion currentMotion;

	/**
	 * Transition state
	 */
	public boolean samePage;
	/**
	 * If component is animating
	 */
	public boolean animating;

	/**
	 * Container of the page being read. It is replaced whenever a new page is loaded or reached
	 * through the pager.
	 */
	public LayoutContainer container;
	/**
	 * Used as the previous motion to handle same page animations into constant zone
	 */
	public ReadingMotion previousMotion;

	/**
	 * Defines the direction of the last navigation between two motions.
	 */
	public boolean forward;
	/**
	 * Bottom offset applied to each newly reached container before its zones are split, so fit
	 * zooms are computed against the same reduced height.
	 */
	public int bottomOffset;
	/**
	 * Posts the delayed positioning tasks. resetState creates a fresh handler each time it runs.
	 */
	protected Handler handler;
	/**
	 * Private copy of the page model's reading motions, filled by setMotions.
	 */
	private List<ReadingMotion> motions;
	
	private final float fitRatio;
	
	// Smart Zoom
	public ReaderView readerView;
	/**
	 * Index of the first zone of the rectangle on screen. -1 means before the first zone and
	 * zones.size() means past the last zone.
	 */
	public int zoneIndex;
	public ReadingZone startZone;
	public ReadingZone endZone;
	public List<ReadingZone> zones;
	/**
	 * Number of neighbouring zones merged into the current rectangle. It is positive when the
	 * rectangle was built forward and negative when built backward, so adding it to zoneIndex
	 * lands on the far end of the merge.
	 */
	public int zoneStep;
	
	// Motion listener
	public RefreshListener primaryListener;
	/**
	 * Both refresh listeners are refreshed after every zoom and cleared on stop.
	 */
	public RefreshListener secondaryListener;
	
	/**
	 * Used for spread page switches started from currentPageLoaded and isAtIndex. When that
	 * animation ends, it positions on the first or last zone after a short delay.
	 */
	public AnimationMultipleListener animationListener;
	
	/**
	 * Lazily creates the single navigator; every caller shares its state until releaseInstance
	 * drops the reference.
	 */
	public static ReadingMotionNavigator getInstance() {
		if(instance == null) {
			instance = new ReadingMotionNavigator();
		}
		return instance;
	}
	
	private ReadingMotionNavigator() {
		super();
		
		fitRatio = 0.95f;
		state = NavigationState.IDLE;
		
		animationListener = new AnimationMultipleListener()
		{
			
			public void onAnimationMultipleStopped(Object animation) {}
			
			public void onAnimationMultipleStarted(Object animation) {}
			
			public void onAnimationMultipleEnded(Object animation) 
			{
				((PageAnimator) animation).setExternalListener(null);
				
				// When reversed and startAtFirst are both false, zoneIndex is set past the end so
				// previous() lands on the last zone. Otherwise it is set before the start so
				// advance lands on zone 0.
				Runnable theRepetitiveTask = new Runnable() {					
					public void run() {
						
						// Initial zoom position
						if(!reversed && !startAtFirst) 
						{
							zoneIndex = zones.size();
							previous();
						} else {
							zoneIndex = -1;							
							advance(false);
							
							// The rewind flag is single-use and is cleared once the first zone is
							// shown.
							startAtFirst = false;
						}
						
						samePage = false;
						animating = false;
					}
				};

				// Positioning is deferred by 350 through the handler instead of running inside the
				// animation callback.
				handler.postDelayed(theRepetitiveTask, 350);	
			}
			
			public void onAnimationMultipleChanged(Object animation, float[] values) {}
		};
		
		resetState();
	}

	/**
	 * Returns the navigator to idle with empty motion and zone lists. currentMotion is left
	 * untouched, so start keeps whatever motion was current.
	 */
	private void resetState() 
	{		
		active = false;
		state = NavigationState.IDLE;
		
		samePage = false;
		animating = false;
		
		container = null;
		previousMotion = null;
		forward = true;
		
		// Zone Splitter
		zoneIndex = -1;
		zoneStep = 0;
		
		motions = new ArrayList<ReadingMotion>();
		zones = new ArrayList<ReadingZone>();
		
		handler = SafeHandler.getInstance().createHandler();
		
		startZone = new ReadingZone();
		endZone = new ReadingZone();
	}
	
	/**
	 * Acts only when active. The container must be set at that point, because its reading motion
	 * is reset without a null check.
	 */
	public void stop() {
		if(active) 
		{
			state = NavigationState.IDLE;
			
			active = false;
			
			if(primaryListener != null) {
				primaryListener.clear();
			}
			if(secondaryListener != null) {
				secondaryListener.clear();
			}
			
			
			container.resetReadingMotion();
		}
	}
	
	
	private final static float insetLarge = 0.04f;
	private final static float insetSmall = insetLarge/8f;
	/**
	 * Maps each zone from page fractions into boundsRect coordinates (origin plus fraction times
	 * bounds size, shifted by originalSize) and returns the first zone that contains p. An empty
	 * list, or no zone containing p, also gives 0.
	 */
	public static int indexOfZoneAt(List<ReadingZone> zones, Rect boundsRect, Point p, Size originalSize){
		Point pt = p;
		int index = 0;
		for (ReadingZone z : zones) {
			Rect zoneRect = new Rect(
					boundsRect.origin.x + (z .getZone().origin.x *boundsRect.size.width) + originalSize.width,
					boundsRect.origin.y + (z .getZone().origin.y *boundsRect.size.height) + originalSize.height,
					z .getZone().size.width* boundsRect.size.width,
					z .getZone().size.height*boundsRect.size.height);
			if (zoneRect.contains(pt)) {
				return index;
			} 
			
			index++;
		}
		
		return 0;
	}
	
	/**
	 * Prepares reading from motion index of the container's page without animating. zoneIndex -1
	 * makes the first next() show zone 0. index must be a valid position in the page's motion
	 * list.
	 */
	public void startAt(final LayoutContainer container, final int index) {
		// Reset the whole engine
		stop();
		
		resetState();
				
		this.container = container;
		
		ReadingMotionNavigator.maxZoom = (float)this.container.getZoomMax();
		
		setMotions(this.container.getPageModel().getReadingMotions());		
		currentMotion = motions.get(index);
		previousMotion = null;
		active = true;
		
		zones = splitZones(this.container, currentMotion);
		
		// Initial zoom position
		zoneIndex = -1;
		zoneStep = 0;
	}
	
	/**
	 * Performs the same reset as startAt but selects no motion and splits no zones.
	 */
	public void start(final LayoutContainer container) {
		// Reset the whole engine
		stop();
		
		resetState();
				
		this.container = container;
		
		setMotions(this.container.getPageModel().getReadingMotions());
		
		previousMotion = null;
	}
	
	/**
	 * Copies into the existing list, so later changes to the page model's list do not reach the
	 * navigator.
	 */
	private void setMotions(List<ReadingMotion> motions) {
		this.motions.clear();
		this.motions.addAll(motions);
	}

	/**
	 * Advance to the next step in the animation
	 */
	public void next() 
	{	
		// Marks a step in progress; zoomToZone clears the flag once the zoom has been issued.
		animating = true;
		advance(false);
	}

	/**
	 * Steps to the next rectangle. If the last rectangle was built forward, zoneStep first skips
	 * the zones merged into it. For example, with 3 zones, zoneIndex 0 and zoneStep 1, zoneIndex
	 * becomes 1; 1+1 < 3, so zone 2 is built. Past the last zone it moves to the next motion. With
	 * no next motion it stays and waits for the page change. A page change is handed to
	 * animateToPage. Otherwise the zones are split again and the call recurses from -1 onto zone
	 * 0.
	 */
	public void advance(final boolean hadOpposite) 
	{
		state = NavigationState.MOVING;
		
		if(forward) {
			zoneIndex += zoneStep;
		}

		if(zoneIndex+1 >= zones.size() || zoneIndex+1 < 0) 
		{			
			previousMotion = currentMotion;
			
			if(currentMotion != null) {
				currentMotion = currentMotion.getNextReadingMotion();
			}
			
			// Restores the last motion so that later calls still have a valid current motion.
			if(currentMotion == null) 
			{
				currentMotion = previousMotion;
				
				// En attente de passage à la page suivante
				return;
			}
			
			// isSamePage is true when a previous motion exists and the two page IDs differ. That
			// case leaves zone positioning to the page-load callbacks.
			samePage = isSamePage(previousMotion, currentMotion);
			
			if(samePage) {
				zoneIndex = -1;
				zoneStep = 0;
				
				// forward is passed to animateToPage as reverse, so reversed becomes true and
				// currentPageLoaded starts on the first zone.
				forward = true;
				animateCurrent();
				return;
			}
			
			// The motion is on the same page: split its zones and restart before the first one.
			zones = splitZones(container, currentMotion);
			
			zoneIndex = -1;
			zoneStep = 0;
			
			advance(false);
		} 
		else 
		{
			// Builds the rectangle from this zone forward, merging the following zones while
			// canMerge accepts them.
			zoneIndex++;		
			
			ReadingZone zone = buildZoneDirectional(zoneIndex, true, hadOpposite);
			zoomToZone(zone);
		}
	}
	
	/**
	 * Goes back to the first zone of the current reading motion.
	 */
	public void goToFirst()
	{
		if (currentMotion == null)
		{
			return;
		}
		// advance turns -1 into 0 here whether forward is true or false, because zoneStep is 0.
		zoneIndex = -1;
		zoneStep = 0;
		next();
	}

	/**
	 * Mirror of advance. If the last rectangle was built backward, zoneStep is negative, so adding
	 * it moves to the lowest merged zone. For example, zoneIndex 3 with zoneStep -1 gives 2; 2-1
	 * >= 0, so zone 1 is built backward. currentMotion must be non-null.
	 */
	public void previous() 
	{
		state = NavigationState.MOVING;
		
		if(!forward) {
			zoneIndex += zoneStep;
		}

		if(zoneIndex-1 < 0) 
		{			
			previousMotion = currentMotion;
			
			currentMotion = currentMotion.getPreviousReadingMotion();
			if(currentMotion == null) 
			{
				currentMotion = previousMotion;
				
				// En attente de passage à la page précédente
				return;
			}
			
			samePage = isSamePage(previousMotion, currentMotion);
			
			if(samePage) {
				zoneIndex = zones.size();
				zoneStep = 0;
				
				// forward false becomes reverse false, so reversed is false and currentPageLoaded
				// starts on the last zone.
				forward = false;
				animateCurrent();
				return;
			}
			
			// The motion is on the same page: split its zones and start past the last one, so the
			// recursion builds the last rectangle.
			zones = splitZones(container, currentMotion);
			
			zoneIndex = zones.size();
			zoneStep = 0;
			
			previous();
		} 
		else 
		{
			zoneIndex--;		
			
			ReadingZone zone = buildZoneDirectional(zoneIndex, false, false);
			zoomToZone(zone);
		}
	}
	
	/**
	 * Accepts the union when any of three tests passes. For zoomLevel 2 these are: the union's fit
	 * zoom is above 1.9; a, the union and fitZoom are within 5% of one another; or a and the union
	 * are both within ±10% of fitZoom. An accepted merge also sets zoomOverflow when a's fit zoom
	 * exceeds (zoomLevel+0.3)*0.95, which is 2.185 for level 2. This method never clears the flag.
	 */
	private boolean canMerge(Rect union, Rect a, double fitZoom) 
	{
		final double zoomLimit = 0.95f;
		final double mergeZoom = 0.3;
		final double zoomOverflowRatio = 0.95f;
		double aFitZoom = computeFitZoom(a);
		double unionFitZoom = computeFitZoom(union);

		// Authorize merge while the fit zoom of the union stays above the zoom level
		boolean merge1 = unionFitZoom > zoomLevel * zoomLimit; 
		
		//if the fit zoom of the union still fit the fit Zoom, authorise an overflow	
		boolean merge2 =  aFitZoom > fitZoom * zoomOverflowRatio  && fitZoom > aFitZoom * zoomOverflowRatio && unionFitZoom > fitZoom * zoomOverflowRatio && fitZoom > unionFitZoom * zoomOverflowRatio;
 		
		// The fit zoom of the union still close to fitzoom
		double ratio = computeFitZoom(a);
		boolean merge3 = 	ratio > fitZoom * 0.9 && 
							ratio < fitZoom * 1.1 &&
							unionFitZoom > fitZoom * 0.9 && 
							unionFitZoom < fitZoom * 1.1;

		
		if(merge1 || merge2 || merge3) {			
			zoomOverflow = zoomOverflow || aFitZoom > (zoomLevel + mergeZoom)* zoomOverflowRatio;
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Recomputed at the start of each zone build from the starting zone's fit zoom; during that
	 * build, canMerge can only raise it.
	 */
	public boolean zoomOverflow = false;
	/**
	 * Try to merge a and b zone, and extend a to make the union of a and b
	 */
	private boolean mergeZone(Rect a, Rect b, double fitZoom, ReadingZone mergedReadingZone) 
	{
		// The union is built on a copy, so a changes only when the merge is accepted. canMerge
		// receives b as the zone being added.
		Rect union = new Rect(a).union(b);

		if(canMerge(union, b, fitZoom)) 
		{
			// a grows in place, so the caller's zoneRect accumulates every accepted merge.
			a.set(union);
			mergedReadingZone.setZone(a);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Target zoom level
	 */
	public double zoomLevel = 2;

	/**
	 * Grows the zone at index in both directions, trying one previous and one next candidate per
	 * pass; each side stops at its first refused merge. zoneIndex moves to the lowest merged
	 * previous zone, and zoneStep counts merges on both sides. forward is set to true so advance
	 * skips all of them. For example, index 2 merging zones 1 and 3 gives zoneIndex 1 and zoneStep
	 * 2.
	 */
	public ReadingZone buildZoneAt(int index) {
		
		ReadingZone effectiveZone = new ReadingZone();
		effectiveZone.setZone(zones.get(index).getZone());
		
		Rect zoneRect = effectiveZone.getZone();

		double fitZoom = computeFitZoom(zoneRect);
		final double zoomOverflowRatio = 0.95f; 
		// fitZoom stays the fit zoom of the starting zone, so every candidate merge is judged
		// against it.
		zoomOverflow = fitZoom > (zoomLevel + 0.3) * zoomOverflowRatio;
		

		zoneStep = 0;
		forward = true;

		boolean hasNext = true;
		boolean hasPrevious = true;

		int previousIndex = index - 1;
		int nextIndex = index + 1;
		int zonesSize = zones.size();

		while (hasPrevious || hasNext) {

			// Check the previous zone
			if (previousIndex >= 0 && hasPrevious) {
				Rect previousRect = zones.get(previousIndex).getZone();
				hasPrevious = mergeZone(zoneRect, previousRect, fitZoom, effectiveZone);

				if (hasPrevious) {
					zoneIndex = previousIndex;
					zoneStep++;
				}

				previousIndex--;
			} else {
				hasPrevious = false;
			}

			if (nextIndex < zonesSize && hasNext) {
				Rect nextRect = zones.get(nextIndex).getZone();
				hasNext = mergeZone(zoneRect, nextRect, fitZoom, effectiveZone);

				if (hasNext) {
					zoneStep++;
				}

				nextIndex++;
			} else {
				hasNext = false;
			}
		}

		return effectiveZone;
	}
	
	/**
	 * Merges the zones after index, or before it when nextDirection is false, one at a time until
	 * canMerge refuses, adding +1 or -1 to zoneStep for each accepted zone. With hasOpposite on a
	 * forward build, it then also extends backward from index, moving zoneIndex to the lowest
	 * merged zone and increasing zoneStep.
	 */
	public ReadingZone buildZoneDirectional(int index, boolean nextDirection, boolean hasOpposite) 
	{
		ReadingZone effectiveZone = new ReadingZone();
		effectiveZone.setZone(zones.get(index).getZone());
		
		Rect zoneRect = effectiveZone.getZone();

		double fitZoom = computeFitZoom(zoneRect);
		final double zoomOverflowRatio = 0.95f; 
		zoomOverflow = fitZoom > (zoomLevel + 0.3) * zoomOverflowRatio;
		

		zoneStep = 0;
		
		forward = nextDirection;
		boolean hasNext = true;

		int nextIndex = index + (forward ? 1 : -1);
		int zonesSize = zones.size();
		
		int iterator = forward ? 1 : -1;
		
		int limit = forward ? zonesSize : 0;
		// A forward build runs while nextIndex < zones.size(); for a backward build, limit 0
		// selects the nextIndex >= 0 test.
		while (((nextIndex < limit && limit != 0) || (nextIndex >= limit && limit == 0)) && hasNext) 
		{
			Rect nextRect = zones.get(nextIndex).getZone();			
			// zoneRect becomes the candidate union before the test; effectiveZone takes it only
			// once the merge is accepted.
			zoneRect = zoneRect.union(nextRect);
			
			hasNext = canMerge(zoneRect, nextRect, fitZoom);
			if (hasNext) 
			{
				zoneStep += iterator;
				effectiveZone.setZone(zoneRect);
			}			

			nextIndex += iterator;
		}
				
		// The opposite-side extension is done only for forward builds.
		if(hasOpposite && nextDirection) 
		{
			hasNext = true;
			Rect union = effectiveZone.getZone(); 
			
			nextIndex = index - 1;
			while (nextIndex >= 0 && hasNext) 
			{
				Rect nextRect = zones.get(nextIndex).getZone();
				union = union.union(nextRect);
				
				hasNext = canMerge(union, nextRect, fitZoom);
				if(hasNext) 
				{
					zoneIndex = nextIndex;
					zoneStep++;
					
					effectiveZone.setZone(union);
				}
				
				nextIndex--;
			}
		}
		
		return effectiveZone;
	}
	
	/**
	 * Zoom last sent to the reader view, as returned by clampZoom.
	 */
	public double currentZoom = 2;
	
	/**
	 * Largest zoom at which the zone, scaled from page fractions to page size, fits inside the
	 * parent bounds minus the bottom offset. For example, parent 1000x1600 with offset 100 gives a
	 * 1000x1500 target. A 0.5x0.5 zone on an 800x1000 page is 400x500, so hfit is 2.5, vfit is
	 * 3.0, and the result is 2.5.
	 */
	private double computeFitZoom(Rect zone) 
	{
		Size parentBounds = container.getParentBounds().size;
		double targetWidth = parentBounds.width;
		double targetHeight = parentBounds.height - container.getBottomOffset();
		
		Size pageSize = container.getOriginalSize();
		double zoneWidth = pageSize.width * zone.size.width;
		double zoneHeight = pageSize.height * zone.size.height;
		
		double hfit = targetWidth / zoneWidth;
		double vfit = targetHeight / zoneHeight;
		
		// The smaller ratio is the one that keeps both sides inside the target.
		double fitZoom = hfit < vfit ? hfit : vfit;
		
		return fitZoom;
	}
	
	/**
	 * Keeps targetZoom unless the zone would then overflow either side, in which case the fit zoom
	 * is used. With the 400x500 zone above in a 1000x1500 target, zoom 2 gives 800x1000 and is
	 * kept; zoom 3 gives 1200 wide and falls back to 2.5.
	 */
	private double clampZoom(Rect zone, double targetZoom) {
		Size parentBounds = container.getParentBounds().size;
		double targetWidth = parentBounds.width;
		double targetHeight = parentBounds.height - container.getBottomOffset();
		
		Size pageSize = container.getOriginalSize();
		double zoneWidth = pageSize.width * zone.size.width * targetZoom;
		double zoneHeight = pageSize.height * zone.size.height * targetZoom;
				
		if(zoneWidth > targetWidth || zoneHeight > targetHeight) {
			return computeFitZoom(zone);
		}
		
		return targetZoom;
	}
	
	/**
	 * Follows previous links back to the first motion. previousMotion keeps the motion being left,
	 * and isSamePage compares against it. A page change sets startAtFirst so the load callbacks
	 * begin at the first zone. Otherwise the zones are split again and advance shows zone 0.
	 */
	public void rewindToStart() 
	{
		previousMotion = currentMotion;
		ReadingMotion firstMotion = currentMotion;
		
		while (currentMotion != null)
		{
			currentMotion = currentMotion.getPreviousReadingMotion();
			if (currentMotion != null)
			{
				firstMotion = currentMotion;
			}
		}
		currentMotion = firstMotion;
		
		samePage = isSamePage(previousMotion, currentMotion);
		
		zoneIndex = -1;
		zoneStep = 0;
		
		if(samePage) 
		{
			forward = true;
			startAtFirst = true;
			
			animateToPage(false);
			return;
		}
		
		zones = splitZones(container, currentMotion);
		advance(false);
	}
	
	/**
	 * Zooms to an arbitrary rectangle. The rect is copied and inflated so the caller's rect is
	 * left unchanged, the zoom is clamped to fit, the view is animated and the refresh listeners
	 * are notified; unlike zoomToZone, the rect listener is not told. For motion type 730,
	 * zoomLevel is replaced by maxZoom and keeps that value afterwards.
	 */
	public void zoomTo(final Rect targetZone) 
	{
		active = true;
		
		Rect zone = new Rect(targetZone);
		inflate(zone);
			
		animating = false;
		
		if(currentMotion != null && currentMotion.getType().equals("730")) {
			zoomLevel = maxZoom;
		}
		
		currentZoom = clampZoom(zone, zoomLevel);
		if (readerView != null)
		{
			readerView.animateToRect(zone, currentZoom);
		}
		
		notifyListeners();
		
		if (ReaderConfig.debugMode)
		{
			container.setDebugReadingMotion(zone);
		}
	}
	
	/**
	 * True only when previousMotion exists and its page ID differs from currentMotion's;
	 * currentMotion must then be non-null.
	 */
	private static boolean isSamePage(final ReadingMotion previousMotion, final ReadingMotion currentMotion)
	{
		return (null != previousMotion) && !previousMotion.getPageID().equals(currentMotion.getPageID());
	}
	
	/**
	 * Receives every zone rectangle and zoom issued by zoomToZone.
	 */
	public RectZoomListener rectListener;
	/**
	 * Follows the same steps as zoomTo for a reading zone. currentMotion must be set here, and for
	 * the special motion type zoomLevel takes the container's maximum zoom directly.
	 */
	public void zoomToZone(final ReadingZone targetZone) 
	{
		active = true;
		
		Rect zone = new Rect(targetZone.getZone());
		inflate(zone);
			
		animating = false;
		
		if(currentMotion.getType().equals("730"))
		{
			zoomLevel = container.getZoomMax();
		}
		
		currentZoom = clampZoom(zone, zoomLevel);
		if (readerView != null)
		{
			readerView.animateToRect(zone, currentZoom);
		}
		
		
		if(rectListener != null) {
			rectListener.onRectChanged(zone, currentZoom); 
		}
		
		notifyListeners();
		
		if (ReaderConfig.debugMode)
		{
			container.setDebugReadingMotion(zone);
		}
	}
	
	/**
	 * zones splitted on the article itself may be too tight for comfortable reading
	 */
	private static void inflate(Rect zone)
	{		
		// Grows the rect by 0.003 on every side. Rects are page fractions, since computeFitZoom
		// multiplies them by the page size.
		zone.origin.x -= 0.003;
		zone.origin.y -= 0.003;
		zone.size.width += 0.006;
		zone.size.height += 0.006;
	}

	/**
	 * Set by animateToPage and isAtIndex. When it is false and startAtFirst is also false,
	 * positioning starts on the last zone.
	 */
	private boolean reversed;
	/**
	 * Chosen in animateToPage and read when its animation ends, to choose between restoring
	 * navigation and loading an article page.
	 */
	private boolean sameSpread;
		
	/**
	 * Switch to the page of the current motion and handle a listener when animations are ended.
	 */
	private void animateToPage(boolean reverse) 
	{
	    // Both motions must be set. Article indices more than one apart count as a different
	    // spread, and the current spread page is fitted. Otherwise the spread's first page, or its
	    // last when reverse is set, is fitted and the bottom offset animates back to 0.
	    if (readerView != null)
	    {
	        String previousPageID = previousMotion.getPageID();
	        String currentPageID = currentMotion.getPageID();
	        
	        int articleIndexNew = readerView.findArticleIndexForPage(currentPageID);
	        int articleIndexCurrent = readerView.findArticleIndexForPage(previousPageID);
	        
	        int pageIndex = 0;
	        animating = true;
	        if (Math.abs(articleIndexCurrent-articleIndexNew) > 1)
	        {
	        	sameSpread = false;
	        	reversed = reverse;
	        	pageIndex = container.getCurrentPageIndexInSpread();	          
	            
	        } else {
	        	sameSpread = true;
	        	reversed = reverse;
	       	        
	            // Fit the first or last page of the spread
	            Page model = container.getPageModel();
	        	
	            if (model instanceof Spread)
	        	{
	            	int size = ((Spread) model).getPages().size();
	            	pageIndex = reverse? size-1 : 0;
	        	}
	        }
	        
	        Rect fitRect = container.getPageRect(pageIndex);
	        
	        // Pager events are switched off for the duration of the transition.
	        EventWellLayout event = EventWellLayout.getForContext(readerView.getContext()); 
	        event.eventsEnabled = false;
	        
	        readerView.applyOrientation();
	        container.prepareForTransition();

	        // Registering this object sends the end of the zoom-out to onAnimationMultipleEnded.
	        container.getAnimationsManager().setExternalListener(this);
	        
	        container.getAnimationsManager().zoomToRect(fitRect, 1);	        
	        
	        if (sameSpread) {
	        	// Animate the bottom offset back to zero
	        	PageAnimator animationsManager = container.getAnimationsManager();
	        	if (animationsManager.container.getBottomOffset() != 0) {
	        		// A running offset animation is stopped before it restarts from the current
	        		// offset.
	        		if (animationsManager.bottomOffsetAnimation.isAnimationRunning()) {
	        			animationsManager.bottomOffsetAnimation.stopAnimation();
	        		}
	        		animationsManager.bottomOffsetAnimation.startAnimation(animationsManager.container.getBottomOffset(), 0.0f,
	        				animationsManager.container.getBottomOffset(), 0.0f, 750);
	        	}
	        }
	    }
	}
		
	/**
	 * forward is passed on as reverse.
	 */
	private void animateCurrent() {
		animateToPage(this.forward);
	}
	
	/**
	 * Splits the motion into reading zones at the container's original size.
	 */
	public static List<ReadingZone> splitZones(LayoutContainer container, ReadingMotion currentMotion) {
		return currentMotion.splitedReadingZonesOriginalSize(container.getOriginalSize(), maxZoom);
	}
	
	/**
	 * Set by rewindToStart. It makes the next positioning begin at the first zone and is cleared
	 * once that zone is shown.
	 */
	private boolean startAtFirst;
	/**
	 * Called when the awaited page has loaded. After a 300 delay it takes the container, applies
	 * the bottom offset and splits the current motion again. It picks the first zone (when
	 * reversed or rewinding) or the last, then finds the first spread page whose rect intersects
	 * that zone. It then either switches to that spread page, using animationListener to position
	 * later, or positions immediately. zones must be non-empty, since one zone is fetched.
	 */
	@Override
	public void currentPageLoaded(final LayoutContainer container, int articleIndex) 
	{
		// Process the loaded page after a short delay
		Runnable theFirstTask = new Runnable() {			
			public void run() {
		
				
				ReadingMotionNavigator.this.container = container;	
		        ReadingMotionNavigator.this.container.setBottomOffset(bottomOffset);
		        
				// Zone Splitter
				zones = splitZones(ReadingMotionNavigator.this.container, currentMotion);
				
				if(!reversed && !startAtFirst) 
				{
					zoneIndex = zones.size()-1;
				} else {
					zoneIndex = 0;
				}
				
				ReadingZone readingZone = zones.get(zoneIndex);
				
				Spread spread = null;
				int currentPageIndex = 0;
				Page model = container.getPageModel();
				
				if (model instanceof Spread)
				{
					spread = (Spread) model;
					currentPageIndex = container.getCurrentPageIndexInSpread();
				}	
				
				Rect zoneRect = readingZone.getZone();
				if (spread != null)
				{
					// Scans from page 0; the first intersecting page wins.
					for (currentPageIndex = 0; currentPageIndex < spread.getPages().size(); currentPageIndex++)
					{
	
						boolean intersects = zoneRect.isIntersect(container.getPageRect(currentPageIndex)); 
						
						if (intersects)
						{
							break;
						}
					}
				}				
					
				if (currentPageIndex != container.getCurrentPageIndexInSpread()) {
					// Switch to the spread page holding the zone
					container.goToPageInSpread(currentPageIndex, animationListener, true);
				} else {
				
					// Initial zoom position
					if(!reversed && !startAtFirst)
					{
						// Set past the end so previous() builds the last rectangle.
						zoneIndex = zones.size();
						previous();
					} else {
						zoneIndex = -1;							
						advance(false);
						startAtFirst = false;
					}
					
					samePage = false;
					animating = false;
				}
				
				
				if (readerView != null)
				{
					// Document actions are applied after each load, whichever branch ran.
					readerView.applyDocumentActions();
				}
			}
		};

		handler.postDelayed(theFirstTask, 300);
	}
	
	
	/**
	 * Pager callback after a page index change. It unregisters itself, so it fires once per
	 * registration. It works like currentPageLoaded but runs immediately, also refreshes maxZoom,
	 * and uses forward to choose the first or last zone.
	 */
	@Override
	public void isAtIndex(Pager pager, int index, GestureListener gestureListener) {
		pager.removePageIndexListener(this);
		
		container = pager.getCurrentLayoutPager().getLayoutContainer();
		
		ReadingMotionNavigator.maxZoom = (float)container.getZoomMax();
		
        container.setBottomOffset(bottomOffset);
        
        zones = splitZones(container, currentMotion);
		
		if(!forward && !startAtFirst) 
		{
			zoneIndex = zones.size()-1;
		} else {
			zoneIndex = 0;
		}
		
		ReadingZone readingZone = zones.get(zoneIndex);
		
		Spread spread = null;
		int currentPageIndex = 0;
		Page model = container.getPageModel();
		
		if (model instanceof Spread)
		{
			spread = (Spread) model;
			currentPageIndex = container.getCurrentPageIndexInSpread();
		}	
		
		Rect zoneRect = readingZone.getZone();
		if (spread != null)
		{
			for (currentPageIndex = 0; currentPageIndex < spread.getPages().size(); currentPageIndex++)
			{

				boolean intersects = zoneRect.isIntersect(container.getPageRect(currentPageIndex)); 
				
				if (intersects)
				{
					break;
				}
			}
		}				
			
		if (currentPageIndex != container.getCurrentPageIndexInSpread()) {
			// Switch to the spread page holding the zone
			reversed = forward;
			// reversed was just set to forward, so animationListener's later check starts a
			// forward navigation on the first zone and a backward one on the last.
			container.goToPageInSpread(currentPageIndex, animationListener, true);
		} else {
		
			// Initial zoom position
			if(forward)
			{
				zoneIndex = -1;							
				advance(false);
			} else {
				zoneIndex = zones.size();
				previous();
			}
			
			samePage = false;
			animating = false;
		}
	}
	
	
	/**
	 * Lists the zones split at a fixed 600x800 page size and scale 1, numbered from 1, rather than
	 * the zones in use.
	 */
	@Override
	public String toString() {
		String toString = "Reading Motion is NULL.";
		
		if(currentMotion != null) 
		{
			toString = "Reading Motion => \n";
			
			Size pageSizePts = new Size(600, 800);
			float scale = 1f;
			List<ReadingZone> rects = currentMotion.split200pxReadingZones(scale, pageSizePts);
			for(int i=0;i<rects.size();i++) {
				ReadingZone rect = rects.get(i);
				toString += "Splited Zone " + (i+1) + " : " + rect.getZone().toString() + "\n";
			}
		}
		
		return toString;
	}
	
	private void notifyListeners() 
	{
		if (primaryListener != null) {
			primaryListener.refresh();
		}
		if (secondaryListener != null) {
			secondaryListener.refresh();
		}
	}

	@Override
	public void onAnimationMultipleStarted(Object animation) 
	{
	}

	@Override
	public void onAnimationMultipleChanged(Object animation, float[] values)
	{
	}

	/**
	 * Runs when the zoom-out started by animateToPage ends, then unhooks itself. For the same
	 * spread, it waits for the motion's page to load and restores navigation there. Otherwise it
	 * opens the motion's article page at card 0 when reversed, or at the last card otherwise; the
	 * registered load listener then leads to currentPageLoaded.
	 */
	@Override
	public void onAnimationMultipleEnded(Object animation) 
	{
		 if (readerView != null) {
		 
	        if (sameSpread) 
	        {
	        	((PageAnimator)animation).setExternalListener(null);
	        	readerView.addPageLoadListener(currentMotion.getPageID(), this);	    
	            readerView.restoreNavigation(this, currentMotion.getPageID());
	        } else {
	        	((PageAnimator)animation).setExternalListener(null);
	            String pageID = currentMotion.getPageID();
	            int articleIndex = readerView.findArticleIndexForPage(pageID);
	            
	            Article article = readerView.getAVEDocument().getArticles().get(articleIndex);
	        	Page model = article.getCurrentPage(readerView.getContext());
	        	
	        	if (model != null)
	        	{	        	
	                int cardIndex = 0;
	                
	                if (model instanceof Spread)
	                {
	                	Spread spread = (Spread) model;
	                	cardIndex = reversed ? 0 : spread.getPages().size()-1; 
	                }
	             	        
		            readerView.addPageLoadListener(pageID, this);
	                EventWellLayout event = EventWellLayout.getForContext(readerView.getContext());             
	                // Stop pager events for nice transition
	                event.eventsEnabled = false;
		            
	                readerView.applyOrientation();
	                container.prepareForTransition();
	                readerView.goToArticlePage(articleIndex, 0, cardIndex, true);
	        	}         	
	        } 
		 }
	}

	@Override
	public void onAnimationMultipleStopped(Object animation) {
	}
	
	/**
	 * The next getInstance call builds a fresh navigator.
	 */
	public static void releaseInstance() {
		instance = null;
	}
	
	/**
	 * Copies fields shallowly, then clones the two motions and the two zones and copies both lists
	 * into new ArrayLists whose elements are shared with this navigator. The container, handler
	 * and listeners stay shared.
	 */
	@Override
	public Object clone(){
		ReadingMotionNavigator rmn = null;
		try {
			rmn = (ReadingMotionNavigator)super.clone();
		}
		catch (CloneNotSupportedException cloneNotSupportedException) {
			cloneNotSupportedException.printStackTrace(System.err);
		}
		if (currentMotion!=null) {
			rmn.currentMotion = (ReadingMotion)currentMotion.clone();
		}
		if (previousMotion!=null) {
			rmn.previousMotion = (ReadingMotion)previousMotion.clone();
		}
		if (startZone!=null) {
			rmn.startZone = (ReadingZone)startZone.clone();
		}
		if (endZone!=null) {
			rmn.endZone = (ReadingZone)endZone.clone();
		}
		if (this.motions!=null) {
			rmn.motions = new ArrayList<ReadingMotion>(this.motions);
		}
		if (zones!=null) {
			rmn.zones = new ArrayList<ReadingZone>(zones);
		}
		return rmn;
	}
}
