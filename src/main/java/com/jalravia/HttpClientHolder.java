package com.jalravia;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The HTTP client shared by the hits sent by the tracker.
 */
class HttpClientHolder {

    /**
     * Never assigned in this class. It stays null until set from elsewhere.
     */
    static HttpClientHolder instance;

    final HttpClient client = HttpClients.createDefault();
}
