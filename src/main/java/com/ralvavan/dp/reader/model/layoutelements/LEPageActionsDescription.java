/*
 * Keeps the actions to run when the page appears, in the order addPageAppearsAction received them;
 * the list starts empty.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * An element without view that runs its actions when its page appears.
 */
public class LEPageActionsDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;

	private List<AveActionDescription> _pageAppearsActions = new ArrayList<AveActionDescription>();

	/**
	 * Returns the backing list, not a copy; an element with no actions gives an empty list rather
	 * than null.
	 */
	public List<AveActionDescription> getPageAppearsActions() {
		return _pageAppearsActions;
	}

	public void addPageAppearsAction(AveActionDescription action) {
		_pageAppearsActions.add(action);
	}
}
