package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.PageIndexListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerArticleItem;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.listeners.LayoutElementListener;
import com.ralvavan.dp.reader.layoutelements.listeners.SubLayoutListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.widget.pager.SubLayoutAdapter;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Layout element showing the pages of a sub layout in its own pager. Each page is laid out in a
 * layout container of its own.
 */
public class LESubLayout extends LayoutElement<LESubLayoutDescription> implements PageIndexListener {

    /**
     * Values handed to pager.setOrientation; the description's vertical flag picks VERTICAL,
     * otherwise HORIZONTAL.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * The listeners told when the shown sub page changes.
     */
    public EventListenerList listenerList = new EventListenerList();

    /**
     * Handles the gestures of this element and hands them on to its pager.
     */
    protected LayoutElementTouchListener<?> eventWellListener;

    /**
     * Created in onLoad and set back to null in onRelease. prepareContent expects onLoad to have
     * run; the other methods check for null first.
     */
    protected Pager pager;

    /**
     * Set in onStartContent and cleared in onRelease and onReset. While false, page changes
     * neither bind the pager's gestures nor notify listeners, and onRestore leaves the pager
     * paused.
     */
    private boolean layoutReady;

    /**
     * The gesture handler of the pager, handed the gestures of this element while the pages are
     * shown.
     */
    private GestureListener pageHandler;

    public LESubLayout(Context context) {
        super(context);
        eventWellListener = new SubLayoutGestureHandler(this);
    }

    @Override
    public void onLoad() {
        // onLoad may run again on a loaded element. The pager and arrows are built once and
        // rebuilt only after onRelease has dropped them.
        if (pager == null) {
            pager = new Pager(getContext(), AVEDocument.NavigationModeType.SCROLL);
            pager.setOrientation(layoutElementDescription.isVertical() ? VERTICAL : HORIZONTAL);
            pager.setInversedReading(layoutElementDescription.isFlipped());
            pager.addPageIndexListener(this);
            addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (layoutElementDescription.isArrowsShown()) {
                boolean vertical = layoutElementDescription.isVertical();
                // The previous arrow sits at the top or left edge and the next arrow at the bottom
                // or right, following the orientation.
                addArrow(-1, ResourceIds.DrawableIds.afdpreader_spread_bar_previous_arrow, vertical ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                addArrow(1, ResourceIds.DrawableIds.afdpreader_spread_bar_next_arrow, vertical ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * An arrow over the pages, turning them by the given step when tapped.
     */
    private void addArrow(final int step, int drawable, int gravity) {
        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(drawable);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // onContentIndexSet drops out-of-range indexes, so on page 0 the previous arrow
                // gives -1 and nothing turns.
                onContentIndexSet(pager.getCurrentPage() + step);
            }
        });
        addView(arrow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
    }

    @Override
    public void prepareContent() {
        // The adapter gives the pager its pages, so the start page is set only after it.
        pager.setAdapter(new SubLayoutAdapter(getContext(), layoutElementDescription.getPages()));
        pager.setCurrentPage(getStartIndex());
    }

    @Override
    public void onStartContent() {
        // This is set before bindPageHandler, which binds the pager's gestures only while it is
        // true.
        layoutReady = true;
        pager.resume();
        bindPageHandler();
        notifySubPage();
    }

    @Override
    public void onPause() {
        onSuspend();
    }

    @Override
    public void onStart() {
        onRestore();
    }

    @Override
    public void onRelease() {
        // This is cleared first so bindPageHandler unbinds the pager's gesture handler before the
        // pager is released.
        layoutReady = false;
        bindPageHandler();
        if (pager != null) {
            pager.removePageIndexListener(this);
            pager.release();
            // This drops the pager and any arrows; the next onLoad builds them again.
            removeAllViews();
            pager = null;
        }
    }

    @Override
    public void onReset() {
        // Unlike onRelease, this keeps the pager and its gesture binding. It only stops onRestore
        // from resuming until onStartContent runs again.
        layoutReady = false;
        if (pager != null) {
            pager.pause();
        }
    }

    /**
     * Called when the element is paused: the shown page is paused.
     */
    public void onSuspend() {
        if (pager != null) {
            pager.pause();
        }
    }

    /**
     * Called when the element starts again after a pause: the shown page is resumed.
     */
    public void onRestore() {
        // Without layoutReady, a pager whose content has not started or was reset stays paused.
        if (pager != null && layoutReady) {
            pager.resume();
        }
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventWellListener;
    }

    /**
     * Whether the pages are loaded and shown.
     */
    public boolean isLayoutReady() {
        return layoutReady && pager != null;
    }

    /**
     * The container of the page shown, or null before the pages are loaded.
     */
    public LayoutContainer getCurrentLayoutContainer() {
        return pager != null ? pager.getCurrentLayoutContainer() : null;
    }

    /**
     * The containers of the pages the pager holds, in their order.
     */
    public List<LayoutContainer> getLayoutContainers() {
        List<LayoutContainer> containers = new ArrayList<LayoutContainer>();
        if (pager != null) {
            // Only pages the pager holds as children are listed, not every page of the
            // description. Children without a container are skipped.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child instanceof PagerArticleItem && ((PagerArticleItem) child).getLayoutContainer() != null) {
                    containers.add(((PagerArticleItem) child).getLayoutContainer());
                }
            }
        }
        return containers;
    }

    /**
     * Shows the page of the sub layout the anchor points to.
     */
    public void goToAnchor(Anchor anchor) {
        if (anchor != null && pager != null) {
            int index = anchor.getIndexInLayoutElement();
            // An out-of-range anchor index is ignored and the shown page stays unchanged.
            if (index >= 0 && index < layoutElementDescription.getPages().size()) {
                pager.setCurrentPage(index);
            }
        }
    }

    /**
     * Turns to the page of the given index.
     */
    @Override
    public void onContentIndexSet(int index) {
        if (pager != null && index >= 0 && index < layoutElementDescription.getPages().size()) {
            pager.snapToScreen(index);
        }
    }

    @Override
    public void isAtIndex(Pager pager, int pageIndex, GestureListener containedLayout) {
        // The elements of the page shown take the gestures, and this element those they leave:
        // the page's own handler is no receiver of the event well.
        EventWellLayout.getForContext(getContext()).removeEventReceiver(containedLayout);
        // Before onStartContent, page changes such as the start page set in prepareContent bind
        // nothing and tell no listener. onStartContent then does both once.
        if (layoutReady) {
            bindPageHandler();
            notifySubPage();
        }
    }

    /**
     * Hands the gestures of this element to its pager while the pages are shown.
     */
    private void bindPageHandler() {
        if (eventWellListener instanceof SubLayoutGestureHandler) {
            SubLayoutGestureHandler handler = (SubLayoutGestureHandler) eventWellListener;
            // This is null when the element is not ready or is released, and that unbinds the
            // previous handler.
            GestureListener current = layoutReady && pager != null ? pager.getPagerLayoutEventWell() : null;
            // The handler is swapped only when it changed, so repeated calls never add the same
            // one twice.
            if (pageHandler != current) {
                if (pageHandler != null) {
                    handler.removeChildHandler(pageHandler);
                }
                if (current != null) {
                    handler.addChildHandler(current, false);
                }
                pageHandler = current;
            }
        }
    }

    /**
     * Called on start and on each page change while ready. Every registered
     * SubLayoutElementListener gets this element.
     */
    private void notifySubPage() {
        for (SubLayoutElementListener listener : listenerList.getListeners(SubLayoutElementListener.class)) {
            listener.trackSubPage(this);
        }
    }

    /**
     * Uses the description's start location when it is a page position within range, else the
     * first page. For example, page 5 of 3 pages gives 0.
     */
    private int getStartIndex() {
        ReaderLocation startLocation = layoutElementDescription.getStartLocation();
        if (startLocation instanceof PagePositionLocation) {
            int index = ((PagePositionLocation) startLocation).getNumPage();
            if (index >= 0 && index < layoutElementDescription.getPages().size()) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public void onEvent(LayoutElementListener event) {
        // SubLayoutListener events are handed this element; any other event goes to LayoutElement.
        if (event instanceof SubLayoutListener) {
            ((SubLayoutListener) event).onSubLayout(this);
        } else {
            super.onEvent(event);
        }
    }

    /**
     * Told each time a sub page is shown.
     */
    public interface SubLayoutElementListener extends EventListener {
        void trackSubPage(LESubLayout subLayout);
    }
}
