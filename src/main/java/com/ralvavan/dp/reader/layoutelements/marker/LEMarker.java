/*
 * Layout element that holds order, start and end positions and runs its description's actions on
 * request. On load it paints itself in the description's colour and marks itself loaded.
 * setClipRects keeps visibleRect, the part of the element inside the current clip, up to date.
 * Requests for actions that arrive while no description is attached, such as after onReset, are
 * kept in two flags. setLayoutElementDescription replays them once a description is set.
 */
package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

public class LEMarker extends LayoutElement<LEMarkerDescription> implements Comparable{

    @Override
    public int compareTo(Object o) {
        LEMarker other = (LEMarker)o;
        return Integer.valueOf(orderPosition).compareTo(other.getOrderPosition());
    }

    /***** REGION Constructors *****/

    /**
     * Constructor.
     *
     * @param pContext
     */
    public LEMarker(Context pContext) {
        super(pContext);
    }

    /**
     * All three positions stay at -1 until their setters are called.
     */
    private int orderPosition = -1;
    private int startPosition = -1;
    private int endPosition = -1;

    private boolean allActionsPending = false;
    private boolean onLeavePending = false;

    private Rect visibleRect = new Rect();

    @Override
    public final void onLoad() {
        setBackgroundColor(layoutElementDescription.getColor());
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public final void prepareContent() {
    }

    @Override
    public final void onStartContent() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onReset() {
        // With the description gone, later runAllActions and runOnLeaveActions calls set their
        // pending flags instead of dispatching.
        layoutElementDescription = null;
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return null;
    }

    @Override
    protected final long computeMemorySize() {
        return 0l;
    }

    @Override
    public final void setClipRects(Constants.Rect clip, Constants.Rect clipToPageTransform) {
        super.setClipRects(clip, clipToPageTransform);

        // visibleRect is the clip translated into this element's own coordinates and cut to its
        // size, rounded by adding 0.5 before truncation. Example: bounds origin (100,200) size
        // 50x40 and clip origin (120,190) size 100x30 give left 20, top 0, right min(120,50)=50
        // and bottom min(20,40)=20.
        int left = (int) (Math.max(0, -bounds.origin.x + clip.origin.x) + 0.5);
        int top = (int) (Math.max(0, -bounds.origin.y + clip.origin.y) + 0.5);
        int right = (int) (Math.min(-bounds.origin.x + clip.origin.x + clip.size.width, bounds.size.width) + 0.5);
        int bottom = (int) (Math.min(-bounds.origin.y + clip.origin.y + clip.size.height, bounds.size.height) + 0.5);
        visibleRect.set(left, top, right, bottom);
    }

    public final boolean hasVisibleArea() {
        // Empty when the clip misses the element, because right is then not greater than left, or
        // bottom not greater than top.
        return !visibleRect.isEmpty();
    }

    public final void runAllActions() {
        if (layoutElementDescription != null) {
            // Clearing the flag here stops later setLayoutElementDescription calls from replaying
            // these actions a second time.
            allActionsPending = false;

            for (AveActionDescription action : layoutElementDescription.getAllAveActions()) {
                dispatchAction(action);
            }
        } else {
            allActionsPending = true;
        }
    }

    public final void runOnLeaveActions() {
        if (layoutElementDescription != null) {
            onLeavePending = false;

            for (AveActionDescription action : layoutElementDescription.getOnLeaveMarkerActions()) {
                dispatchAction(action);
            }
        } else {
            onLeavePending = true;
        }
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);

        // Pending all-actions run before pending on-leave actions. Both rely on the super call
        // having stored the description; otherwise they simply stay pending.
        if (allActionsPending) {
            runAllActions();
        }

        if (onLeavePending) {
            runOnLeaveActions();
        }
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }
}
