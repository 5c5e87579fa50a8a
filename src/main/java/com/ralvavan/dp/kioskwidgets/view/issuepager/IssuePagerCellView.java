/*
 * Lays out one pager page as four equally weighted IssueCellView cells separated by three
 * fixed-width spacers, and fills them from a FourIssuesItem. updateModel gives the cell at index n
 * the issue at index n when one exists and hides the later unused cells; an empty item instead
 * resets all four cells with null. addRootActionListener copies the listener list and passes that
 * one copy to all four cells, so a click on any cell reaches the same listeners.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.viewpager.PagerItemListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cell view used by the {@link IssuePagerAdapter}. It contains 4
 * {@link IssueCellView} embedded in LinearLayout.
 */
public class IssuePagerCellView extends LinearLayout implements PagerItemListener<FourIssuesItem> {

	/**
	 * Width in dp of each spacer between cells, also read by IssuePagerView as the ViewPager page
	 * margin; being static and not final, a change applies to every page built afterwards.
	 */
	public static int MARGIN_BETWEEN_CELLS_IN_DP = 15;

	private IssueCellView firstCellView;
	private IssueCellView secondCellView;
	private IssueCellView thirdCellView;
	private IssueCellView fourthCellView;

	private CopyOnWriteArrayList<IssuePagerListener> rootActionListeners;

	private FourIssuesItem fourIssuesItem;

	/**
	 * Constructor
	 *
	 * @param context
	 *            the context of the application.
	 * @param attributes
	 *            attributes set for customization
	 */
	public IssuePagerCellView(Context context, IssuePagerViewAttributesSet attributes) {
		super(context);
		this.rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();
		buildUI(attributes);
	}

	public void buildUI(IssuePagerViewAttributesSet attributes) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

		// Width 0 with weight 1 splits the width left after the spacers equally: at 3x density
		// each 15 dp spacer is 45 px, so a 1000 px row gives the cells 1000 minus 135, about 216
		// px each. One params object is shared by all four cells, and another by all three
		// spacers.
		LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);

        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), MARGIN_BETWEEN_CELLS_IN_DP), LinearLayout.LayoutParams.MATCH_PARENT);

		firstCellView = instantiateIssueCellView(getContext(), attributes);
		firstCellView.setLayoutParams(cellLayoutParams);

		View spacer1 = new View(getContext());
		spacer1.setLayoutParams(spacerParams);

		secondCellView = instantiateIssueCellView(getContext(), attributes);
		secondCellView.setLayoutParams(cellLayoutParams);

		View spacer2 = new View(getContext());
		spacer2.setLayoutParams(spacerParams);

		thirdCellView = instantiateIssueCellView(getContext(), attributes);
		thirdCellView.setLayoutParams(cellLayoutParams);

		View spacer3 = new View(getContext());
		spacer3.setLayoutParams(spacerParams);

		fourthCellView = instantiateIssueCellView(getContext(), attributes);
		fourthCellView.setLayoutParams(cellLayoutParams);

		this.addView(firstCellView);
		this.addView(spacer1);
		this.addView(secondCellView);
		this.addView(spacer2);
		this.addView(thirdCellView);
		this.addView(spacer3);
		this.addView(fourthCellView);
	}

	/**
	 * Subclasses can return a different cell; it runs four times from the constructor, before any
	 * subclass fields are initialised.
	 */
	protected IssueCellView instantiateIssueCellView(Context context, IssuePagerViewAttributesSet attributes) {
        return new IssueCellView(getContext(), attributes);
    }

	@Override
	public void updateModel(FourIssuesItem fourIssuesItem) {
		this.fourIssuesItem = fourIssuesItem;
		// Only cells with a matching index get a new issue here; with two issues, cells three and
		// four are left as they were and are made INVISIBLE below.
		if (this.fourIssuesItem.getIssues().size() > 0)
			firstCellView.updateModel(this.fourIssuesItem.getIssues().get(0));
		if (this.fourIssuesItem.getIssues().size() > 1)
			secondCellView.updateModel(this.fourIssuesItem.getIssues().get(1));
		if (this.fourIssuesItem.getIssues().size() > 2)
			thirdCellView.updateModel(this.fourIssuesItem.getIssues().get(2));
		if (this.fourIssuesItem.getIssues().size() > 3)
			fourthCellView.updateModel(this.fourIssuesItem.getIssues().get(3));

		// INVISIBLE, unlike GONE, keeps each hidden cell's space, so visible cells keep their
		// width and position; the first cell always holds an issue in this branch.
		if (fourIssuesItem.getIssues().size() != 0) {
			fourthCellView.setVisibility(fourIssuesItem.getIssues().size() > 3 ? View.VISIBLE : View.INVISIBLE);
			thirdCellView.setVisibility(fourIssuesItem.getIssues().size() > 2 ? View.VISIBLE : View.INVISIBLE);
			secondCellView.setVisibility(fourIssuesItem.getIssues().size() > 1 ? View.VISIBLE : View.INVISIBLE);
		} else {
			// Null gives each cell an empty state, a placeholder cover and a hidden date, without
			// changing the cells' own visibility.
			firstCellView.updateModel(null);
			secondCellView.updateModel(null);
			thirdCellView.updateModel(null);
			fourthCellView.updateModel(null);
		}
	}

	public void addRootActionListener(List<IssuePagerListener> rootActionListeners) {
		this.rootActionListeners.clear();
		// This same list object is passed to all four cells, and each cell copies it again into
		// its own list.
		this.rootActionListeners.addAll(rootActionListeners);
		firstCellView.addRootActionListener(this.rootActionListeners);
		secondCellView.addRootActionListener(this.rootActionListeners);
		thirdCellView.addRootActionListener(this.rootActionListeners);
		fourthCellView.addRootActionListener(this.rootActionListeners);
	}
}
