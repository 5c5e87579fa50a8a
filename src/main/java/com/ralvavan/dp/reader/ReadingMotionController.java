/*
 * Links the reader view's reading-motion navigator to two bars: a detector bar offered when a
 * backward motion event arrives, and a guided navigation bar that steps and zooms through zones of
 * a reading motion. The constructor registers this object as listener on the view and both bar
 * hosts, then takes the view's navigator and later writes its public fields (zoneIndex, zoneStep,
 * zoomLevel, zones, state) directly before calling its movement methods. onMotionEvent stores the
 * latest event, which later detector-driven moves read. refresh recomputes the nav bar buttons
 * from navigator state and dispatches motion changes to ReadingMotionListener instances.
 */
package com.ralvavan.dp.reader;

import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.motion.MotionEvent2;
import com.ralvavan.dp.reader.motion.MotionListener;
import com.ralvavan.dp.reader.motion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.motion.RefreshListener;
import com.ralvavan.dp.reader.reflow.ReflowReaderController;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Debug;

public final class ReadingMotionController implements MotionListener, RefreshListener, RMDetectorBar.OnRMDetectorBarListener, RMNavigationBar.RMNavigationBarListener {
    private ReaderView readerView;
    private ReflowReaderController reflowController;
    private ReadingMotionNavigator navigator;
    private NavBarHost navBarHost;
    private DetectorBarHost detectorBarHost;

    DispatchEvent<ReadingMotionListener> motionEvent = new DispatchEvent<ReadingMotionListener>(ReadingMotionListener.class) {
        @Override
        public final void dispatch(ReadingMotionListener object) {
            // refresh() performs this event only when the navigator's motion differs by reference
            // from the last one dispatched, and records it first, so every listener sees it.
            object.onReadingMotionChanged(currentMotion);
        }
    };

    /**
     * Latest event from the reader view; null after construction and after onMotionReset, in which
     * case moveToRMPosition and showCurrentEvent do nothing and getCurrentReadingMotion returns
     * null.
     */
    MotionEvent2 currentEvent;
    /**
     * Last motion dispatched to listeners, compared by reference in refresh.
     */
    private ReadingMotion currentMotion;
    /**
     * When false, events never show the detector bar, and refresh, moveToRMPosition and
     * showCurrentEvent never show the nav bar.
     */
    boolean guidedNavEnabled;

    public ReadingMotionController(ReaderView readerView, DetectorBarHost detectorBarHost, NavBarHost navBarHost) {
        this.readerView = readerView;
        // All three arguments are dereferenced here and below, so none may be null.
        this.readerView.setOnReadingMotionDetectorListener(this);
        this.readerView.setOnReadingMotionNavigationListener(this);
        this.detectorBarHost = detectorBarHost;
        this.detectorBarHost.setDetectorBarListener(this);
        this.navBarHost = navBarHost;
        this.navBarHost.setNavigationBarListener(this);

        navigator = readerView.getReadingMotionNavigator();
        // Passed to each event container through setBottomOffset in moveToRMPosition and
        // showCurrentEvent before the navigator starts on it.
        navigator.bottomOffset = 55;

        currentEvent = null;

        // The reflow controller comes later through setReflowController; until then none is set.
        this.readerView.setOnReadingMotionNavigationListenerReflow(reflowController);

        guidedNavEnabled = true;
    }

    @Override
    public void onMotionReset() {
        // Clearing the event makes later detector-driven moves no-ops until a new event arrives.
        currentEvent = null;

        detectorBarHost.showDetectorGuidedNavBar(false);
    }

    @Override
    public void onMotionEvent(MotionEvent2 event) {
        // Stored for every event, forward or not, so detector actions always use the latest one.
        currentEvent = event;

        // Only backward events with the detector setting activated can show the detector bar;
        // forward events are just recorded.
        if (!event.forward && readerView.getAVEDocument().getReaderSettings().isRMDetectorActivated()) {
            boolean blank = event.motion.getType().equals("730");

            if (!guidedNavEnabled || blank) {
                return;
            }

            detectorBarHost.showDetectorGuidedNavBar(true);
        }
    }

    @Override
    public void goToInitialRM() {
        boolean move = false;

        // Runs only when the navigator has a container, a current motion and at least one zone.
        if (!(navigator.container == null || navigator.currentMotion == null || navigator.zones.isEmpty())) {
            navigator.active = true;
            navigator.zoneStep = 0;
            // zoneStep is reset and zoneIndex lowered by one before next(), so next() starts one
            // zone before the current index; e.g. zoneIndex 3 becomes 2 before the call.
            navigator.zoneIndex--;
            navigator.next();
            move = true;
        }

        if (move) {
            navBarHost.showGuidedNavBar(true);
        }
    }

    @Override
    public void goToPreviousRM(Object caller) {
        // Presses are ignored while the current container animates; the caller is matched by
        // reference against the two bar views.
        if (!this.readerView.getCurrentLayoutContainer().getAnimationsManager().isAnimating()) {
            if (caller == detectorBarHost.getRMDetectorBar()) {
                // moveToRMPosition sends any direction other than 0, TRIPLE and SINGLE to
                // advance(true).
                moveToRMPosition(true, ReadingMotionNavigator.PagingMode.DOUBLE);
            } else if (caller == navBarHost.getRMNavigationBar() && navigator.active && !navigator.animating) {
                // The flag is set before previous(), so the check above refuses further previous
                // and next presses from the nav bar while it stays set.
                this.navigator.animating = true;
                this.navigator.previous();
            }
        }
    }

    @Override
    public void goToNextRM(Object caller) {
        if (!this.readerView.getCurrentLayoutContainer().getAnimationsManager().isAnimating()) {
            if (caller == detectorBarHost.getRMDetectorBar()) {
                // SINGLE makes moveToRMPosition call advance(false).
                moveToRMPosition(true, ReadingMotionNavigator.PagingMode.SINGLE);
            } else if (caller == navBarHost.getRMNavigationBar() && navigator.active && !navigator.animating) {
                navigator.next();
            }
        }
    }

    @Override
    public void goToFirstRM(Object caller) {
        if (!this.readerView.getCurrentLayoutContainer().getAnimationsManager().isAnimating()) {
            // From the nav bar this only acts while navigation is active; from the detector bar it
            // restarts the navigator at the stored event's index, so currentEvent must be set.
            if (caller == navBarHost.getRMNavigationBar()) {
                if (navigator.active) {
                    navigator.goToFirst();
                }
            } else if (caller == detectorBarHost.getRMDetectorBar()) {
                navBarHost.showGuidedNavBar(true);
                this.navigator.startAt(this.readerView.getCurrentLayoutContainer(), this.currentEvent.index);
                this.navigator.goToFirst();
            }
        }
    }

    @Override
    public void onDecreaseZoom() {
        if (navigator.active) {
            if (navigator.readerView == null || !navigator.readerView.isAnimating()) {
                // New level is currentZoom minus one minZoom step; e.g. zoomLevel 3, minZoom 0.5,
                // defaultZoom 1 passes (2.5 > 1), and with currentZoom 2.8 the level becomes 2.3
                // before the zone is rebuilt and zoomed to.
                if (navigator.zoomLevel - navigator.minZoom > navigator.defaultZoom) {
                    navigator.zoomLevel = navigator.currentZoom - navigator.minZoom;
                    navigator.zoomToZone(navigator.buildZoneDirectional(navigator.zoneIndex, navigator.forward, false));
                }
            }
        }
    }

    @Override
    public void onIncreaseZoom() {
        if (navigator.active) {
            if (navigator.readerView == null || !navigator.readerView.isAnimating()) {
                // Steps up by minZoom only while the result stays below maxZoom; e.g. minZoom 0.5,
                // maxZoom 3: 2 becomes 2.5, but 2.5 is refused because 3.0 is not below 3.
                if (navigator.zoomLevel + navigator.minZoom < navigator.maxZoom) {
                    navigator.zoomLevel += navigator.minZoom;
                    navigator.zoomToZone(navigator.buildZoneDirectional(navigator.zoneIndex, navigator.forward, false));
                }
            }
        }
    }

    @Override
    public void closeBar(Object caller) {
        // Closing the nav bar also stops the navigator; any other caller only hides the detector
        // bar, and both paths animate back to the current page's bounds in the spread.
        if (caller == navBarHost.getRMNavigationBar()) {
            navBarHost.showGuidedNavBar(false);
            navigator.stop();
        } else {
            detectorBarHost.showDetectorGuidedNavBar(false);
        }

        readerView.getCurrentLayoutContainer().onGuidedNavBarClosed();
        Constants.Rect bounds = readerView.getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
        readerView.animateToRect(bounds, 1.0d);
    }

    @Override
    public void onGoToReflow() {
        // Opens the reflow reader only during active guided navigation with a reflow controller
        // whose navigator is set.
        if (navigator.active && reflowController != null && reflowController.navigator != null) {
            if (Debug.LOGENABLED) {
                reflowController.navigator.currentMotion.getReadingZones().get(0).getSceneID();
            }
            reflowController.openReflowReader();
        }
    }

    @Override
    public void clear() {
        hideBars();
    }

    /**
     * Hands on the reflow controller, which follows the guided reading and opens the reflow of
     * the current scene.
     */
    public void setReflowController(ReflowReaderController reflowController) {
        // The reader view gets the same controller, replacing the null it was given in the
        // constructor.
        this.reflowController = reflowController;
        this.readerView.setOnReadingMotionNavigationListenerReflow(reflowController);
    }

    /**
     * The reflow of the current scene opens: the guided reading bars go away.
     */
    public void onReflowRequested() {
        // Bars are left alone when guided navigation is not active.
        if (navigator.active) {
            hideBars();
        }
    }

    public void hideBars() {
        // Stops navigation and hides both bars; used by clear and onReflowRequested.
        navigator.stop();
        readerView.getCurrentLayoutContainer().onGuidedNavigationCleared();
        navBarHost.showGuidedNavBar(false);
        detectorBarHost.showDetectorGuidedNavBar(false);
    }

    @Override
    public void refresh() {
        // A change to null counts too, since only references are compared.
        if (navigator.currentMotion != this.currentMotion) {
            this.currentMotion = navigator.currentMotion;
            DispatchListenersManager.getInstance().perform(motionEvent);
        }

        // Any negative zoneStep is included, any positive one ignored; e.g. zoneIndex 1, zoneStep
        // -1 gives 0, so the button depends on a previous motion existing.
        navBarHost.setPreviousRMButtonEnabled((navigator.zoneIndex + Math.min(0, navigator.zoneStep)) > 0 || (navigator.currentMotion != null && navigator.currentMotion.getPreviousReadingMotion() != null));
        // E.g. 5 zones, zoneIndex 3, zoneStep 1 gives 4, not below 4, so only a next motion
        // enables it; with no zones the bound is -1 and only a next motion can.
        navBarHost.setNextRMButtonEnabled((navigator.zoneIndex + Math.max(0, navigator.zoneStep)) < navigator.zones.size() - 1 || (navigator.currentMotion != null && navigator.currentMotion.getNextReadingMotion() != null));
        // Mirrors the guard in onDecreaseZoom.
        navBarHost.setDecreaseZoomRMButtonEnabled(navigator.active && ((navigator.zoomLevel - navigator.minZoom) > navigator.defaultZoom));
        // Mirrors onIncreaseZoom's guard and also needs zoomOverflow.
        navBarHost.setIncreaseZoomRMButtonEnabled(navigator.active && ((navigator.zoomLevel + navigator.minZoom) < navigator.maxZoom) && navigator.zoomOverflow);

        ReadingMotion currentMotion = navigator.currentMotion;
        // A current motion of type "711" reopens the nav bar on every refresh while guided
        // navigation is enabled.
        if (currentMotion != null && currentMotion.getType().equals("711") && guidedNavEnabled) {
            navBarHost.showGuidedNavBar(true);
        }
    }

    public ReadingMotion getCurrentReadingMotion() {
        // Comes from the stored event, not from the motion last dispatched in refresh.
        return currentEvent != null ? currentEvent.motion : null;
    }

    /**
     * Zooms to the zone under the point within the motion found there, or, when that zone's origin
     * matches the previous start zone, stops and zooms back out.
     */
    public void goToPoint(Constants.Point point, LayoutContainer container) {
        this.navigator.zoomLevel = this.readerView.getCurrentLayoutContainer().getZoomMax();

        this.navigator.state = ReadingMotionNavigator.NavigationState.SETTLED;

        // When no start zone exists yet, or the navigator is on another container or page (the
        // pager reuses its containers for other pages), it is started on the given container so
        // that zones are built on the page shown.
        if (this.navigator.startZone.getZone() == null || this.navigator.container != container || !container.getPageModel().getReadingMotions().contains(this.navigator.currentMotion)) {
            this.navigator.start(container);
        }
        // Set after any restart so the motion under the point replaces what start chose.
        this.navigator.currentMotion = container.getReadingMotionAt(point);

        // compute zones
        ReadingMotion motion = this.navigator.currentMotion;
        Constants.Rect viewport = new Constants.Rect(this.navigator.container.getBounds().origin.x, this.navigator.container.getBounds().origin.y, this.navigator.container.getContentWidth(), this.navigator.container.getContentHeight());
        Constants.Size padding = new Constants.Size(this.navigator.container.getPaddingLeft(), this.navigator.container.getPaddingTop());

        this.navigator.zones = ReadingMotionNavigator.splitZones(this.navigator.container, motion);
        this.navigator.zoneIndex = ReadingMotionNavigator.indexOfZoneAt(this.navigator.zones, viewport, point, padding);
        // Any negative index from indexOfZoneAt is clamped so the first zone is used.
        this.navigator.zoneIndex = Math.max(this.navigator.zoneIndex, 0);

        this.navigator.endZone = this.navigator.buildZoneAt(this.navigator.zoneIndex);

        double startX = 0, startY = 0, endX = 0, endY = 0;
        // Origins are truncated to four decimals before comparing, so 0.12345 and 0.12349 both
        // become 0.1234 and count as equal.
        endX = Math.floor(this.navigator.endZone.getZone().origin.x * 10000) / 10000;
        endY = Math.floor(this.navigator.endZone.getZone().origin.y * 10000) / 10000;

        // With no start zone the start stays at 0,0, so an end zone whose origin is at 0,0 counts
        // as the same position.
        if (this.navigator.startZone.getZone() != null) {
            startX = Math.floor(this.navigator.startZone.getZone().origin.x * 10000) / 10000;
            startY = Math.floor(this.navigator.startZone.getZone().origin.y * 10000) / 10000;
        }

        // if REAL arrival position is start position pre zoom Out
        if (endX == startX && endY == startY) {
            // Clearing startZone below makes the next call restart the navigator through the null
            // check above.
            this.navigator.stop();

            // zoom out in the same time
            if (this.navigator.readerView != null) {
                Constants.Rect bounds = this.navigator.readerView.getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
                this.navigator.readerView.animateToRect(bounds, 1.0d);
            }

            // reset start zone
            this.navigator.startZone.setZone(null);
        } else {
            // continue
            this.navigator.previousMotion = this.navigator.currentMotion;

            // The reached zone becomes the start zone for the next call's comparison.
            this.navigator.startZone = this.navigator.endZone;
            this.navigator.zoomToZone(this.navigator.endZone);
        }
    }

    /**
     * The boolean only decides whether zoomLevel is taken from the container's current scale; the
     * nav bar shows whenever guided navigation is enabled.
     */
    public void moveToRMPosition(boolean showGuidedNavBarIfNeeded, int direction) {
        if (currentEvent != null) {
            if (guidedNavEnabled) {
                navBarHost.showGuidedNavBar(true);
            }
            if (showGuidedNavBarIfNeeded) {
                navigator.zoomLevel = readerView.getCurrentLayoutContainer().getScale();
            }
            LayoutContainer container = currentEvent.container;
            Constants.Point point = currentEvent.point;
            int index = currentEvent.index;
            container.setBottomOffset(navigator.bottomOffset);
            navigator.startAt(container, index);
            navigator.state = ReadingMotionNavigator.NavigationState.MOVING;
            Constants.Rect viewport = new Constants.Rect(navigator.container.getBounds().origin.x, navigator.container.getBounds().origin.y, navigator.container.getContentWidth(), navigator.container.getContentHeight());
            Constants.Size padding = new Constants.Size(navigator.container.getPaddingLeft(), navigator.container.getPaddingTop());
            // Zone index comes from the event's point; zoneStep is reset before moving.
            navigator.zoneIndex = ReadingMotionNavigator.indexOfZoneAt(navigator.zones, viewport, point, padding);
            navigator.zoneStep = 0;
            // 0 or TRIPLE zooms straight to the zone under the point (index clamped at 0), SINGLE
            // calls advance(false), anything else advance(true).
            if (direction == 0 || direction == ReadingMotionNavigator.PagingMode.TRIPLE) {
                navigator.zoneIndex = Math.max(navigator.zoneIndex, 0);
                navigator.zoomToZone(navigator.buildZoneAt(navigator.zoneIndex));
            } else if (direction == ReadingMotionNavigator.PagingMode.SINGLE) {
                navigator.advance(false);
            } else {
                navigator.advance(true);
            }
        }
    }

    /**
     * Prepares the navigator like moveToRMPosition but neither moves nor zooms, and skips the nav
     * bar for type "730".
     */
    public void showCurrentEvent() {
        if (currentEvent != null) {
            if (guidedNavEnabled) {
                if (!currentEvent.motion.getType().equals("730")) {
                    navBarHost.showGuidedNavBar(true);
                }
            }
            LayoutContainer container = currentEvent.container;
            Constants.Point point = currentEvent.point;
            int index = currentEvent.index;
            container.setBottomOffset(navigator.bottomOffset);
            navigator.startAt(container, index);
            navigator.state = ReadingMotionNavigator.NavigationState.MOVING;
            Constants.Rect viewport = new Constants.Rect(navigator.container.getBounds().origin.x, navigator.container.getBounds().origin.y, navigator.container.getContentWidth(), navigator.container.getContentHeight());
            Constants.Size padding = new Constants.Size(navigator.container.getPaddingLeft(), navigator.container.getPaddingTop());

            // Left one below the zone under the point, the same offset goToInitialRM applies
            // before next().
            navigator.zoneIndex = ReadingMotionNavigator.indexOfZoneAt(navigator.zones, viewport, point, padding) - 1;
            navigator.zoneStep = 0;
        }
    }

    /**
     * getRMNavigationBar is compared by reference with callers to tell which bar sent a request.
     */
    public interface NavBarHost {
        View getRMNavigationBar();

        void showGuidedNavBar(boolean show);

        void setNextRMButtonEnabled(boolean enabled);

        void setPreviousRMButtonEnabled(boolean enabled);

        void setDecreaseZoomRMButtonEnabled(boolean enabled);

        void setIncreaseZoomRMButtonEnabled(boolean enabled);

        void setNavigationBarListener(RMNavigationBar.RMNavigationBarListener listener);
    }

    /**
     * getRMDetectorBar is compared by reference with callers to tell which bar sent a request.
     */
    public interface DetectorBarHost {
        View getRMDetectorBar();

        void showDetectorGuidedNavBar(boolean show);

        void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener listener);
    }
}
