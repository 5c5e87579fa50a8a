package com.ralvavan.utils.web.server;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;

/**
 * Listener of the reader's local web server: it may take over a request, and is told of the files
 * saved from each request.
 */
public interface WebServerControllerListener
{
    /**
     * @return true when the listener handled the request itself
     */
    boolean onRequestReceived(NanoHTTPD.IHTTPSession session);

    /**
     * Receives the paths of the files saved from the body of a request.
     */
    void onRequestSaved(ArrayList<String> files);
}
