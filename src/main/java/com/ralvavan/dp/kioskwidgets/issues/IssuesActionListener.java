/*
 * Declares one callback per user action on a kiosk issue, each receiving the view involved and the
 * issue.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.view.View;

import com.ralvavan.dp.kioskwidgets.kiosk.ReaderActionListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

/**
 * Receives the actions of the user on the issues
 */
public interface IssuesActionListener {
    void onReadActionHappened(View view, IssueKiosk issue);

    /**
     * This overload also takes the reader action listener to use and a map of extra parameters.
     */
    void onReadActionHappened(ReaderActionListener readerActionListener, View view, IssueKiosk issue, Map<String, Object> params);

    void onReadPreviewActionHappened(View view, IssueKiosk issue);

    void onReadPreviewActionHappened(ReaderActionListener readerActionListener, View view, IssueKiosk issue, Map<String, Object> params);

    void onDeleteActionHappened(View view, IssueKiosk issue);

    void onCancelDownloadActionHappened(View view, IssueKiosk issue);

    void onDownloadActionHappened(View view, IssueKiosk issue);

    /**
     * Preview downloads have their own start and cancel callbacks, separate from the download
     * callbacks above.
     */
    void onCancelDownloadPreviewActionHappened(View view, IssueKiosk issue);

    void onDownloadPreviewActionHappened(View view, IssueKiosk issue);

    void onBuyActionHappened(View view, IssueKiosk issue);

    void onSelectActionHappened(View view, IssueKiosk issue);
}
