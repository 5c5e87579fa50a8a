package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Informed when an issue of the pager is selected
 */
public interface IssuePagerListener {
    /**
     * Receives the issue selected in the pager.
     */
    void onIssuesSelected(IssueKiosk issue);
}
