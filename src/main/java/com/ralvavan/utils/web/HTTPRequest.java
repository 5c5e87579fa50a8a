package com.ralvavan.utils.web;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * Blocking HTTP request whose outcome is read back through isSuccess(), getError() and
 * getResponseResult() after connect() returns.
 */
public class HTTPRequest
{
    public static final int NO_ERROR = 0;
    public static final int ERROR_UNKNOW = -1;
    public static final int ERROR_PARAMETER_POST = -2;
    public static final int ERROR_MALFORMED_URL = -3;
    public static final int ERROR_OPEN_CONNECTION = -4;
    public static final int ERROR_CONNECTION = -5;
    public static final int ERROR_TIMEOUT = -6;

    /**
     * In milliseconds, 20 seconds, and applied only to establishing the connection, not to reading
     * the response.
     */
    protected static final int REQUEST_TIME_OUT = 20000;

    /**
     * Is the connection a success
     */
    protected boolean _isSuccess;

    /**
     * Url used
     */
    protected String _url;

    /**
     * Http connection used
     */
    protected HttpURLConnection _connection;

    /**
     * Http request method
     */
    protected AsyncHTTPRequest.HTTPRequestMethodType _methodType;

    /**
     * Arguments
     */
    protected HashMap<String, String> _args;

    /**
     * Http response string
     */
    protected String _responseString;
    
    /**
     * Response code.
     */
    private int _responseCode;
    
    /**
     * Post data.
     */
    private String _requestData;

    /**
     * Error state
     */
    protected int _error;

    /**
     * Constructor
     * 
     * @param url
     */
    public HTTPRequest(String url)
    {
	_url = url;

	init();
    }

    /**
     * Constructor
     * 
     * @param url
     * @param methodType
     * @param args
     */
    public HTTPRequest(String url, AsyncHTTPRequest.HTTPRequestMethodType methodType, HashMap<String, String> args)
    {
	_url = url;
	_methodType = methodType;
	_args = args;

	init();
    }

    // ******** MTHODS ********//

    /**
     * Initialize the variables of the object
     */
    public void init()
    {
	_responseString = null;
	_connection = null;
	_isSuccess = false;
	_error = NO_ERROR;
	_requestData = "";

	// Guarantees _args is never null, so the POST body loops can iterate it without a check.
	if (_args == null)
	{
	    _args = new HashMap<String, String>();
	}
    }

    /**
     * Must be called after init, blocking
     */
    public void connect()
    {
	// Resetting here lets the same object be connected again, but an old response string and
	// response code from an earlier call stay in place.
	_isSuccess = false;
	_error = NO_ERROR;

	initHttpConnection();

	// A failure while preparing the connection, including a failed POST body write, skips the
	// request entirely.
	if (_error == NO_ERROR)
	{
	    try
	    {
		_connection.connect();

		_responseCode = _connection.getResponseCode();
		// Only exactly 200 counts as success; other 2xx codes and redirects become ERROR_UNKNOW
		// with no body read.
		if (_responseCode == 200)
		{
		    _responseString = getStringFromStream(_connection.getInputStream());
		    _isSuccess = true;
		} else
		{
		    _error = ERROR_UNKNOW;
		}

		// Not reached when reading throws, so disconnect is skipped on the error paths.
		_connection.disconnect();
	    } catch (SocketTimeoutException e)
	    {
		_error = ERROR_TIMEOUT;
	    } catch (IOException e)
	    {
		_error = ERROR_CONNECTION;
	    } catch (Exception e)
	    {
		_error = ERROR_CONNECTION;
	    }
	}
    }

    /**
     * Init http connection used
     */
    protected void initHttpConnection()
    {
	try
	{
	    _connection = (HttpURLConnection) new URL(_url).openConnection();
	    _connection.setConnectTimeout(REQUEST_TIME_OUT);
	    if (_methodType == AsyncHTTPRequest.HTTPRequestMethodType.POST)
	    {
		_connection.setRequestMethod("POST");
		_connection.setDoOutput(true);
		OutputStream os = null;
		try
		{
		    os = _connection.getOutputStream();

		    StringBuilder result = new StringBuilder();
		    for (String key : _args.keySet())
		    {
			// Every pair, the first one included, is prefixed with "&", e.g. {a=1} gives "&a=1";
			// values are not URL encoded.
			result.append("&");
			result.append(key);
			result.append("=");
			result.append(_args.get(key));
		    }

		    _requestData = result.toString();
		    
		    // getBytes() uses the platform default charset, not an explicit one.
		    os.write(result.toString().getBytes());
		} catch (SocketTimeoutException e)
		{
		    _error = ERROR_TIMEOUT;
		} catch (IOException e)
		{
		    _error = ERROR_PARAMETER_POST;
		} finally
		{
		    // Flushing and closing can still fail after a successful write; that overwrites any
		    // earlier error with ERROR_PARAMETER_POST.
		    if (os != null)
		    {
			try
			{
			    os.flush();
			    os.close();
			} catch (Exception e)
			{
			    _error = ERROR_PARAMETER_POST;
			}
		    }
		}
	    } else
	    {
		_connection.setRequestMethod("GET");
	    }
	} catch (MalformedURLException e)
	{
	    _error = ERROR_MALFORMED_URL;
	} catch (IOException e)
	{
	    _error = ERROR_OPEN_CONNECTION;
	} catch (Exception e)
	{
	    _error = ERROR_OPEN_CONNECTION;
	}
    }

    /**
     * @return true if success
     */
    public boolean isSuccess()
    {
	return _isSuccess;
    }

    /**
     * @return the error that happen
     */
    public int getError()
    {
	return _error;
    }

    /**
     * Converts an InputStream to a String.
     * 
     * @param inputStream the InputStream that you wish to convert.
     * @return Your InputStream as a String.
     * @throws IOException if something went wrong.
     */
    private static String getStringFromStream(InputStream inputStream) throws IOException
    {
	String result = null;

	if (inputStream != null)
	{
	    StringWriter writer = new StringWriter();
	    IOUtils.copy(inputStream, writer, "UTF-8");
	    result = writer.toString();
	}

	return result;
    }

    /**
     * @return the response of the request in String format
     */
    public String getResponseResult()
    {
	return _responseString;
    }
    
    /**
     * Data sent in post.
     * @return
     */
    public String getRequestData() 
    {
	return _requestData;
    }
    
    /**
     * @return The url of the request.
     */
    public String getURL() 
    {
	return _url;
    }
    
    /**
     * @return The request method (POST / GET).
     */
    public String getMethod() 
    {
	String methodString = "POST";
	// Throws NullPointerException when _methodType is null, as with the single-argument
	// constructor.
	switch (_methodType) 
	{
	    case GET : methodString = "GET"; break;
	    case POST : 
	    {
		methodString = "POST";
		break;
	    }
	}
	
	return methodString;
    }
    
    /**
     * @return The HttpURLConnection.
     */
    public HttpURLConnection getURLConnection()
    {
	return _connection;
    }
    
    /**
     * @return The response code of the request.
     */
    public int getHttpResponseCode()
    {
	return _responseCode;
    }
}
