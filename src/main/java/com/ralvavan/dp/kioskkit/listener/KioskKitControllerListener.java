package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * Informed of the controller's login, issue list and error events
 */
public interface KioskKitControllerListener {
    /**
     * Called when the login succeeds.
     */
    void onLoginCompleted(KioskKitController controller);

    /**
     * Called when the login fails, with the error.
     */
    void onLoginFailed(KioskKitController controller, ConnectionError error);

    /**
     * Called when the issue list has changed.
     */
    void onIssueListUpdated(KioskKitController controller);

    /**
     * Called when the content of the given issue has changed.
     */
    void onIssueContentUpdated(KioskKitController controller, Issue issue);

    /**
     * Called for an error that does not belong to another callback.
     */
    void onError(KioskKitController controller, ConnectionError error);

    /**
     * Informed that the data of the given issues, no longer available, may be removed.
     */
    void canRemoveDataForIssue(List<Issue> issues);

    /**
     * Informed when the title list has been updated.
     */
    default void onTitleListUpdated(KioskKitController controller) {
    }

    /**
     * Informed when the availability of the given issues has changed.
     */
    default void onIssuesAvailabilityChanged(KioskKitController controller, List<Issue> issues) {
    }
}
