/*
 * Declares callbacks reporting a restore in three stages: the retrieved transactions, progress on
 * one transaction, and completion.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * Informed of the progress of the transactions restore
 */
public interface KioskKitRestoreTransactionsListener {
    void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError error);

    /**
     * Progress gives the current transaction with its index among count transactions.
     */
    void onTransactionRestoring(TransactionData transaction, int index, int count);

    void onAllTransactionsRestored(ConnectionError error);
}
