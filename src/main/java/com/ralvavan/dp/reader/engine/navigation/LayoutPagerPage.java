/*
 * Shows one Page in a FrameLayout whose LayoutContainer child is made in the constructor; setPage
 * binds the page to that container and to an overlay built by the shared OverlayFactory. Lifecycle
 * calls from the article or pager are forwarded to the container, and between didAppear and
 * didDisappear the container's event well listener is registered with the context's
 * EventWellLayout. createMarkers groups the page's marker descriptions by channel and matches each
 * one to an LEMarker element of the container by ID, so it depends on the elements the container
 * holds at call time. refreshMarkers then keeps one active marker per channel in activeMarkers,
 * running its actions when it becomes active and its leave actions when it is replaced;
 * didDisappear runs leave actions for all of them and clears the map.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.overlay.AbsLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.engine.navigation.overlay.DefaultOverlayFactory;
import com.ralvavan.dp.reader.engine.navigation.overlay.OverlayFactory;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * View to display a page.
 *
 */
public class LayoutPagerPage extends FrameLayout implements LayoutContainer.LayoutContainerListener, PagerArticleItem, AFIGenItem
{
    protected Page page;
    protected AbsLayoutPagerPageOverlay overlay;
    protected LayoutContainer layoutContainer;

    /**
     * Channel ID mapped to that channel's markers in page order; null before createMarkers and
     * after a failed bounds check, which refreshMarkers treats as no markers.
     */
    protected Hashtable<String, ArrayList<LEMarker>> markersByChannel;
    /**
     * Channel ID mapped to the marker whose actions last ran; a channel is absent while it has no
     * active marker.
     */
    private Hashtable<String, LEMarker> activeMarkers = new Hashtable<String, LEMarker>();

    /**
     * Handler from SafeHandler.getInstance().createHandler(), used to defer work out of
     * onSizeChanged.
     */
    protected Handler handler;
    private LayoutPagerLoadListener loadListener;
    /**
     * Shared by every instance; it starts non-null and setOverlayFactory ignores null, so it is
     * never null.
     */
    protected static OverlayFactory overlayFactory = new DefaultOverlayFactory();

    public LayoutPagerPage(Context context)
    {
        super(context);

        this.handler = SafeHandler.getInstance().createHandler();

        // The container is created and attached in the constructor, so layoutContainer is set for
        // every method below.
        initContainer();
    }

    @SuppressLint("NewApi")
    public void initContainer()
    {
        layoutContainer = new LayoutContainer(getContext());
        layoutContainer.setLayoutContainerListener(this);
        this.addView(layoutContainer);
    }

    /**
     * Groups the page's markers by channel. The markers are dropped when the last new channel's marker has no bounds.
     */
    public final void createMarkers()
    {
        // Rebuilt from scratch on each call, dropping earlier groups; activeMarkers is left as it
        // is.
        markersByChannel = new Hashtable<String, ArrayList<LEMarker>>();

        if (page != null && page.getMarkers() != null)
        {
            boolean markersHaveBounds = true;

            for (LEMarkerDescription markerDescription : page.getMarkers())
            {
                String channelID = markerDescription.getChannelID();

                // Descriptions with a null or empty channel ID are skipped.
                if (!TextUtils.isEmpty(channelID))
                {
                    if (!markersByChannel.containsKey(channelID))
                    {
                        ArrayList<LEMarker> markers = new ArrayList<LEMarker>();

                        LEMarker layoutMarker = findLayoutMarker(markerDescription);
                        // Only the first marker of each new channel sets this flag, and each new
                        // channel overwrites it. Example: if channel A comes first and then
                        // channel B, whose first marker has no matching element, the flag ends
                        // false and every group is dropped; with B first and A second they are
                        // kept.
                        markersHaveBounds = (layoutMarker != null && !layoutMarker.getBounds().isEmpty());
                        markers.add(layoutMarker);

                        markersByChannel.put(markerDescription.getChannelID(), markers);
                    }
                    else
                    {
                        // An unmatched description still adds a null entry here; findActiveMarker
                        // skips null entries.
                        markersByChannel.get(channelID).add(findLayoutMarker(markerDescription));
                    }
                }
            }

            if (markersHaveBounds)
            {
                // The subclass hook runs before the first refresh, and that refresh then fires
                // actions for markers that are already visible.
                this.onMarkersLoaded();
                this.refreshMarkers();
            }
            else
            {
                markersByChannel = null;
            }
        }
    }

    public void onMarkersLoaded()
    {
    }

    /**
     * Compares each channel's visible marker with the one stored in activeMarkers and runs actions
     * only on a change, so calling it again when nothing has moved does nothing.
     */
    public final void refreshMarkers()
    {
        if (markersByChannel != null)
        {
            Enumeration<String> channels = markersByChannel.keys();

            while (channels.hasMoreElements())
            {
                String channel = channels.nextElement();

                LEMarker marker = findActiveMarker(channel);

                LEMarker previous = activeMarkers.get(channel);
                ActionListener markerActionListener = (ActionListener) (marker != null ? marker.getAveActionListener() : null);

                if (previous != marker)
                {
                    // A change is applied only when no marker is visible or the new one has an
                    // action listener. Example: with M1 active and M2 visible and listening, M1's
                    // leave actions run, then all of M2's actions, and M2 is stored; if M2 has no
                    // listener nothing runs and M1 stays stored; if nothing is visible, M1's leave
                    // actions run and the channel is cleared.
                    if (marker == null || markerActionListener != null)
                    {
                        if (previous != null)
                        {
                            previous.runOnLeaveActions();
                        }

                        if (marker != null)
                        {
                            marker.runAllActions();
                            activeMarkers.put(channel, marker);
                        }
                        else
                        {
                            activeMarkers.remove(channel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first non-null marker of the channel that has a visible area, or null. The
     * channel must be a key of markersByChannel, since its list is used without a null check.
     */
    protected LEMarker findActiveMarker(String channel)
    {
        LEMarker activeMarker = null;
        ArrayList<LEMarker> markers = markersByChannel.get(channel);

        // In a one-marker channel a missing layout element gives no active marker.
        if (markers.size() == 1)
        {
            activeMarker = (markers.get(0) != null && markers.get(0).hasVisibleArea() ? markers.get(0) : null);
        }
        else
        {
            activeMarker = null;

            // The loop stops at the first hit, so an earlier marker in page order wins over later
            // visible ones.
            for (int i = 0; activeMarker == null && i < markers.size(); i++)
            {
                activeMarker = (markers.get(i) != null && markers.get(i).hasVisibleArea() ? markers.get(i) : activeMarker);
            }
        }

        return activeMarker;
    }

    /**
     * Linear scan of the container's layout elements for the LEMarker whose description ID equals
     * this one; returns null when none matches, as when the container holds no layout elements
     * yet.
     */
    private LEMarker findLayoutMarker(LEMarkerDescription markerDescription)
    {
        LEMarker layoutMarker = null;
        String id = markerDescription.getID();

        for (int i = 0; layoutMarker == null && i < layoutContainer.getLayoutElements().size(); i++)
        {
            LayoutElement layoutElement = layoutContainer.getLayoutElements().get(i);

            if (layoutElement instanceof LEMarker)
            {
                LEMarker marker = (LEMarker) layoutElement;
                LEMarkerDescription markerDescrip = marker.getLayoutElementDescription();

                if (markerDescrip.getID().contentEquals(id))
                {
                    layoutMarker = marker;
                }
            }
        }
        return layoutMarker;
    }

    //region PagerArticle item

    private int pagerIndex;

    @Override
    public int getPagerIndex()
    {
        return pagerIndex;
    }

    @Override
    public void setPagerIndex(int index)
    {
        this.pagerIndex = index;
    }

    @Override
    public int getComponentStateType()
    {
        return layoutContainer.getComponentStateType();
    }

    @SuppressLint("NewApi")
    public void setPage(Page page)
    {
        // Setting the page already held does nothing.
        if (this.page != page)
        {
            this.page = page;

            // The overlay is created from the shared factory once and reused through setModel for
            // later pages, until release removes it.
            if (overlay == null)
            {
                overlay = overlayFactory.createOverlay(getContext(), this.page);

                addView(overlay);
            }
            else
            {
                overlay.setModel(this.page);
            }

            overlay.setVisibility(VISIBLE);

            // The container is bound after the overlay, each time the page changes.
            layoutContainer.bindPage(this.page);
        }
    }

    @Override
    public final void resume()
    {
        layoutContainer.resumeElements();
    }

    @Override
    public final void pause()
    {
        layoutContainer.pauseElements();
    }

    @Override
    public void reset()
    {
        layoutContainer.resetZoom();
        layoutContainer.resetScroll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width or height is ignored; otherwise the display rectangle covers the full view,
        // e.g. 1080 by 1920 gives the rect (0, 0, 1080, 1920), and the layout is refreshed.
        if (w != 0 && h != 0)
        {
            layoutContainer.setDisplayRect(new Constants.Rect(0.0, 0.0, w, h));
            layoutContainer.refreshLayout(true);

            // The relayout request and making the container visible are posted to the handler
            // instead of running inside onSizeChanged.
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    layoutContainer.requestLayout();
                    layoutContainer.setVisibility(VISIBLE);
                }
            });
        }
    }

    @Override
    public LayoutContainer getLayoutContainer()
    {
        return layoutContainer;
    }

    @Override
    public Pager getPager()
    {
        return null;
    }

    @Override
    public void willAppear(Direction direction)
    {
        layoutContainer.prepareAppear(direction);
    }

    @Override
    public void didAppear()
    {
        // Registers the container's event well listener before activation; didDisappear removes it
        // again.
        EventWellLayout eventWellLayout = EventWellLayout.getForContext(getContext());
        eventWellLayout.addEventReceiver(layoutContainer.getEventWellListener());

        layoutContainer.activate();
    }

    @Override
    public final void willDisappear()
    {
        // Elements are stopped before the container prepares to disappear.
        layoutContainer.stopElements();
        layoutContainer.prepareDisappear();
    }

    @Override
    public void didDisappear(Direction direction)
    {
        // Leave actions run for every active marker and the map is then cleared, so on the next
        // refreshMarkers each visible marker counts as new and runs its actions again.
        if (activeMarkers != null)
        {
            Enumeration<String> channels = activeMarkers.keys();

            while (channels.hasMoreElements())
            {
                String channel = channels.nextElement();

                if (activeMarkers.get(channel) != null)
                {
                    activeMarkers.get(channel).runOnLeaveActions();
                }
            }

            activeMarkers.clear();
        }

        layoutContainer.deactivate(direction);
        EventWellLayout eventWellLayout = EventWellLayout.getForContext(getContext());
        eventWellLayout.removeEventReceiver(layoutContainer.getEventWellListener());
    }

    @Override
    @SuppressLint("NewApi")
    public final void release()
    {
        // Releases the elements, unbinds and removes the overlay, and clears page so that a later
        // setPage binds again even when given the same Page object.
        layoutContainer.releaseElements();
        if (overlay != null)
        {
            overlay.unbind();
            removeView(overlay);
        }
        overlay = null;
        page = null;
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener layoutPagerLoadListener)
    {
        this.loadListener = layoutPagerLoadListener;
    }

    @Override
    public final void setVectorialMargin(Constants.Rect vectorialMarginCentiMillimeter)
    {
        // Shares the display rectangle with onSizeChanged, so whichever runs last decides it.
        layoutContainer.setDisplayRect(vectorialMarginCentiMillimeter);
    }

    @Override
    public void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> createdLayoutElements)
    {

    }

    @Override
    public void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> loadedLayoutElements)
    {
        // The listener set by setLayoutPagerLoadListener, which LayoutPagerArticle forwards here
        // in single-page mode, fires once the container finishes loading its elements; with no
        // listener set nothing happens.
        if (loadListener != null)
        {
            loadListener.onLayoutPagerLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public void layoutPage(Pager pager, int screenId, int oldL, int oldT, int oldR, int oldB, int newL, int newR)
    {
        // Forwards the pager layout callback to the container with its arguments in the same
        // order.
        layoutContainer.onPagerLayout(pager, screenId, oldL, oldT, oldR, oldB, newL, newR);
    }

    @Override
    public void setFactorScale(double factorScale)
    {
        // Scales the container by factorScale about the point (0, 0), with both flags passed as
        // true.
        layoutContainer.applyScale(factorScale, 0.0, 0.0, true, true);
    }

    public static OverlayFactory getOverlayFactory()
    {
        return overlayFactory;
    }

    public static void setOverlayFactory(OverlayFactory overlayFactory)
    {
        // A null factory is ignored and the current one is kept.
        if (overlayFactory != null)
        {
            LayoutPagerPage.overlayFactory = overlayFactory;
        }
    }

    //endregion

    @Override
    @SuppressLint("NewApi")
    public void updateModel(Object model)
    {
        // The model must be a Page; any other type throws ClassCastException.
        this.setPage((Page) model);
    }

}
