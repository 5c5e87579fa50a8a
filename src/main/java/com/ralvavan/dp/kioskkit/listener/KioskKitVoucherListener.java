package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Informed of the result of a voucher use
 */
public interface KioskKitVoucherListener {
    /**
     * Called when the voucher of the given code has been used.
     */
    void onUseVoucherCompleted(String code);

    /**
     * Called when the use of the voucher of the given code fails.
     */
    void onUseVoucherFailed(String code, ConnectionError error);
}
