/*
 * Base for stats operations that report by issuing one HTTP GET: process asks the subclass for a
 * URL, connects in the calling thread, lets the subclass inspect the request, and reports success
 * from the request's own result.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public abstract class WebStatOperation extends StatOperation {
    protected abstract String getUrl();

    protected abstract void handleRequest(HTTPRequest request);

    @Override
    protected Boolean process(String param) throws Exception
    {
        HTTPRequest request = null;
        String url = getUrl();
        // An empty or null URL sends nothing, so process returns false without calling
        // handleRequest.
        if (!TextUtils.isEmpty(url)) {
            request = new HTTPRequest(url, AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
            request.connect();
            handleRequest(request);
        }

        return request != null && request.isSuccess();
    }

    public WebStatOperation(Context context, StatEvent event, StatsType type, StatSettings settings) {
        super(context, event, type, settings);
    }

    public WebStatOperation(Context context, StatsType type, HashMap<String, Object> params) {
        super(context, type, params);
    }
}
