package com.ralvavan.utils.web;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Use an Apache client to do a connection.
 * 
 */
public class HTTPSRequest extends HTTPRequest
{
    /**
     * Context
     */
    protected Context _context;

    /**
     * Apache client to setup the connection
     */
    protected DefaultHttpClient _httpClient;

    /**
     * Constructor
     * 
     * @param context
     * @param url
     */
    public HTTPSRequest(Context context, String url)
    {
	super(url);

	_context = context;
    }

    /**
     * Constructor
     * 
     * @param context
     * @param url
     * @param methodType
     * @param args
     */
    public HTTPSRequest(Context context, String url, AsyncHTTPRequest.HTTPRequestMethodType methodType, HashMap<String, String> args)
    {
	super(url, methodType, args);

	_context = context;
    }

    /**
     * Connect the request.
     * This is a blocking method
     */
    @Override
    public void connect()
    {
	try
	{
	    URL url;
	    url = new URL(_url);
	    // Only https URLs take the Apache client path; anything else falls back to the
	    // HttpURLConnection implementation.
	    if (url.getProtocol().toLowerCase().equals("https"))
	    {
		// Builds _httpClient; if that setup fails the parent prepares an HttpURLConnection
		// instead, leaving _httpClient null.
		initHttpConnection();

		try
		{
		    // As in the parent, a POST sends the arguments as a form-encoded body and any other
		    // method type is sent as a GET.
		    HttpPost httpPost = new HttpPost(_url);

		    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		    for (String key : _args.keySet())
		    {
			nvps.add(new BasicNameValuePair(key, _args.get(key)));
		    }

		    httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		    // A null _httpClient throws a NullPointerException here that none of these catches
		    // handle, so it reaches the caller.
		    HttpResponse response = _httpClient.execute(_methodType == AsyncHTTPRequest.HTTPRequestMethodType.POST ? httpPost : new HttpGet(_url));
		    // As in the parent, only status 200 is success.
		    if (response.getStatusLine().getStatusCode() == 200)
		    {
			_responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
			_isSuccess = true;
		    } else
		    {
			_error = ERROR_UNKNOW;
		    }
		} catch (ClientProtocolException e)
		{
		    _error = ERROR_OPEN_CONNECTION;
		} catch (IOException e)
		{
		    _error = ERROR_OPEN_CONNECTION;
		}
	    } else
	    {
		super.connect();
	    }
	} catch (MalformedURLException e)
	{
	    _error = ERROR_MALFORMED_URL;
	}

    }

    /**
     * Preparation of the connection
     */
    @Override
    protected void initHttpConnection()
    {
	try
	{
	    URL url = new URL(_url);
	    if (url.getProtocol().toLowerCase().equals("https"))
	    {
		// Create a Registry to register "https" with an SSL Socket
		// Factory that checks host names.
		try
		{
		    // The same verifier is installed below as the process-wide default for
		    // HttpsURLConnection, which affects every later HTTPS connection in the app.
		    X509HostnameVerifier hostVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

		    DefaultHttpClient client = new DefaultHttpClient();
		    SchemeRegistry registry = new SchemeRegistry();

		    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		    socketFactory.setHostnameVerifier(hostVerifier);
		    registry.register(new Scheme("https", socketFactory, 443));

		    // The single-connection manager means this client is meant for one request at a time.
		    SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);

		    DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

		    _httpClient = httpClient;

		    // Use the same host name verifier for HttpsURLConnection
		    HttpsURLConnection.setDefaultHostnameVerifier(hostVerifier);
		} catch (Exception e)
		{
		    super.initHttpConnection();
		}
	    } else
	    {
		super.initHttpConnection();
	    }
	} catch (MalformedURLException e)
	{
	    // A malformed URL also fails in the parent, which then records ERROR_MALFORMED_URL.
	    super.initHttpConnection();
	}
    }
}
