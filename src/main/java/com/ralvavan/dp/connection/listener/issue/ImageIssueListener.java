/*
 * Declares four callbacks, one per image kind of an issue, each receiving its result as a map of
 * named values.
 */
package com.ralvavan.dp.connection.listener.issue;

import java.util.HashMap;

/**
 * Callbacks for the images of an issue.
 */
public interface ImageIssueListener {

    /**
     * None of these callbacks takes a separate error argument.
     */
    public void onIssueThumbFinished(HashMap<String, Object> result);

    public void onIssueMiniThumbFinished(HashMap<String, Object> result);

    public void onIssuePreviewFinished(HashMap<String, Object> result);

    public void onIssueSummaryFinished(HashMap<String, Object> result);

}
