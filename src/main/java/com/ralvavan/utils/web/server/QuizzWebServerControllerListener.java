/*
 * Listener interface adding one callback that receives a request's command, URI, body text and
 * parameter map.
 */
package com.ralvavan.utils.web.server;

import java.util.Map;

public interface QuizzWebServerControllerListener extends WebServerControllerListener
{
    void onRequestReceived(String command, String uri, String bodyContent, Map<String, String> parameters);
}
