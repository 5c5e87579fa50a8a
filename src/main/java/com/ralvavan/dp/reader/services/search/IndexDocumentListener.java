/*
 * Asks the search service to index one stored path as soon as the connection reports a bound
 * service.
 */
package com.ralvavan.dp.reader.services.search;

import android.os.RemoteException;

public final class IndexDocumentListener
        implements SearchServiceConnection.OnServiceConnectedListener
{
    final SearchServiceConnection connection;
    final String path;

    public IndexDocumentListener(SearchServiceConnection connection, String path)
    {
        this.connection = connection;
        this.path = path;
    }


    public final void onConnected(ISearchService service)
    {
        try
        {
            // A RemoteException from this call is swallowed, and the request is not repeated.
            service.indexDocument(this.path);
            return;
        }
        catch (RemoteException e) {}
    }
}
