/*
 * Holds the signed-in account's mail, password, connection type, metadata string, session token
 * and subscribed product ids. The constructor fills these fields from a private SharedPreferences
 * file, and save writes them back. The stored remember flag, read in load, decides whether any
 * stored value is used at all. Callers change fields through the setters, and the changes outlive
 * this object only after save, or after reset, which saves by itself. The session token lives only
 * in memory, since neither load nor save touches it.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class UserData {
    private static final String ACCOUNT_CONNECTION_TYPE_KEY = "ConnectionType";
    private static final String ACCOUNT_PREF = "AccountPref";
    private static final String METADATAS_KEY = "Metadatas";
    private static final String PASSWORD_KEY = "PasswordKey";
    private static final String REMEMBER_USER_DATAS_KEY = "RememberUserDatas";
    private static final String SUBSCRIBED_TITLES_KEY = "SubscribedTitlesKey";
    private static final String USER_KEY = "UserMailKey";
    private static final String USER_TOKEN_KEY = "UserSessionToken";
    /**
     * Null when remembering is off, after reset, or when set to null; isLinked and save both check
     * for null before using it.
     */
    private ConnectionHelper.AccountConnectionType _userConnectionType;
    private String _userMail = "";
    private String _password = "";
    private String _userSessionToken = "";
    private ArrayList<String> _subscribedProducts = new ArrayList<>();
    /**
     * After construction this is a string ("" when nothing is stored); it becomes null only
     * through reset or setMetadatas(null).
     */
    private String _metadatas = null;
    /**
     * Saved as the remember flag, so false makes the next load ignore every other stored value.
     */
    private boolean _isUserDataPersistent;

    public UserData(Context context) {
        load(context);
    }

    private final void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        // A missing flag counts as true, so on a fresh install every key is read with its ""
        // default and the data is marked persistent.
        if (preferences.getBoolean(REMEMBER_USER_DATAS_KEY, true)) {
            this._userMail = preferences.getString(USER_KEY, "");
            this._password = preferences.getString(PASSWORD_KEY, "");
            this._metadatas = preferences.getString(METADATAS_KEY, "");
            this._userConnectionType = ConnectionHelper.AccountConnectionType.createAccountConnectionType(preferences.getString(ACCOUNT_CONNECTION_TYPE_KEY, ""));
            this._isUserDataPersistent = true;
            loadUserSubscriptions(preferences);
            return;
        }
        // With remembering off, nothing stored is read and every field is cleared; metadata
        // becomes "" rather than null.
        this._userMail = "";
        this._password = "";
        this._userSessionToken = "";
        this._metadatas = "";
        this._userConnectionType = null;
        this._isUserDataPersistent = false;
        this._subscribedProducts = new ArrayList<>();
    }

    public final void save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_KEY, this._userMail);
        editor.putString(PASSWORD_KEY, this._password);
        editor.putBoolean(REMEMBER_USER_DATAS_KEY, this._isUserDataPersistent);
        // The connection type key is written only when a type is set.
        if (this._userConnectionType != null) {
            editor.putString(ACCOUNT_CONNECTION_TYPE_KEY, this._userConnectionType.getConnectionTypeKey());
        }
        // Subscriptions are stored as a JSON array string such as ["a","b"], which
        // loadUserSubscriptions parses back.
        editor.putString(SUBSCRIBED_TITLES_KEY, new JSONArray(this._subscribedProducts).toString());
        editor.putString(METADATAS_KEY, this._metadatas);
        // commit writes synchronously, so the values are on disk when save returns.
        editor.commit();
    }

    public final boolean isLinked() {
        if (TextUtils.isEmpty(this._userMail)) {
            return false;
        }
        // Linked needs a non-empty mail plus either a non-empty password or the FacebookType
        // connection; mail "x" with password "" is linked under FacebookType and not linked with a
        // null type.
        return !TextUtils.isEmpty(this._password) || (this._userConnectionType != null && this._userConnectionType.equals(ConnectionHelper.AccountConnectionType.FacebookType));
    }

    /**
     * Clears the account fields and subscriptions, then saves; the remember flag keeps its current
     * value.
     */
    public final void reset(Context context) {
        setUserMail("");
        setPassword("");
        this._userSessionToken = "";
        setAccountConnectionType(null);
        this._subscribedProducts.clear();
        this._metadatas = null;
        save(context);
    }

    public final void setUserMail(String value) {
        this._userMail = value;
    }

    public final String getUserMail() {
        return this._userMail;
    }

    public final void setPassword(String value) {
        this._password = value;
    }

    public final String getPassword() {
        return this._password;
    }

    public final String getMetadatas() {
        return this._metadatas;
    }

    public final String getUserSessionToken() {
        return this._userSessionToken;
    }

    public final void setUserSessionToken(String userSessionToken) {
        this._userSessionToken = userSessionToken;
    }

    public final void setMetadatas(String value) {
        this._metadatas = value;
    }

    /**
     * A valid sku is added once, and duplicates are skipped; any invalid report clears the whole
     * list, not just that sku, so ["a","b"] with ("a", false) becomes [].
     */
    public final void setSubscriptionValid(String sku, boolean isValid) {
        if (!isValid || this._subscribedProducts.contains(sku)) {
            if (!isValid) {
                this._subscribedProducts.clear();
                return;
            }
            return;
        }
        this._subscribedProducts.add(sku);
    }

    public final boolean isSubscriptionValid(String sku) {
        return this._subscribedProducts.contains(sku);
    }

    /**
     * Returns the internal list itself, so changes the caller makes alter this object's state.
     */
    public final List<String> getSubscribedProducts() {
        return this._subscribedProducts;
    }

    public final void setIsUserDataPersistent(boolean value) {
        this._isUserDataPersistent = value;
    }

    public final boolean isUserDataPersistent() {
        return this._isUserDataPersistent;
    }

    /**
     * A missing key or unparsable JSON leaves the current list as it is; only a successful parse
     * replaces its contents.
     */
    private final void loadUserSubscriptions(SharedPreferences preferences) {
        ArrayList<String> subscriptions = null;
        String serialization = preferences.getString(SUBSCRIBED_TITLES_KEY, null);
        if (serialization != null) {
            try {
                subscriptions = jsonArrayToArrayList(new JSONArray(serialization));
            } catch (JSONException e) {
            }
            if (subscriptions != null) {
                this._subscribedProducts.clear();
                this._subscribedProducts.addAll(subscriptions);
            }
        }
    }

    /**
     * Each element is turned into a string with toString, so a stored [1,"x"] yields "1" and "x";
     * a null source gives an empty list.
     */
    private static final ArrayList<String> jsonArrayToArrayList(JSONArray source) throws JSONException {
        ArrayList<String> output = new ArrayList<>();
        if (source != null) {
            for (int i = 0; i < source.length(); i++) {
                output.add(source.get(i).toString());
            }
        }
        return output;
    }

    public final void setAccountConnectionType(ConnectionHelper.AccountConnectionType accountConnection) {
        this._userConnectionType = accountConnection;
    }

    public final ConnectionHelper.AccountConnectionType getAccountConnectionType() {
        return this._userConnectionType;
    }
}
