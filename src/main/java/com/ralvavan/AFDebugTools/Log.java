/*
 * Static logging facade that forwards each level call to one shared AFAveLogWriter, but only after
 * an init call has set the flag and the two-argument init has created the writer. The level
 * methods e, w, i, d, v and wtf all do the same thing and pass the message through unchanged,
 * while exception passes the Exception object instead. stop closes the writer, and clear only logs
 * a note.
 */
package com.ralvavan.AFDebugTools;

import android.content.Context;

public class Log
{
    /**
     * Starts false and is set by either init; no method in this class sets it back to false.
     */
    private static boolean DEBUG = false;
    /**
     * Package-visible and null until init receives both a non-null context and a non-null path.
     */
    static AFAveLogWriter logWriterInstance;

    /**
     * Sets the flag without creating a writer, so level calls stay silent unless a writer was
     * already made.
     */
    public static void init()
    {
		DEBUG = true;
	}

    public static void init(Context context, String pathLogFile)
    {
		DEBUG = true;
		// If either argument is null the existing writer, or its absence, is kept as it was.
		if(pathLogFile != null && context != null)
        {
            logWriterInstance = new AFAveLogWriter(pathLogFile, context, true);
        }
	}

    /**
     * Writes a message through e only; the writer stays open.
     */
    public static void clear()
    {
        e("LogDebug","close log request.");
    }

    public static void e(String tag, String message)
    {
        if (DEBUG && logWriterInstance != null)
        {
            logWriterInstance.log(tag, message);
        }
    }
    public static void w(String tag, String message)
    {
        if (DEBUG && logWriterInstance != null)
        {
            logWriterInstance.log(tag, message);
        }
    }
    public static void i(String tag, String message)
    {
        if (DEBUG && logWriterInstance != null)
        {
            logWriterInstance.log(tag, message);
        }
    }
    public static void d(String tag, String message)
    {
        if (DEBUG && logWriterInstance != null)
        {
            logWriterInstance.log(tag, message);
        }
    }
    public static void v(String tag, String message)
    {
        if (DEBUG && logWriterInstance != null)
        {
            logWriterInstance.log(tag, message);
        }
    }
    public static void wtf(String tag, String message)
    {
        if (DEBUG && logWriterInstance != null)
        {
            logWriterInstance.log(tag, message);
        }
    }
    public static void exception(String tag, Exception e)
    {
        if (DEBUG && logWriterInstance != null)
        {
            logWriterInstance.log(tag, e);
        }
    }

    public static boolean isEnable()
    {
        return DEBUG;
    }

    /**
     * Closes the writer but leaves both the flag and the reference set.
     */
    public static void stop()
    {
        if (logWriterInstance != null)
        {
            logWriterInstance.close();
        }
    }
}
