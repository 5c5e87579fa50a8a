/*
 * Holds what a quiz page needs to connect: book and course identifiers, actor name and mail,
 * account fields, credentials and a web server endpoint, each stored through a plain setter.
 * getQuizzConnectionParams reads all of them in one pass and builds a query string, so every
 * setter it relies on must run before it. The appId, book, book-version, course and book-id
 * parameters appear only when non-empty, while actor, endpoint and auth are always appended. The
 * query's endpoint comes from _webServerEndpoint; _endPoint is only returned by its own getter.
 */
package com.ralvavan.dp.reader.model.layoutelements.quizz;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import java.io.Serializable;

public class QuizzConnectionData implements Serializable
{

    protected String _appId;
    protected String _book;
    protected String _bookVersion;
    protected String _course;
    protected String _bookId;
    protected String _actorName;
    protected String _actorMail;
    protected String _accountHomePage;
    protected String _accountName;
    protected String _endPoint;
    protected String _userName;
    protected String _password;
    /**
     * Default endpoint, sent in the endpoint parameter unless setWebServerEndpoint replaces it.
     */
    protected String _webServerEndpoint = "http://localhost:1510/";

    /**
     * Builds the query string appended to the quiz URL. Each value is URL encoded, and the actor
     * fields are escaped as JSON strings, an unset one as an empty string.
     */
    public String getQuizzConnectionParams()
    {
        String connectionParams = "";
        // When the app id is empty, the leading "&" is turned into "?" before the string is
        // returned, so the first optional field that is set opens the query.
        if (!TextUtils.isEmpty(_appId))
        {
            // Only the appId parameter starts with "?"; every later parameter starts with "&".
            connectionParams = "?appId=" + Uri.encode(_appId);
        }
        if (!TextUtils.isEmpty(_book))
        {
            connectionParams += "&book=" + Uri.encode(_book);
        }
        if (!TextUtils.isEmpty(_bookVersion))
        {
            connectionParams += "&book-version=" + Uri.encode(_bookVersion);
        }
        if (!TextUtils.isEmpty(_course))
        {
            connectionParams += "&course=" + Uri.encode(_course);
        }
        if (!TextUtils.isEmpty(_bookId))
        {
            connectionParams += "&book-id=" + Uri.encode(_bookId);
        }

        // actor connection params
        String actorMail = JSONObject.quote("mailto:" + (_actorMail == null ? "" : _actorMail));
        String actorParam = "{ \"name\" : [" + JSONObject.quote(_actorName) + "], \"mbox\" : [" + actorMail + "] }";
        // depending of the account fields
        if (!TextUtils.isEmpty(_accountHomePage) || !TextUtils.isEmpty(_accountName))
        {
            // The account object is added when either account field is set. The field that is not
            // set still appears, as an empty string.
            actorParam = "{ \"name\" : [" + JSONObject.quote(_actorName) + "], \"mbox\" : [" + actorMail + "], \"account\" : { \"homePage\" : [" + JSONObject.quote(_accountHomePage) + "], \"name\" : [" + JSONObject.quote(_accountName) + "] } }";
        }
        // The whole JSON text is encoded as one value, so its braces, quotes and spaces become
        // percent escapes and cannot split the query.
        connectionParams += "&actor=" + Uri.encode(actorParam);

        // endpoint connection param
        connectionParams += "&endpoint=" + Uri.encode(_webServerEndpoint);

        // auth params
        String auth = _userName + ":" + _password;
        // Credentials are joined as user:password and Base64 encoded, and NO_WRAP keeps line
        // breaks out of the result. Example: ann and pw give "ann:pw", encoded as YW5uOnB3. A null
        // user name or password is concatenated as the text null.
        auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        // Base64 output can contain +, / and =, which Uri.encode escapes so they survive in the
        // query.
        connectionParams += "&auth=" + Uri.encode(auth);

        // The auth parameter is always appended, so the string is never empty here. Example: no
        // appId and book B1 give "&book=B1&actor=...", rewritten as "?book=B1&actor=...".
        if (connectionParams.startsWith("&"))
        {
            connectionParams = "?" + connectionParams.substring(1);
        }
        return connectionParams;
    }

    public String getAppId()
    {
        return _appId;
    }

    public void setAppId(String appId)
    {
        _appId = appId;
    }

    public String getBook()
    {
        return _book;
    }

    public void setBook(String book)
    {
        _book = book;
    }

    public String getBookVersion()
    {
        return _bookVersion;
    }

    public void setBookVersion(String bookVersion)
    {
        _bookVersion = bookVersion;
    }

    public String getCourse()
    {
        return _course;
    }

    public void setCourse(String course)
    {
        _course = course;
    }

    public String getBookId()
    {
        return _bookId;
    }

    public void setBookId(String bookId)
    {
        _bookId = bookId;
    }

    public String getActorName()
    {
        return _actorName;
    }

    public void setActorName(String actorName)
    {
        _actorName = actorName;
    }

    public String getActorMail()
    {
        return _actorMail;
    }

    public void setActorMail(String actorMail)
    {
        _actorMail = actorMail;
    }

    public String getAccountHomePage()
    {
        return _accountHomePage;
    }

    public void setAccountHomePage(String accountHomePage)
    {
        _accountHomePage = accountHomePage;
    }

    public String getAccountName()
    {
        return _accountName;
    }

    public void setAccountName(String accountName)
    {
        _accountName = accountName;
    }

    public String getEndPoint()
    {
        return _endPoint;
    }

    public void setEndPoint(String endPoint)
    {
        _endPoint = endPoint;
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setUserName(String userName)
    {
        _userName = userName;
    }

    public String getPassword()
    {
        return _password;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    public String getWebServerEndpoint()
    {
        return _webServerEndpoint;
    }

    /**
     * Must be called before getQuizzConnectionParams for the new value to appear in the endpoint
     * parameter in place of the localhost default.
     */
    public void setWebServerEndpoint(String webServerEndpoint)
    {
        _webServerEndpoint = webServerEndpoint;
    }

}
