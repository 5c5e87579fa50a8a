package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for the account metadata request, receiving an error value and the metadata.
 */
public interface AccountMetadatasListener {

    /**
     * Here the error comes first, before the metadata string.
     */
    public void onAccountMetadatasRetrieved(ConnectionError error, String metadatas);

}
