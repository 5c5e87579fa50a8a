package com.ralvavan.utils.web;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Wraps an HTTP request to make it asynchronous.
 * 
 */
public class AsyncHTTPRequest extends AsyncTask<Void, Void, HTTPRequest>
{
    public enum HTTPRequestMethodType{
        GET,
        POST
    }

    protected AsyncHTTPRequestListener _asyncHTTPRequestListener;

    /**
     * Url used
     */
    protected String _url;

    /**
     * Http request method
     */
    protected HTTPRequestMethodType _methodType;

    /**
     * Arguments
     */
    protected HashMap<String, String> _args;

    /**
     * Tag used by HTTPRequestListener
     */
    protected Object _tag;

    /**
     * Whether the request is made with HTTPSRequest
     */
    protected boolean _isHTTPS;

    /**
     * Constructor
     * 
     * @param url
     * @param methodType
     * @param args
     * @param tag
     */
    public AsyncHTTPRequest(String url, HTTPRequestMethodType methodType, HashMap<String, String> args, Object tag)
    {
	this(url, methodType, args, tag, false);
    }

    /**
     * Constructor
     * 
     * @param url
     * @param methodType
     * @param args
     * @param tag
     */
    public AsyncHTTPRequest(String url, HTTPRequestMethodType methodType, HashMap<String, String> args, Object tag, boolean isHTTPS)
    {
	_url = url;
	_methodType = methodType;
	_args = args;
	_tag = tag;

	_isHTTPS = isHTTPS;
    }

    // ******** GETTERS / SETTERS ********//

    /**
     * @return tag used by the request
     */
    public Object getTag()
    {
	return _tag;
    }

    /**
     * Set the tag used by the request
     * 
     * @param tag
     */
    public void setTag(Object tag)
    {
	_tag = tag;
    }

    /**
     * Allow the request to block without interrupting the caller thread.
     * 
     * @param params
     * @return
     */
    @Override
    protected HTTPRequest doInBackground(Void... params)
    {
	HTTPRequest request;
	// A POST sends the arguments in its body; any other method carries them in the url.
	String url = _methodType == HTTPRequestMethodType.POST ? _url : getURLRequest();
	if (_isHTTPS)
	{
	    // The HTTPS variant is built with a null context, so only members that never read the
	    // context are usable from here.
	    request = new HTTPSRequest(null, url, _methodType, _args);
	} else
	{
	    request = new HTTPRequest(url, _methodType, _args);
	}

	// connect() blocks and reports every failure through the error code instead of throwing, so
	// result is never null in onPostExecute.
	request.connect();
	return request;
    }

    @Override
    protected void onPostExecute(HTTPRequest result)
    {
	super.onPostExecute(result);

	// Runs on the UI thread; both outcomes go to the listener together with the tag captured at
	// the time of this call.
	if (result.isSuccess())
	{
	    performHTTPRequestSucceed(_tag, result);
	} else
	{
	    performHTTPRequestFailed(_tag, result);
	}
    }

    /**
     * @return the whole url with arguments if necessary
     */
    public String getURLRequest()
    {
	String url = _url;
	// With no arguments the url is returned unchanged, with no trailing "?".
	if (_args != null && !_args.isEmpty())
	{
	    url += "?";
	    int index = 0;
	    // Order follows HashMap iteration, so parameter order is not stable, and keys and values
	    // are appended without URL encoding.
	    for (String key : _args.keySet())
	    {
		// Only the first pair skips the separator, e.g. {a=1, b=2} gives "url?a=1&b=2" in some
		// order.
		if (index != 0)
		{
		    url += "&";
		}

		url += key + "=" + _args.get(key);

		index++;
	    }
	}
	return url;
    }

    public AsyncHTTPRequestListener getAsyncHTTPRequestListener()
    {
	return _asyncHTTPRequestListener;
    }

    public void setAsyncHTTPRequestListener(AsyncHTTPRequestListener asyncHTTPRequestListener)
    {
	_asyncHTTPRequestListener = asyncHTTPRequestListener;
    }

    public void performHTTPRequestSucceed(Object tag, HTTPRequest request)
    {
	// A missing listener silently drops the result.
	if (_asyncHTTPRequestListener != null)
	{
	    _asyncHTTPRequestListener.onHTTPRequestSucceed(tag, request);
	}
    }

    public void performHTTPRequestFailed(Object tag, HTTPRequest request)
    {
	if (_asyncHTTPRequestListener != null)
	{
	    _asyncHTTPRequestListener.onHTTPRequestFailed(tag, request);
	}
    }

    // ******** LISTENER ********//

    /**
     * Allow a class to do something on request succeed or failed
     */
    public interface AsyncHTTPRequestListener
    {
	/**
	 * Perform an action in case of success
	 * 
	 * @param request
	 */
	void onHTTPRequestSucceed(Object tag, HTTPRequest request);

	/**
	 * Perform an action in case of failure
	 * 
	 * @param request
	 */
	void onHTTPRequestFailed(Object tag, HTTPRequest request);
    }
}
