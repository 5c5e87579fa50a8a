package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.utils.zave.ZavePart;
import java.util.List;

/**
 * Callback for the source of an issue: its url, key hash and kind, with the parts of a multi part source.
 */
public interface SourceIssueListener {

    /**
     * Receives the url, key hash and kind of the issue's source; parts lists the pieces of a multi
     * part source.
     */
    public void onIssueSourceFinished(String issueId, String sourceUrl, String keyHash, String kind, ConnectionError error, List<ZavePart> parts);

}
