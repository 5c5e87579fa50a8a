package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback for a voucher redeem, receiving the voucher code and an error value.
 */
public interface VoucherListener {

    /**
     * The code comes back with the result, so callers can tell redeems apart.
     */
    public void onVoucherFinished(String code, ConnectionError error);

}
