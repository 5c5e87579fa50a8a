/*
 * Groups the issues shown on one pager page, copying any given list into its own ArrayList; null
 * or empty input leaves it empty.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom issue item used to display 4 issues covers in the {@link IssuePagerView}.
 */
public class FourIssuesItem {

	private List<IssueKiosk> issues;

	public FourIssuesItem(List<IssueKiosk> issues) {
		this.issues = new ArrayList<IssueKiosk>();
		if (issues != null && issues.size() > 0)
			this.issues.addAll(issues);
	}

	public void setIssues(List<IssueKiosk> newIssues) {
		this.issues.clear();
		if (newIssues != null && newIssues.size() > 0)
			this.issues.addAll(newIssues);
	}

	public List<IssueKiosk> getIssues() {
		// Returns the internal list, not a copy, so edits made by callers change this item.
		return this.issues;
	}

}
