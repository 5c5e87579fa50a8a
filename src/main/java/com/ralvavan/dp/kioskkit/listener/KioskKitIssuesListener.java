/*
 * Single-method callback that hands a listener a Title, its list of Issue objects and a
 * ConnectionError in one call.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Informed when the issues have been retrieved
 */
public interface KioskKitIssuesListener {
    void onIssuesUpdated(Title type, List<Issue> issues, ConnectionError error);
}
