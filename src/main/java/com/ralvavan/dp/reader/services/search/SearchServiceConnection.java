/*
 * Keeps one process-wide binding to DocumentsIndexManagerService. The first getInstance call
 * creates it and binds with BIND_AUTO_CREATE. On connection the binder is wrapped by asInterface
 * into searchService and passed to the public listener, and on disconnection the binding is
 * retried a limited number of times.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class SearchServiceConnection
{
    public ISearchService searchService;
    public Context context;
    public OnServiceConnectedListener listener;
    private static SearchServiceConnection instance;

    public static SearchServiceConnection getInstance(Context context)
    {
        // Later calls return the existing instance and ignore their context.
        if (instance == null)
        {
            instance = new SearchServiceConnection(context);
        }
        return instance;
    }

    private SearchServiceConnection(Context context)
    {
        this.context = context;
        bindService();
    }

    final void bindService()
    {
        // Binding is skipped while a service is held; onServiceDisconnected clears the field first
        // so that its rebind goes through.
        if (this.searchService == null)
        {
            Intent intent = new Intent(this.context, DocumentsIndexManagerService.class);
            this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        }

    }
    public interface OnServiceConnectedListener
    {
        void onConnected(ISearchService service);
    }

    int reconnectCount = 0;

    public ServiceConnection connection = new ServiceConnection()
    {
        public final void onServiceDisconnected(ComponentName componentName)
        {
            SearchServiceConnection.this.searchService = null;
            // Disconnects seen with a count of 0, 1 or 2 rebind; a fourth disconnect with no
            // connection in between does not, and each connection resets the count.
            if (SearchServiceConnection.this.reconnectCount < 3) {
                SearchServiceConnection.this.bindService();
            }
            SearchServiceConnection.this.reconnectCount++;
        }

        public final void onServiceConnected(ComponentName componentName, IBinder binder)
        {
            SearchServiceConnection.this.reconnectCount = 0;
            SearchServiceConnection.this.searchService = ISearchService.SearchServiceStub.asInterface(binder);
            // A listener assigned after this point is not called until the next connection.
            if (SearchServiceConnection.this.listener != null) {
                SearchServiceConnection.this.listener.onConnected(SearchServiceConnection.this.searchService);
            }
        }
    };
}
