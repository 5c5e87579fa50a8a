/*
 * Represents one connection failure as a ConnectionErrorType paired with message text.
 * ConnectionErrorFactory creates the instance and calls setType, which stores the type and fills
 * the message from the factory's string lookup; an optional additional message can be set
 * afterwards and is appended by getMessage. The nested enum also converts numeric error codes back
 * to types.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;
import android.text.TextUtils;

/**
 * For a given error, it returns the error Id and a message.<br />
 * You should use the ConnectionErrorFactory to get this class.
 *
 */
public class ConnectionError
{

    /**
     * Each constant carries an int code exposed through getConnectionError; codes do not follow
     * declaration order, so ordinal() is not the code, e.g. BadApplicationError has ordinal 7 but
     * code 6.
     */
    public enum ConnectionErrorType
    {
        NoError(0),
        NoConnectionError(1),
        SessionExistError(2),
        NoSessionError(3),
        UserSessionExistError(4),
        BadParameterError(5),
        BadMarketPlaceError(-6),
        BadApplicationError(6),
        ServerError(7),
        MissingAppCertificateError(8),
        DBError(101),
        ActionFailedError(102),
        MissingFieldsError(103),
        TimeOutError(104),
        MalformedDataError(105),
        CorruptFileError(106),
        NoServerConnectionError(201),
        BadLoginError(202),
        InvalidLoginError(203),
        InvalidPasswordError(204),
        LoginAlreadeyUsedError(205),
        UserCreationFailedError(206),
        UserLimitReachedError(209),
        UserNotFoundError(212),
        BundleIdAlreadyUsedError(301),
        IssueNotFoundError(305),
        AddIssueNoProductFoundError(306),
        IssueNotAcquiredError(309),
        ManifestMismatchError(401),
        ReceiptAlreadyUsedError(403),
        LocationUnavailable(500),
        BadVoucherCodeError(602),
        ConnectionCouldNotBeEstablishedError(999),
        UnknownError(1000),
        UnknownProductError(2000),
        UserCancelNoError(2001),
        NoTitlesError(2002),
        NoIssuesError(2003),
        DemoEnable(2004),
        MissingInitializationError(2005),
        DecodedResponseError(2006),
        IssueAlreadyBoughtError(2007),
        SubscriptionAlreadyBoughtError(2008),
        NoTransactionsToRestore(2009),
        InAppProductSkuError(2010),
        ConsumableAlreadyBoughtError(2011),
        PushServiceError(2020),
        PushServiceMissing(2021),
        PushServiceUpdateRequired(2022),
        PushServiceDisabled(2023),
        PushServiceInvalid(2024),
        ServerError503(2025),
        CouldNotAccessUserDataError(2026);

        /**
         * Set once in the constructor and returned unchanged by getConnectionError.
         */
        private int _connectionError;

        ConnectionErrorType(int connectionError)
        {
            _connectionError = connectionError;
        }

        /**
         * Returns the code given in the declaration, e.g. 104 for TimeOutError.
         */
        public final int getConnectionError()
        {
            return _connectionError;
        }

        /**
         * Get error-type by int status message
         * @param error
         * @return return the ConnectionErrorType
         */
        public static ConnectionErrorType getConnectionErrorType(int error)
        {
            // Starts at UnknownError so any int without a case below, such as 42, returns
            // UnknownError instead of null.
            ConnectionErrorType connectionErrorType = ConnectionErrorType.UnknownError;
            // The switch lists each code explicitly rather than searching values(), so a new
            // constant needs its own case here to be recognised from an int; e.g. 204 yields
            // InvalidPasswordError.
            switch (error)
            {
                case 0:
                    connectionErrorType = ConnectionErrorType.NoError;
                    break;
                case 1:
                    connectionErrorType = ConnectionErrorType.NoConnectionError;
                    break;
                case 2:
                    connectionErrorType = ConnectionErrorType.SessionExistError;
                    break;
                case 3:
                    connectionErrorType = ConnectionErrorType.NoSessionError;
                    break;
                case 4:
                    connectionErrorType = ConnectionErrorType.UserSessionExistError;
                    break;
                case 5:
                    connectionErrorType = ConnectionErrorType.BadParameterError;
                    break;
                case 6:
                    connectionErrorType = ConnectionErrorType.BadApplicationError;
                    break;
                case 7:
                    connectionErrorType = ConnectionErrorType.ServerError;
                    break;
                case 8:
                    connectionErrorType = ConnectionErrorType.MissingAppCertificateError;
                    break;
                case 101:
                    connectionErrorType = ConnectionErrorType.DBError;
                    break;
                case 102:
                    connectionErrorType = ConnectionErrorType.ActionFailedError;
                    break;
                case 103:
                    connectionErrorType = ConnectionErrorType.MissingFieldsError;
                    break;
                case 104:
                    connectionErrorType = ConnectionErrorType.TimeOutError;
                    break;
                case 105:
                    connectionErrorType = ConnectionErrorType.MalformedDataError;
                    break;
                case 106:
                    connectionErrorType = ConnectionErrorType.CorruptFileError;
                    break;
                case 201:
                    connectionErrorType = ConnectionErrorType.NoServerConnectionError;
                    break;
                case 202:
                    connectionErrorType = ConnectionErrorType.BadLoginError;
                    break;
                case 203:
                    connectionErrorType = ConnectionErrorType.InvalidLoginError;
                    break;
                case 204:
                    connectionErrorType = ConnectionErrorType.InvalidPasswordError;
                    break;
                case 205:
                    connectionErrorType = ConnectionErrorType.LoginAlreadeyUsedError;
                    break;
                case 206:
                    connectionErrorType = ConnectionErrorType.UserCreationFailedError;
                    break;
                case 209:
                    connectionErrorType = ConnectionErrorType.UserLimitReachedError;
                    break;
                case 212:
                    connectionErrorType = ConnectionErrorType.UserNotFoundError;
                    break;
                case 301:
                    connectionErrorType = ConnectionErrorType.BundleIdAlreadyUsedError;
                    break;
                case 305:
                    connectionErrorType = ConnectionErrorType.IssueNotFoundError;
                    break;
                case 306:
                    connectionErrorType = ConnectionErrorType.AddIssueNoProductFoundError;
                    break;
                case 309:
                    connectionErrorType = ConnectionErrorType.IssueNotAcquiredError;
                    break;
                case 401:
                    connectionErrorType = ConnectionErrorType.ManifestMismatchError;
                    break;
                case 403:
                    connectionErrorType = ConnectionErrorType.ReceiptAlreadyUsedError;
                    break;
                case 602:
                    connectionErrorType = ConnectionErrorType.BadVoucherCodeError;
                    break;
                case 999:
                    connectionErrorType = ConnectionErrorType.ConnectionCouldNotBeEstablishedError;
                    break;
            }
            return connectionErrorType;
        }
    }
    /**
     * Null until setType is called, so an instance built with new and never passed through setType
     * returns null from getType.
     */
    private ConnectionErrorType _type;

    /**
     * Filled by setType from ConnectionErrorFactory.getStringByErrorType; for NoError it is the
     * empty string.
     */
    private String _message;

    /**
     * Optional extra detail appended by getMessage; null or empty means nothing is appended.
     */
    private String _aditionalMessage = null;

    /**
     * Return the connection-error-type
     *
     * @return connectionErrorType
     */
    public final ConnectionErrorType getType()
    {
        return _type;
    }

    /**
     * Set the connection-error-type, it will initialize the message with the given context
     *
     * @param type
     * @param context
     */
    protected final void setType(Context context, ConnectionErrorType type)
    {
        // The message is resolved immediately with the given context, so it does not follow later
        // locale or context changes; calling setType again replaces both type and message but
        // leaves the additional message untouched.
        _type = type;

        _message = ConnectionErrorFactory.getStringByErrorType(context, type);
    }

    /**
     * @return return the message corresponding to the error-type
     */
    public final String getMessage()
    {
        // With no additional message the base text is returned unchanged; otherwise the two are
        // joined by a newline, e.g. base "Timeout" and extra "retry" give "Timeout\nretry". For
        // NoError the base is "", so the result starts with the newline.
        if (TextUtils.isEmpty(_aditionalMessage))
        {
            return _message;
        }
        return _message + "\n" + _aditionalMessage;
    }

    /**
     * Can be set before or after setType, since getMessage reads it on each call.
     */
    public final void setAditionalMessage(String aditionalMessage)
    {
        _aditionalMessage = aditionalMessage;
    }

    /**
     * Returns the raw extra text without the base message, possibly null.
     */
    public String getAditionalMessage()
    {
        return _aditionalMessage;
    }
}
