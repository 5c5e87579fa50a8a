/*
 * Shows the synopsis cells of a layout description as a vertical list and dispatches a cell's
 * actions when its row is clicked. onLoad wraps each description cell in a SynopsisCell that
 * carries its own scale and binds them to an adapter. setFactorScale resizes the visible rows and
 * stores the scale in every cell, so rows built later use it too. Touch input comes through
 * SynopsisGestureHandler, which reads the listView field directly.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.ListViewNoInteraction;

import java.util.ArrayList;
import java.util.List;

public class LESynopsis extends LayoutElement<LESynopsisDescription> {

    /**
     * Package-visible because SynopsisGestureHandler sends synthetic touch events to it.
     */
    ListViewNoInteraction listView = new ListViewNoInteraction(getContext());

    private SynopsisGestureHandler gestureHandler = new SynopsisGestureHandler(this);

    private ListAdapter adapter;

    /** Cells of the synopsis. */
    private List<SynopsisCell> cells;

    public LESynopsis(Context context) {
        super(context);

        listView.setFadingEdgeLength(5);
        listView.setVerticalFadingEdgeEnabled(true);
        listView.setBackgroundColor(Color.TRANSPARENT);
        // A zero cache color hint keeps the list from drawing an opaque background while it
        // scrolls over the transparent background.
        listView.setCacheColorHint(0);

        // setOverScrollMode exists only from API level 9, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The position indexes the description's cells, which onLoad copied in the same
                // order into the adapter list.
                if (layoutElementDescription.getCells().get(position) != null) {
                    for (AveActionDescription action : layoutElementDescription
                            .getCells().get(position).getActions()) {
                        dispatchAction(action);
                    }
                }
            }
        });

        addView(listView);
    }

    @Override
    public final void prepareContent() {
    }

    @Override
    public final void onLoad() {
        setBackgroundColor(layoutElementDescription.getBackgroundColor());

        cells = new ArrayList<SynopsisCell>();
        for (LESynopsisDescription.Cell cell : layoutElementDescription.getCells()) {
            cells.add(new SynopsisCell(layoutElementDescription, cell));
        }

        // When text scaling is on, rows use the single-line ellipsized variant.
        Class<? extends SynopsisItem> synopsisItemClass = layoutElementDescription.getScaleText() ?
                ScaledSynopsisItem.class : SynopsisItem.class;
        adapter = new AFGenAdapter<SynopsisCell>(getContext(), cells, synopsisItemClass);

        listView.setAdapter(adapter);
    }

    @Override
    public final void onStartContent() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onRelease() {
        // Scroll back to the first row and reset the scale to 1 so the next use starts from a
        // clean state.
        listView.setSelection(0);
        // Reset the scale factor
        setFactorScale(1d);
    }

    @Override
    public final void onReset() {
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return gestureHandler;
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        // Only the rows currently on screen are resized here. Rows the adapter creates later take
        // their size from the cell scale set in the next loop.
        for (int i = 0, size = listView.getChildCount(); i < size; i++) {
            ((SynopsisItem) listView.getChildAt(i)).applyScale(getParentScale());
        }

        for (SynopsisCell cell : cells) {
            cell.scale = getParentScale();
        }
    }

    /**
     * Class used to replace the cell from LESynopsisDescription
     * Needed to apply individual scale to each cell
     */
    final class SynopsisCell extends LESynopsisDescription.Cell {
        /** Individual scale for this cell. */
        double scale = 1d;

        SynopsisCell(LESynopsisDescription description, LESynopsisDescription.Cell cell) {
            // Cell is an inner class, so a new instance needs an enclosing description instance.
            description.super();
            setTitle(cell.getTitle());
            setDescription(cell.getDescription());
            setActions(cell.getActions());
        }
    }
}
