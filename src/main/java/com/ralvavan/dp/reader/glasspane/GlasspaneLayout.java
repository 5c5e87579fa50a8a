package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view group allowing to support Top or Bottom alignment
 */
public class GlasspaneLayout extends ViewGroup {

	@SuppressWarnings("all")
	public static final boolean DEBUG = false;

	public GlasspaneLayout(final Context context) {
		super(context);
	}
	
	/**
	 * Per-child placement. The XML-inflation constructor leaves _position null, and onLayout
	 * switches on it directly, so children need a Position set through the three-argument
	 * constructor.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public enum Position {
			TOP,
			BOTTOM,
			CONTENT
		}
		Position _position;

		public LayoutParams(final Context c, final AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(final int width, final int height, final Position position) {
			super(width, height);
			_position = position;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		// Sets this group's own measured size first. Its measured height is the budget that the
		// top and bottom bars use up below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final int count = getChildCount();
		int h = getMeasuredHeight();

		// Content views are measured after top and bottom views
		final List<View> topBottomViews = new ArrayList<View>();

		// Measure top and bottom views
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final LayoutParams lp = ((LayoutParams) child.getLayoutParams());
			// Despite the list name, this collects CONTENT views and views with null params. They
			// are measured later with whatever height the bars leave.
			if (lp == null || lp._position == LayoutParams.Position.CONTENT) {
				topBottomViews.add(child);
			} else {
				// Bars get the full width exactly and at most the remaining height. Each one
				// reduces the budget: with 800 px total, a 100 px top bar and a 60 px bottom bar
				// leave 640 px.
				measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
				h -= child.getMeasuredHeight();
			}
		}

		// Content views fill the remaining height
		if (topBottomViews.size() > 0) {
			// If the bars use up all the height, content views keep their previous measurement.
			if (h > 0) {
				for (View view : topBottomViews) {
					measureChild(view, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(final boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		// Remaining height for the views
		int h = getMeasuredHeight();

		final List<View> topBottomViews = new ArrayList<View>();

		// Place top and bottom views, shrinking the remaining area
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp = ((LayoutParams) child.getLayoutParams());
				// Clamped to the remaining height so a tall bar cannot overlap bars already
				// placed.
				final int childHeight = Math.min(child.getMeasuredHeight(), h);
				final int childTop;
				final int childBottom;
				// Bars are placed in child order. Each one moves the local t or b edge inward, so
				// later bars stack inside earlier ones.
				switch (lp._position) {
				case BOTTOM:
					childBottom = b;
					childTop = b - childHeight;
					b -= childHeight;
					h -= childHeight;
					break;
				case TOP:
					childBottom = t + childHeight;
					childTop = t;
					t += childHeight;
					h -= childHeight;
					break;
				// CONTENT is deferred and then falls into default, which gives childTop and childBottom values;
				// those values are never used for content views.
				case CONTENT:
					topBottomViews.add(child);
				default:
					childBottom = 0;
					childTop = 0;
				}
				if (lp._position != LayoutParams.Position.CONTENT) {
					child.layout(l, childTop, r, childBottom);
				}
			}
		}

		if (topBottomViews.size() > 0) {
			// Place the content views in the remaining area
			if (t < b) {
				for (View view : topBottomViews) {
					view.layout(l, t, r, b);
				}
			}
		}
	}

	/**
	 * Add a view to the layout
	 * 
	 * @param child
	 *            the view to add
	 */
	void addConfiguredView(final View child) {
		addView(child);
	}

	void addGenericView(final View child, final LayoutParams.Position position) {
		final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, position);
		child.setLayoutParams(lp);
		// Semi-transparent black; alpha 0x99 is about 60% opaque.
		child.setBackgroundColor(0x99000000);

		addConfiguredView(child);
	}

	void addGenericView(final View view, final boolean top) {
		addGenericView(view, (top) ? LayoutParams.Position.TOP : LayoutParams.Position.BOTTOM);
	}
}
