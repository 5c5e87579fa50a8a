/*
 * Action description carrying a notification name and a string parameter. Its constructor fixes
 * the action type to the broadcast-notification constant.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Sends a notification with a name and a parameter to the application.
 */
public class AveActionBroadcastNotification extends AveActionDescription {
    /**
     * An explicit serial version keeps the identifier fixed across recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both strings start null and are stored as given.
     */
    private String _notificationName;
    private String _parameter;

    public AveActionBroadcastNotification() {
        super(ACTION_TYPE_BROADCAST_NOTIFICATION);
    }

    public String getNotificationName() {
        return _notificationName;
    }

    public void setNotificationName(String notificationName) {
        _notificationName = notificationName;
    }

    public String getParameter() {
        return _parameter;
    }

    public void setParameter(String parameter) {
        _parameter = parameter;
    }
}
