package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

/**
 * Informed when the source of an issue has been retrieved
 */
public interface KioskKitSourceListener {
    /**
     * Receives the issue and its source model.
     */
    void onSourceRetrieved(Issue issue, Source source, ConnectionError error);
}
