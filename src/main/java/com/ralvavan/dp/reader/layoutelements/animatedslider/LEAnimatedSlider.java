/*
 * Shows one list row per cell of its description and runs a row's actions when it is tapped.
 * onLoad copies every description cell into a SliderCell, which also makes a BitmapWrapper for its
 * image path. It then fills the list through an adapter that sizes each row to cellSize and spaces
 * rows by gapSize, both times the parent scale, and marks the element Loaded. onRelease detaches
 * the adapter before destroying the bitmaps and emptying the cells, while onReset only scrolls
 * back to the first row. Touches go to the SliderTouchHandler built with this element.
 */
package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ListViewNoInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cells of the description (image, title, description) in a list the reader scrolls
 * through SliderTouchHandler. A tap on a cell runs its actions.
 */
public class LEAnimatedSlider extends LayoutElement<LEAnimatedSliderDescription>
{
	ListViewNoInteraction sliderView;

	private SliderTouchHandler touchHandler = new SliderTouchHandler(this);

	/**
	 * Backs both the adapter and the click listener, so a click is looked up by its position here;
	 * onLoad and onRelease clear it.
	 */
	private List<SliderCell> cells = new ArrayList<SliderCell>();

	public LEAnimatedSlider(Context context)
	{
		super(context);

		sliderView = new ListViewNoInteraction(getContext());
		sliderView.setBackgroundColor(Color.TRANSPARENT);
		sliderView.setCacheColorHint(0);
		sliderView.setVerticalFadingEdgeEnabled(false);
		sliderView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		sliderView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The bounds check ignores a click whose position has no cell, as after onRelease
				// has emptied the list.
				if (position >= 0 && position < cells.size())
				{
					// A cell's actions are dispatched in list order, one dispatchAction each.
					for (AveActionDescription action : cells.get(position).getActions())
					{
						dispatchAction(action);
					}
				}
			}
		});

		addView(sliderView);
	}

	@Override
	public final void onLoad()
	{
		// Cleared first, so a second onLoad does not add every cell twice.
		cells.clear();
		for (LEAnimatedSliderDescription.Cell cell : layoutElementDescription.getCells())
		{
			cells.add(new SliderCell(layoutElementDescription, cell));
		}

		// A transparent divider whose height is the gap: with gapSize 10 and a parent scale of
		// 1.5, rows are 15 px apart (the cast truncates).
		sliderView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		sliderView.setDividerHeight((int) (layoutElementDescription.getGapSize() * getParentScale()));
		sliderView.setAdapter(new AFGenAdapter<SliderCell>(getContext(), cells, AnimatedSliderItem.class)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The row built from AnimatedSliderItem gets fresh layout params each time. For
				// example, cellSize 100 at scale 0.8 gives 80 px rows, and its text is scaled by
				// the same factor.
				View view = super.getView(position, convertView, parent);
				// Each cell is cellSize high, at the scale of the page
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						(int) (layoutElementDescription.getCellSize() * getParentScale())));
				((AnimatedSliderItem) view).setTextScale(getParentScale());
				return view;
			}
		});

		// The element is marked loaded at the end of onLoad, without waiting on anything else.
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public final void prepareContent()
	{
	}

	@Override
	public final void onStartContent()
	{
	}

	@Override
	public final void onPause()
	{
	}

	@Override
	public final void onRelease()
	{
		// The adapter is detached first, so the list stops asking for rows whose bitmaps are about
		// to be destroyed.
		sliderView.setAdapter(null);
		for (SliderCell cell : cells)
		{
			cell.bitmapWrapper.destroy();
		}
		cells.clear();
	}

	@Override
	public final void onReset()
	{
		// Reset only scrolls back to the first row; the cells and the adapter are kept.
		sliderView.setSelection(0);
	}

	@Override
	public LayoutElementTouchListener<?> getEventWellListener()
	{
		return touchHandler;
	}

	/**
	 * Gives the gestures back to the reader once the slider let go of a touch.
	 */
	public final void restoreGestureDetection()
	{
		// Clears the pressed look of the list before unblocking gestures.
		sliderView.setPressed(false);
		setBlockGesture(false);
	}

	/**
	 * A cell of the description with the bitmap of its image.
	 */
	public final class SliderCell extends LEAnimatedSliderDescription.Cell
	{
		/**
		 * Owned by this cell and destroyed by onRelease.
		 */
		BitmapWrapper bitmapWrapper;

		SliderCell(LEAnimatedSliderDescription description, LEAnimatedSliderDescription.Cell cell)
		{
			// The qualified super call is needed because Cell is an inner class of the
			// description, so each copy is bound to the description passed in.
			description.super();
			setTitle(cell.getTitle());
			setDescription(cell.getDescription());
			setImagePath(cell.getImagePath());
			setActions(cell.getActions());
			// One wrapper per cell, made at construction from the source cell's image path.
			bitmapWrapper = new BitmapWrapper(getContext(), cell.getImagePath(), null);
		}
	}
}
