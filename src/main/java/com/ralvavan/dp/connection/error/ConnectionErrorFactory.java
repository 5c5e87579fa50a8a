/*
 * Builds ConnectionError objects and supplies their message text. One shared instance keeps the
 * application context from the first getInstance call; getError(int) maps a numeric code to a
 * ConnectionErrorType through the enum, getError(type) creates the error and calls setType, and
 * setType calls back into the static getStringByErrorType to resolve the string. getInstance has
 * to run before any getError call, because the context is held only by the instance.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;

import com.ralvavan.dp.connection.R;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;

/**
 * Create an instance of ConnectionError
 */
public class ConnectionErrorFactory
{

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static ConnectionErrorFactory _instance;

    /**
     * The application context rather than the caller's, so keeping it in a statically reachable
     * singleton does not hold on to an Activity.
     */
    private Context _context;

    private ConnectionErrorFactory(Context context)
    {
        super();

        _context = context.getApplicationContext();
    }

    /**
     * @param context
     * @return return the ConnectionErrorFactory instance
     */
    public static ConnectionErrorFactory getInstance(Context context)
    {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (_instance == null)
        {
            _instance = new ConnectionErrorFactory(context);
        }
        return _instance;
    }

    /**
     * Return the ConnectionError object associated to the int error
     *
     * @param error
     * @return ConnectionError
     */
    protected ConnectionError getError(int error)
    {
        // Codes with no case in getConnectionErrorType arrive here as UnknownError, whose message
        // is the generic unknown-error string.
        ConnectionErrorType type = ConnectionErrorType.getConnectionErrorType(error);

        return getError(type);
    }

    /**
     * Return the ConnectionError object associated to the type
     *
     * @param type
     * @return ConnectionError
     */
    public ConnectionError getError(ConnectionErrorType type)
    {
        // Each call returns a new ConnectionError, so an additional message set on one does not
        // affect others of the same type.
        ConnectionError error = new ConnectionError();
        // setType is protected in ConnectionError and callable here because both classes share a
        // package.
        error.setType(_context, type);
        return error;
    }

    /**
     * Get the string message corresponding to a connection-error-type
     *
     * @param context
     * @param connectionErrorType
     * @return a string message according to the connection-error-type
     */
    protected static String getStringByErrorType(Context context, ConnectionErrorType connectionErrorType)
    {
        // The type is compared against each constant in turn; the first match picks a string
        // resource through the given context, a few types use literal English text, and anything
        // not matched falls through to the unknown-error string.
        String message;
        if (connectionErrorType == ConnectionErrorType.NoError)
        {
            // NoError has no text, so ConnectionError.getMessage returns an empty string for it
            // unless an additional message is set.
            message = "";
        }
        else if (connectionErrorType == ConnectionErrorType.NoConnectionError)
        {
            // NoConnectionError has its own text, separate from the server-connection failures
            // below.
            message = context.getString(R.string.dp_connection_error_no_connection);
        }
        else if (connectionErrorType == ConnectionErrorType.ConnectionCouldNotBeEstablishedError)
        {
            // ConnectionCouldNotBeEstablishedError and NoServerConnectionError further down share
            // the same no-server-connection string.
            message = context.getString(R.string.dp_connection_error_no_server_connection);
        }
        else if (connectionErrorType == ConnectionErrorType.SessionExistError)
        {
            message = context.getString(R.string.dp_connection_error_session_already_exists);
        }
        else if (connectionErrorType == ConnectionErrorType.NoSessionError)
        {
            message = context.getString(R.string.dp_connection_error_no_session);
        }
        else if (connectionErrorType == ConnectionErrorType.UserSessionExistError)
        {
            // UserSessionExistError reuses the user-creation string that UserCreationFailedError
            // also uses.
            message = context.getString(R.string.dp_connection_error_user_creation);
        }
        else if (connectionErrorType == ConnectionErrorType.BadParameterError)
        {
            message = context.getString(R.string.dp_connection_error_bad_parameter);
        }
        else if (connectionErrorType == ConnectionErrorType.BadApplicationError)
        {
            message = context.getString(R.string.dp_connection_error_bad_application);
        }
        else if (connectionErrorType == ConnectionErrorType.BadMarketPlaceError)
        {
            message = context.getString(R.string.dp_connection_error_bad_marketplace);
        }
        else if (connectionErrorType == ConnectionErrorType.ServerError)
        {
            message = context.getString(R.string.dp_connection_error_server);
        }
        else if (connectionErrorType == ConnectionErrorType.MissingAppCertificateError)
        {
            message = context.getString(R.string.dp_connection_error_missing_certificate);
        }
        else if (connectionErrorType == ConnectionErrorType.DBError)
        {
            message = context.getString(R.string.dp_connection_error_database);
        }
        else if (connectionErrorType == ConnectionErrorType.ActionFailedError)
        {
            message = context.getString(R.string.dp_connection_error_action_failed);
        }
        else if (connectionErrorType == ConnectionErrorType.MissingFieldsError)
        {
            message = context.getString(R.string.dp_connection_error_missing_fields);
        }
        else if (connectionErrorType == ConnectionErrorType.TimeOutError)
        {
            message = context.getString(R.string.dp_connection_error_timeout);
        }
        else if (connectionErrorType == ConnectionErrorType.MalformedDataError)
        {
            message = context.getString(R.string.dp_connection_error_malformed_data);
        }
        else if (connectionErrorType == ConnectionErrorType.NoServerConnectionError)
        {
            message = context.getString(R.string.dp_connection_error_no_server_connection);
        }
        else if (connectionErrorType == ConnectionErrorType.BadLoginError
                || connectionErrorType == ConnectionErrorType.InvalidLoginError
                || connectionErrorType == ConnectionErrorType.InvalidPasswordError)
        {
            // The three login failures share one combined text: the account-not-valid string, a
            // space, then the check-login string.
            message = context.getString(R.string.dp_connection_error_account_not_valid) + " " + context.getString(R.string.dp_connection_error_check_login);
        }
        else if (connectionErrorType == ConnectionErrorType.LoginAlreadeyUsedError)
        {
            message = context.getString(R.string.dp_connection_error_login_already_created);
        }
        else if (connectionErrorType == ConnectionErrorType.UserCreationFailedError)
        {
            message = context.getString(R.string.dp_connection_error_user_creation);
        }
        else if (connectionErrorType == ConnectionErrorType.UserLimitReachedError)
        {
            message = context.getString(R.string.dp_connection_error_limit_reached);
        }
        else if (connectionErrorType == ConnectionErrorType.IssueNotAcquiredError)
        {
            message = context.getString(R.string.dp_connection_error_issue_not_acquired);
        }
        else if (connectionErrorType == ConnectionErrorType.ManifestMismatchError)
        {
            message = context.getString(R.string.dp_connection_error_manifest_mismatch);
        }
        else if (connectionErrorType == ConnectionErrorType.IssueNotFoundError)
        {
            message = context.getString(R.string.dp_connection_error_issue_not_found);
        }
        else if (connectionErrorType == ConnectionErrorType.AddIssueNoProductFoundError)
        {
            // AddIssueNoProductFoundError is shown with the same issue-not-found text as
            // IssueNotFoundError.
            message = context.getString(R.string.dp_connection_error_issue_not_found);
        }
        else if (connectionErrorType == ConnectionErrorType.ReceiptAlreadyUsedError)
        {
            // A fixed English literal rather than a resource lookup, so it stays the same whatever
            // the device locale; DecodedResponseError and NoTransactionsToRestore below work the
            // same way.
            message = "This transaction receipt was already used on the server. Adding the asset for this user failed.";
        }
        else if (connectionErrorType == ConnectionErrorType.NoTitlesError)
        {
            // NoTitlesError and NoIssuesError both map to the no-content-available string.
            message = context.getString(R.string.dp_connection_no_content_available);
        }
        else if (connectionErrorType == ConnectionErrorType.NoIssuesError)
        {
            message = context.getString(R.string.dp_connection_no_content_available);
        }
        else if (connectionErrorType == ConnectionErrorType.DemoEnable)
        {
            message = context.getString(R.string.dp_connection_error_this_mobile_app_is_running_in_demo_mode);
        }
        else if (connectionErrorType == ConnectionErrorType.DecodedResponseError)
        {
            message = "Error occurred while decoding response.";
        }
        else if (connectionErrorType == ConnectionErrorType.NoTransactionsToRestore)
        {
            message = "No transactions to restore.";
        }
        else if (connectionErrorType == ConnectionErrorType.InAppProductSkuError)
        {
            message = context.getString(R.string.dp_connection_error_inapp_invalid_sku);
        }
        else if (connectionErrorType == ConnectionErrorType.ConsumableAlreadyBoughtError)
        {
            // ConsumableAlreadyBoughtError is given the generic unknown-error text, the same as
            // the final else.
            message = context.getString(R.string.dp_connection_error_unknown);
        }
        else if (connectionErrorType == ConnectionErrorType.LocationUnavailable)
        {
            message = context.getString(R.string.dp_connection_error_location_unavailable);
        }
        else if (connectionErrorType == ConnectionErrorType.PushServiceError)
        {
            // PushServiceError and PushServiceInvalid share the general push-service string, while
            // Missing, UpdateRequired and Disabled each have their own.
            message = context.getString(R.string.dp_connection_error_push_service);
        }
        else if (connectionErrorType == ConnectionErrorType.PushServiceMissing)
        {
            message = context.getString(R.string.dp_connection_error_push_service_missing);
        }
        else if (connectionErrorType == ConnectionErrorType.PushServiceUpdateRequired)
        {
            message = context.getString(R.string.dp_connection_error_push_service_update_required);
        }
        else if (connectionErrorType == ConnectionErrorType.PushServiceDisabled)
        {
            message = context.getString(R.string.dp_connection_error_push_service_disabled);
        }
        else if (connectionErrorType == ConnectionErrorType.PushServiceInvalid)
        {
            message = context.getString(R.string.dp_connection_error_push_service);
        }
        else if (connectionErrorType == ConnectionErrorType.BadVoucherCodeError)
        {
            message = context.getString(R.string.dp_connection_error_voucher_not_valid);
        }
        else if(connectionErrorType == ConnectionErrorType.ServerError503)
        {
            // ServerError503 has its own string apart from ServerError; the two are separate
            // constants with codes 2025 and 7.
            message = context.getString(R.string.dp_connection_error_503);
        }
        else if(connectionErrorType == ConnectionErrorType.UnknownProductError)
        {
            message = context.getString(R.string.dp_connection_this_product_does_not_exist);
        }
        else
        {
            // Types with no branch above, e.g. UnknownError, UserNotFoundError, CorruptFileError
            // and IssueAlreadyBoughtError, fall back to the generic unknown-error string.
            message = context.getString(R.string.dp_connection_error_unknown);
        }

        return message;
    }
}
