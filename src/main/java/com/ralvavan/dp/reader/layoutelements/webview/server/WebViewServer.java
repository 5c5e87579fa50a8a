/*
 * Runs a small NanoHTTPD server that receives requests from the reader's web views and passes them
 * to one listener shared by all instances. Each request is first offered to the listener, which
 * may take it over. Otherwise a PUT or POST body is parsed into a map. A quiz listener also gets
 * the endPoint, userName and password fields, and the parsed values are then reported as saved.
 */
package com.ralvavan.dp.reader.layoutelements.webview.server;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class WebViewServer extends NanoHTTPD {

    /** The end point the quizz results go to. */
    public String endPoint;

    /** The user name for the end point. */
    public String userName;

    /** The password for the end point. */
    public String password;

    /** The context. */
    private Context context;

    /** The controller listener. */
    private static WebServerControllerListener controllerListener;

    /**
     * Instantiates a new web view server.
     * 
     * @param context
     *            the context
     */
    public WebViewServer(final Context context) {
        // Binds to the loopback address on port 1510, so only clients on the same device can
        // connect.
        super("127.0.0.1", 1510);

        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Response serve(IHTTPSession session) {
        boolean intercepted = false;
        if (controllerListener != null) {
            // A true return means the listener handled the request: parsing and both notifications
            // are skipped, but the fixed reply below is still sent.
            intercepted = controllerListener.onRequestReceived(session);
        }
        if (!intercepted) {
            Map<String, String> files = new HashMap<String, String>();
            Method method = session.getMethod();
            // Only PUT and POST bodies are parsed. For any other method files stays empty, so
            // onRequestSaved receives an empty list.
            if (Method.PUT.equals(method) || Method.POST.equals(method)) {
                try {
                    session.parseBody(files);
                }
                catch (IOException ioe) {
                    // A body that cannot be read ends the request with a 500 text reply, and no
                    // listener notification is sent.
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain",
                            "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
                }
                catch (ResponseException re) {
                    return newFixedLengthResponse(re.getStatus(), "text/plain", re.getMessage());
                }
            }
            // The endPoint, userName and password fields are public and read at request time, so
            // they must be set before quiz results arrive.
            if (controllerListener != null && controllerListener instanceof QuizzWebServerControllerListener) {
                ((QuizzWebServerControllerListener) controllerListener).onRequestReceived(endPoint, userName, password,
                        files);
            }
            if (controllerListener != null) {
                controllerListener.onRequestSaved(new ArrayList<String>(files.values()));
            }
        }
        // Every path that does not fail during parsing, including intercepted requests, ends with
        // this same HTML body.
        return newFixedLengthResponse("<html><body><h1>Hello server</h1>\n");
    }

    /**
     * Sets the controller listener.
     * 
     * @param controllerListener
     *            the new controller listener
     */
    public static void setControllerListener(final WebServerControllerListener controllerListener) {
        // The listener is static, so setting it here changes the behaviour of every server
        // instance at once.
        WebViewServer.controllerListener = controllerListener;
    }
}
