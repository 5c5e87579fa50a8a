/*
 * Declares callbacks for the controller's account requests; each receives the controller that made
 * the request, so one listener can serve several controllers.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.Map;

/**
 * Informed of the results of the account requests
 */
public interface KioskKitConnectionListener {
    void onAccountCreated(KioskKitController controller, ConnectionError error);

    /**
     * Account lookup reports a found flag instead of an error value.
     */
    void onAccountFounded(KioskKitController controller, boolean founded);

    /**
     * Linking also reports a login along with the error value.
     */
    void onAccountLinked(KioskKitController controller, String login, ConnectionError error);

    void onAccountUnlinked(KioskKitController controller, ConnectionError error);

    void onAdvantageNumberTested(KioskKitController controller, ConnectionError error);

    void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError error);

    void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> informations);
}
