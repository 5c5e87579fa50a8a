package com.ralvavan.dp.reader.layoutelements.webview.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

/**
 * Starts and stops an in-app web server.
 */
public final class ServerRunner {

    private ServerRunner() {
    }

    /**
     * Starts the server on its own thread; a server that can't open its port stays stopped.
     */
    public static void run(NanoHTTPD server) {
        try {
            // NanoHTTPD.start opens the port and serves on a background thread, returning at once.
            server.start();
        } catch (IOException e) {
            // On failure the server is stopped and the error is not passed to the caller.
            server.stop();
        }
    }

    /**
     * Stops the server and frees its port.
     */
    public static void stopInstance(NanoHTTPD server) {
        server.stop();
    }
}
