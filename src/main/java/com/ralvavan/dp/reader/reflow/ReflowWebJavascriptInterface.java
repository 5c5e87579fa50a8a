/*
 * Receives notifications that the page's JavaScript posts through the WebView bridge, either as a
 * JSON array string or as a string array. It turns them into calls on the hosting
 * ReflowWebViewActivity. Bridge calls arrive on a WebView background thread, so every call on the
 * activity is posted with runOnUiThread. The last notification name and the last reflow target are
 * kept in fields. The activity reads them when back is pressed and when it builds its result.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ralvavan.utils.Debug;

import java.util.ArrayList;
import java.util.List;

public class ReflowWebJavascriptInterface
{
    private static final String REFLOW_WEB_INTERFACE_TAG = "ReflowWebAppInterface";

    /**
     * Must be a ReflowWebViewActivity, since every branch casts it to that type.
     */
    Context _context;

    /**
     * Name of the last recognised notification; null before any arrives and after a null array.
     */
    private String _notification;

    /**
     * Taken from the second element of the last array that hit the fallback branch.
     */
    private String _reflowTarget;

    /**
     * Instantiate the interface and set the context
     */
    ReflowWebJavascriptInterface(Context context)
    {
        _context = context;
    }

    /**
     * Gson reads the string as a JSON array of strings, such as ["ready"]. Any exception, from
     * parsing or from handling the array, is swallowed here.
     */
    @JavascriptInterface
    public void handleReaderNotificationJSON(String notifications)
    {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String[] notificationsArray = null;
        try
        {
            notificationsArray = gson.fromJson(notifications, String[].class);

            handleReaderNotification(notificationsArray);
        }
        catch (Exception e)
        {
            // malformed notifications are ignored
        }
    }

    @JavascriptInterface
    public void handleReaderNotification(String[] notifications)
    {
        if (notifications != null)
        {
           // A share needs at least four elements: [0] is "share" in any case, [1] is the share
           // type and [3] is the JSON payload. For example
           // ["share","twitter","x","{\"body\":\"hi\"}"] leads to shareContent("twitter",
           // "{\"body\":\"hi\"}").
           if(notifications.length >= 4 && notifications[0].equalsIgnoreCase("share") )
           {
               _notification = "share";
               List<String> listShare = new ArrayList<String>();
               for (String string : notifications)
               {
                   listShare.add(string);
               }
               if (Debug.LOGENABLED)
               {
               }
               ((ReflowWebViewActivity)_context).runOnUiThread(new Runnable()
               {
                   
                   @Override
                   public void run()
                   {
                       ((ReflowWebViewActivity)_context).shareContent(notifications[1],notifications[3]);
                   }
               });
               
           }
           else
           {
            // Every element is scanned and each keyword acts on its own, so one array holding both
            // "ready" and "exit" triggers both.
            for (String content : notifications)
            {
                if (content.equalsIgnoreCase("ready"))
                {
                    // "ready" makes the activity send the page its loadIssue command.
                    _notification = "ready";
                    if (Debug.LOGENABLED)
                    {
                    }
                    ((ReflowWebViewActivity)_context).runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            ((ReflowWebViewActivity)_context).loadReflow();
                        }
                    });
                }
                else if (content.equalsIgnoreCase("loaded"))
                {
                    _notification = "loaded";
                    if (Debug.LOGENABLED)
                    {
                    }
                }
                else if (content.equalsIgnoreCase("exit"))
                {
                    // "exit" is recorded before back is posted, so the activity's back handling
                    // sees "exit" and does not send the exit command back to the page.
                    _notification = "exit";
                    ((ReflowWebViewActivity)_context).runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            ((ReflowWebViewActivity)_context).onBackPressed();
                        }
                    });
                    if (Debug.LOGENABLED)
                    {
                    }
                }
                else if (content.equalsIgnoreCase("currentArticleId"))
                {
                    _notification = "currentArticleId";
                    if (Debug.LOGENABLED)
                    {
                    }

                }
                else
                {
                    // Any non-keyword element stores element 1, not itself. For
                    // ["currentArticleId","a42"], the first element sets the notification, then
                    // "a42" stores "a42" as the target and posts it to the activity. The posted
                    // runnable reads the field when it runs, so it passes whatever target is
                    // current at that moment.
                    _reflowTarget = notifications[1];
                    if (Debug.LOGENABLED)
                    {
                    }
                    ((ReflowWebViewActivity)_context).runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            ((ReflowWebViewActivity)_context).setReflowTargetId(_reflowTarget);

                        }
                    });


                }
            }
           }

        }
        else
        {
            // A null array clears both the notification and the target.
            _notification = null;
            _reflowTarget = null;
            if (Debug.LOGENABLED)
            {
            }
        }

    }

    public String getNotification()
    {
        return _notification;
    }

    public String getReflowTarget()
    {
        return _reflowTarget;
    }
}
