/*
 * Appends timestamped text entries to a log file on external storage and can also record uncaught
 * exceptions before passing them to the previous default handler. Each constructor resolves the
 * path, builds missing parent directories through createDirAtPath, prepares the file and opens one
 * append-mode FileOutputStream kept in _fos. Every log overload writes through that stream and
 * does nothing if it failed to open; close releases it. The one-argument constructor empties an
 * existing file so each run starts fresh, while the path constructor keeps earlier content and
 * writes a session banner instead.
 */
package com.ralvavan.AFDebugTools;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class AFAveLogWriter implements Thread.UncaughtExceptionHandler
{
    /**
     * Default location under the external storage root, used by the context-only constructor and
     * shown in its failure toast.
     */
    private  String path = Environment.getExternalStorageDirectory() + "/AveComics/AveComics.log";
    private File _logFile = null;
    private Context _context;
    private FileOutputStream _fos = null;
    /**
     * Reused by log(String, String); it is cleared at the start of each call rather than
     * reallocated.
     */
    private StringBuilder _stringBuilder = new StringBuilder();
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so January (0) maps to the first entry.
     */
    private String[] month = new String[] {"Jan","Fev","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

    /**
     * Assigned only when setAsDefaultHandler is true; uncaughtException forwards every crash to it
     * after logging.
     */
    private Thread.UncaughtExceptionHandler previousHandler;


    public AFAveLogWriter (Context context, boolean setAsDefaultHandler)
    {
        _context = context;


        _logFile = new File(path);
        if (!_logFile.exists())
        {
            // The parent is everything before the last '/', so ".../AveComics/AveComics.log" gives
            // ".../AveComics".
            File parentDirectory = new File(path.substring(0, path.lastIndexOf("/")));
            if(!parentDirectory.exists())
            {
                createDirAtPath(path.substring(0, path.lastIndexOf("/")), "");
            }

            try {
                _logFile.createNewFile();
            } catch (IOException e) {
                Log.e("", "can't create log file ");
                Log.e("", e.toString());
            }
        }
        else
        {
            // an existing log from the previous session is replaced
            _logFile.delete();
            try {
                _logFile.createNewFile();
            } catch (IOException e) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(_context, "IOException creating file :" + path, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        try {
            // Append mode; with the file just recreated it starts empty, but in the other
            // constructor earlier sessions are kept.
            _fos = new FileOutputStream(_logFile, true);
        } catch (FileNotFoundException e) {
            Log.e("", "FileNotFoundException");
            Log.e("", e.toString());
        }

        if (setAsDefaultHandler)
        {
            // Saved before replacing it so crashes still reach the earlier handler.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public AFAveLogWriter (String finalFilePath,Context context, boolean setAsDefaultHandler)
    {
        _context = context;
        path = finalFilePath;
        // True only when the file already existed, meaning earlier content is being appended to.
        boolean newSession = false;

        _logFile = new File(path);
        if (!_logFile.exists())
        {
            File parentDirectory = new File(path.substring(0, path.lastIndexOf("/")));
            if(!parentDirectory.exists())
            {
                createDirAtPath(path.substring(0, path.lastIndexOf("/")), "");
            }

            try {
                _logFile.createNewFile();
            } catch (IOException e) {
                Toast.makeText(context, "IOException creating file :" + path, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            newSession = true;
        }

        try {
            _fos = new FileOutputStream(_logFile, true);
        } catch (FileNotFoundException e) {
        }

        // The banner is written only after _fos is opened, because log silently skips writing
        // while the stream is null.
        if (newSession)
        {
            log("AFAveLogWriter", "");
            log("AFAveLogWriter", "NEW SESSION, main activity onCreate has been called !");
            log("AFAveLogWriter", "------------------------------------------------------");
        }

        if (setAsDefaultHandler)
        {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void log(String category, String message)
    {
        if (_fos != null)
        {
            _stringBuilder.setLength(0);
            _stringBuilder.append("\n - ");
            _stringBuilder.append(dateToPreciseString(System.currentTimeMillis()));
            _stringBuilder.append(" - ");
            _stringBuilder.append(category);
            _stringBuilder.append(" :=>   ");
            _stringBuilder.append(message);

            try {
                // Converted with the platform default charset; any write failure is dropped.
                _fos.write(_stringBuilder.toString().getBytes());
            } catch (IOException e) {
            }
        }
    }

    // creates the directory, creating missing parent directories first
    private void createDirAtPath (String path, String rootPath)
    {
        // An empty rootPath marks the top-level call; recursive calls pass it along unchanged.
        if (rootPath.equals(""))
            rootPath = path;

        File file = new File(path);
        if (!file.exists())
        {
            // Climbs to the nearest existing ancestor and creates directories while unwinding: for
            // /a/b/c with only /a present, it recurses to /a/b, makes /a/b, then makes /a/b/c.
            File intermediateDirectory = new File(file.getParent());
            if(intermediateDirectory.exists())
            {
                file.mkdir();
            }
            else
            {
                createDirAtPath(file.getParent(), rootPath);
                file.mkdir();
            }
        }
    }

    private String dateToPreciseString(long millisecondDate)
    {
        String minutes;
        try
        {
            Calendar.getInstance().getTimeInMillis();
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(millisecondDate);

            // Only minutes are zero-padded, so 9 hours, 5 minutes and 7 seconds prints as
            // "9:05:7".
            minutes = "" + date.get(Calendar.MINUTE);
            if (minutes.length() < 2){
                minutes = 0 + minutes;
            }

            return (date.get(Calendar.DAY_OF_MONTH) + " " + month[date.get(Calendar.MONTH)] + " " + date.get(Calendar.YEAR)
                    + " / " + date.get(Calendar.HOUR_OF_DAY) + ":" + minutes + ":" + date.get(Calendar.SECOND));

        }
        catch (StackOverflowError e)
        {
            // Falls back to the raw millisecond value if formatting overflows the stack.
            return (" millisecondDate : " + millisecondDate + " ");
        }
    }

    public void log(InputStream errorInputStream)
    {
        if (_fos != null)
        {
            try
            {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("\n - ");
                stringBuilder.append(dateToPreciseString(System.currentTimeMillis()));
                stringBuilder.append(" - ");
                stringBuilder.append("ErrorInputStream");
                stringBuilder.append(" :=> ");

                _fos.write(stringBuilder.toString().getBytes());

                int data;
                // Copies the stream one byte at a time until read returns -1 at end of stream,
                // writing the low 8 bits of each value.
                while ((data = errorInputStream.read()) != -1)
                {
                    _fos.write((char)data);
                }
                _fos.write((int)'\n');
            }
            catch (Exception e)
            {
                // A read or write failure becomes its own log entry through the string overload.
                log("logWriter", "log from input stream error : " + e.toString());
            }
        }
    }

    public void log(String category, Exception exception)
    {
        // Produces two entries: the exception summary, then its full stack trace.
        log(category, exception.toString());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        log(category, sw.toString());
    }

    public void uncaughtException(Thread thread, Throwable ex) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        // The trace is written first so it is on file before the previous handler runs.
        log("VendorLog.uncaughtExeption", sw.toString());
        previousHandler.uncaughtException(thread, ex);
    }

    /**
     * _fos is not reset to null, so later log calls still attempt writes; their IOExceptions are
     * caught and dropped.
     */
    public void close()
    {
        try {
            // Nothing is closed if the stream was never opened.
            if (_fos != null)
                _fos.close();
        }
        catch (IOException e) {
        }
    }

}
