/*
 * Keeps one bound connection to PdfRendererService and forwards page renders to it. On connect it
 * wraps the binder with asInterface, sends the current document's key and path from
 * InputStreamFactory, and runs any waiting render on its own executor. renderPage calls the
 * service at once when bound; otherwise it rebinds and stores a single pending callback. That
 * callback runs on connect or gets null on disconnect. releaseAll unbinds everything and clears
 * the shared document fields.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.Collection;
import java.util.HashMap;

public final class PdfRendererConnection {

    /**
     * Static, so the last constructed connection decides which service bindService starts for
     * every instance.
     */
    private static Class<?> serviceClass;
    private static String documentKey;
    private static String documentPath;

    Context context;
    PdfRenderer service = null;

    /**
     * Keyed by service class; getInstance only ever uses PdfRendererService.
     */
    private static HashMap<Class<?>, PdfRendererConnection> instances = new HashMap<Class<?>, PdfRendererConnection>();
    SingleThreadExecutor executor = new SingleThreadExecutor();

    interface ServiceReadyCallback {
        void onServiceReady(PdfRenderer service);
    }

    /**
     * Holds at most one waiting render; each renderPage call clears it first, so a later call
     * replaces an earlier unserved one whose callback is then never invoked.
     */
    ServiceReadyCallback pendingCallback;

    ServiceConnection connection = new ServiceConnection() {

        // A waiting render receives null, which renderPage turns into onSuccess(null) so the
        // caller can move on.
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (pendingCallback != null) {
                pendingCallback.onServiceReady(service);
                pendingCallback = null;
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            PdfRendererConnection.this.service = PdfRenderer.PdfRendererStub.asInterface(service);

            // Send the current document's key and path to the service
            if (InputStreamFactory.getInstance() != null) {

                documentKey = InputStreamFactory.getInstance().getKey();
                documentPath = InputStreamFactory.getInstance().getDocumentPath();

                // initDocument is sent only when both values are non-empty; a RemoteException here
                // is ignored and connecting continues.
                if (!TextUtils.isEmpty(documentKey) && !TextUtils.isEmpty(documentPath)) {
                    try {
                        PdfRendererConnection.this.service.initDocument(documentKey, documentPath);
                    } catch (RemoteException e) {
                    }
                }
            }

            // The waiting render runs on the executor rather than in this callback, since
            // renderPageToFile blocks until the service finishes.
            if (pendingCallback != null)
                new Task<PdfRendererConnection.ServiceReadyCallback, Object>(pendingCallback) {

                    @Override
                    public Object doInBackground() {
                        if (PdfRendererConnection.this.service != null)
                            _data.onServiceReady(PdfRendererConnection.this.service);
                        return null;
                    }

                    @Override
                    public void postExecute(Object result) {
                    }

                }.executeOnExecutor(executor);
            pendingCallback = null;
        }
    };

    private PdfRendererConnection(Context context, Class<?> serviceClass) {
        // Uses the application context so the binding does not hold on to the caller's context.
        this.context = context.getApplicationContext();
        PdfRendererConnection.serviceClass = serviceClass;
        bindService();
    }

    public static PdfRendererConnection getInstance(Context context) {
        PdfRendererConnection instance = instances.get(PdfRendererService.class);
        if (instance == null) {
            instance = new PdfRendererConnection(context, PdfRendererService.class);
            instances.put(PdfRendererService.class, instance);
        }
        return instance;
    }

    private void bindService() {
        Intent intent = new Intent(context, serviceClass);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Synchronized, so concurrent callers run one at a time; when bound, the remote call and the
     * callback both finish before this returns.
     */
    public synchronized void renderPage(final String path,
                                           final String outputPath, final int pageIndex,
                                           final int width, final int height, final RenderCallback callback) {

        pendingCallback = null;

        if (service != null) {
            try {
                service.renderPageToFile(path, outputPath, pageIndex, width, height);
                callback.onSuccess(outputPath);
            } catch (RemoteException e) {
                callback.onFailure();
            }
        } else {
            // Rebinds and defers the render until onServiceConnected or onServiceDisconnected
            // fires.
            bindService();
            pendingCallback = new PdfRendererConnection.ServiceReadyCallback() {

                @Override
                public void onServiceReady(PdfRenderer service) {
                    if (service != null) {
                        try {
                            PdfRendererConnection.this.service.renderPageToFile(path, outputPath, pageIndex, width, height);
                            callback.onSuccess(outputPath);
                        } catch (RemoteException e) {
                            callback.onFailure();
                        }
                    } else {
                        callback.onSuccess(null);
                    }
                }
            };
        }
    }

    /**
     * After this call instances is an empty map, so getInstance creates and binds a new connection.
     */
    public static void releaseAll() {
        // Unbinds every connection with the context it bound with, then resets the map and the
        // shared document key and path.
        if (instances != null) {
            Collection<PdfRendererConnection> allConnections = instances.values();
            for (PdfRendererConnection connection : allConnections) {
                connection.context.unbindService(connection.connection);
            }

            instances.clear();
        }

        instances = new HashMap<Class<?>, PdfRendererConnection>();
        documentKey = null;
        documentPath = null;
    }
}
