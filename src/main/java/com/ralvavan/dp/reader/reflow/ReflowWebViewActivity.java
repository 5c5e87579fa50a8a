/*
 * Hosts the reflow reader page in a full-screen WebView with JavaScript and file access on, and
 * exposes ReflowWebJavascriptInterface to it as "Android". Issue paths, the target id and the
 * engine choice arrive as intent extras. Engine type 0 unpacks a bundled engine zip into app files
 * on a worker thread under a spinner; any other type loads the given engine path directly. After
 * that the page drives the flow: "ready" leads to loadReflow, target updates land in
 * _reflowTargetId, share requests reach shareContent and "exit" closes the activity. Unpack
 * progress lives in shared preferences as started/ended flags and an engine version, alongside a
 * static in-process running flag.
 */
package com.ralvavan.dp.reader.reflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.JsonExplorer;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;
import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Activity to display reflow HTMLengine in a webView
 */
public class ReflowWebViewActivity extends Activity
{
    /**
     * Preference file holding the engine version and the unpack started/ended flags.
     */
    public static final String PREF_NAME = "ReaderReflowEnginePref";
    public static final String PREF_HTML_ENGINE_VERSION = "prefHTMLEngineVersion";
    private static final String PREF_UNZIP_ENDED = "UnzipEnded";
    public static final String PREF_UNZIP_STARTED = "UnzipStarted";

    protected static final String REFLOW_WEBVIEW_TAG = "ReflowWebViewActivity";

    public static final String READER_REFLOW_ENGINE_URL = "file:///android_asset/reflowEngine/reader.html";
    /**
     * Written after a successful unpack; a different stored value makes the next launch unpack
     * again.
     */
    public static final String HTML_ENGINE_VERSION = "0";
    public static final String EXTRA_TARGET_ID = "ExtraTargetId";
    public static final String EXTRA_SCENE_ID = "ExtraSceneId";
    public static final String EXTRA_ISSUE_FILE_PATH = "ExtraIssueFilePath";
    public static final String EXTRA_ISSUE_FOLDER_PATH = "ExtraIssueFolderPath";
    public static final String EXTRA_TEMPLATES_FOLDER_PATH = "ExtraTemplateFolderPath";
    public static final String EXTRA_CUSTOM_SHARE = "ExtraCustomShare";
    public static final String EXTRA_ENGINE_TYPE = "EngineType";
    public static final String EXTRA_ENGINE_FOLDER_PATH = "EnginePath";

    public static final int REQUEST_CODE = 7000;

    /**
     * Starts from the intent extra, is replaced by targets the page reports, and is returned in
     * the result.
     */
    private String _reflowTargetId;

    private String _sceneId;

    private String _jsonPath;

    private String _folderPath;

    private String _templatePath;

    private String _customShareClass;

    /**
     * Defaults to 0 when the extra is missing, which selects the bundled-engine unpack path.
     */
    private int _engineType;

    private String _enginePath;


    private Runnable _unzipRunnable;
    private EngineUnzipThread _unzipThread;
    /**
     * Set by unzipHtmlEngine before the worker starts; unzipEngine reads it, so it must be set
     * first.
     */
    private static String HTML_ENGINE_PATH;
    /**
     * Static, so it lasts as long as the process. It is set before the worker starts and cleared
     * when it is done, which tells a live unpack apart from a started flag left by a killed
     * process.
     */
    private static final AtomicBoolean UNZIP_RUNNING = new AtomicBoolean(false);

    private ReflowWebJavascriptInterface _reflowWebJavascriptInterface;

    private WebView _reflowWebView;

    private FrameLayout _spinnerFL;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intentCall = getIntent();

        // A null intent leaves every path and id null and the engine type at 0.
        if (intentCall != null)
        {
            _reflowTargetId = intentCall.getStringExtra(EXTRA_TARGET_ID);
            _sceneId = intentCall.getStringExtra(EXTRA_SCENE_ID);
            _jsonPath = intentCall.getStringExtra(EXTRA_ISSUE_FILE_PATH);
            _folderPath = intentCall.getStringExtra(EXTRA_ISSUE_FOLDER_PATH);
            _templatePath = intentCall.getStringExtra(EXTRA_TEMPLATES_FOLDER_PATH);
            _enginePath = intentCall.getStringExtra(EXTRA_ENGINE_FOLDER_PATH);
            _engineType = intentCall.getIntExtra(EXTRA_ENGINE_TYPE,0);

            _customShareClass = intentCall.getStringExtra(EXTRA_CUSTOM_SHARE);
        }

        // The web view is built before the spinner and the unpack, because the unpack adds the
        // spinner to the web view.
        buildWebView();

        buildSpinner();

        if(_engineType == 0)
            unzipHtmlEngine();
        else
        {
        	_reflowWebView.loadUrl("file:///" + _enginePath);
        }
    }

    /**
     * Initiate the web view and set its parameters
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void buildWebView()
    {
        _reflowWebView = new WebView(this);

        // The web view is the whole content view; the spinner is later added to it as a child.
        setContentView(_reflowWebView);

        // Initiate JavaScriptInterface and set it to webView
        _reflowWebJavascriptInterface = new ReflowWebJavascriptInterface(this);
        // "Android" is the global name the page uses to call the notification handlers.
        _reflowWebView.addJavascriptInterface(_reflowWebJavascriptInterface, "Android");

        WebViewHTML5Configuration.applyHTML5Configuration(_reflowWebView);
        _reflowWebView.getSettings().setJavaScriptEnabled(true);
        _reflowWebView.getSettings().setAllowFileAccess(true);

        // setAllowFileAccessFromFileURLs exists from API 16 on. It lets the page, itself a file
        // URL, read other local files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            _reflowWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        _reflowWebView.setWebChromeClient(new WebChromeClient()
            {

                // Returning true marks console messages as handled, so the WebView does not log
                // them itself.
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg)
                {
                    // console messages are consumed here
                    return true;
                }
            });
    }

    private void buildSpinner()
    {
        // Builds the loading overlay, a grey frame filling its parent with centred text above a 55
        // dp progress bar; attaching it is left to unzipHtmlEngine.
        TextView text = new TextView(this);
        text.setText("Please wait! loading contents is in progress...");
        text.setTextColor(Color.BLACK);
        text.setPadding(20, 20, 20, 20);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;	
        text.setLayoutParams(params);

        ProgressBar progressBar = new ProgressBar(this);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(this, 55), Pixels.convertDipsToPixels(this, 55));
        progressParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParams);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        linearLayout.addView(text);
        linearLayout.addView(progressBar);

        _spinnerFL = new FrameLayout(this);
        _spinnerFL.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0));
        // An alpha of 100 out of 255 keeps the page partly visible through the overlay.
        _spinnerFL.setBackgroundColor(Color.argb(100, 87, 87, 87));
        _spinnerFL.addView(linearLayout);
    }

    @Override
    public void onBackPressed()
    {
        // If the page has sent any notification other than "exit", it is told to exit. A null
        // notification means the page never reported, so nothing is sent.
        if (_reflowWebJavascriptInterface.getNotification() != null
            && !_reflowWebJavascriptInterface.getNotification().equalsIgnoreCase("exit"))
        {
            exitReflow();
        }

        // setResult replaces this id with the interface's last target, which is null if the page
        // never reported one.
        if (_reflowTargetId != null)
        {
            setResult();
        }

        // The superclass call finishes the activity after the result is set.
        super.onBackPressed();
    }

    public void setResult()
    {
        // The result carries the target the page last reported, not the one received in the
        // intent.
        _reflowTargetId = _reflowWebJavascriptInterface.getReflowTarget();

        Intent result = new Intent();
        result.putExtra(EXTRA_TARGET_ID, _reflowTargetId);

        setResult(Activity.RESULT_OK, result);
    }

    /**
     * js script to execute in the reader main page
     */
    public void loadReflow()
    {
        // Each argument is escaped to sit inside single quotes. For example /a/it's.json becomes
        // /a/it\'s.json, and a null path is sent as the text null.
        String loadIssueScript = "AF.reader.execute('loadIssue','" + escapeJavascriptString(_jsonPath) + "' , '"
                + escapeJavascriptString(_templatePath) + "' , '" + escapeJavascriptString(_reflowTargetId)
                + "')";
        ViewUtils.evaluateJavascript(_reflowWebView, loadIssueScript);
    }

    private static String escapeJavascriptString(String value)
    {
        // String.valueOf turns null into the four-character string "null" instead of throwing.
        String s = String.valueOf(value);
        // Sixteen extra characters leave room for escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Backslash and both quote marks get a backslash prefix so they cannot end the
            // literal.
            if (c == '\\' || c == '\'' || c == '"')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>')
            {
                sb.append(String.format("\\u%04x", (int)c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void exitReflow()
    {
        // Sends the page its exitReader command; onBackPressed calls it only when the page has not
        // itself asked to exit.
        String exitScript = "AF.reader.execute('exitReader')";
        ViewUtils.evaluateJavascript(_reflowWebView, exitScript);
    }

    public void shareContent(final String shareType, String json)
    {
        // Share the article fields parsed from the JSON
        String message = "";
        String subject = "";
        String pageURL = "";
        String thumbnailURL = "";
        JsonElement element = null;
        try
        {
            // If the JSON cannot be parsed, element stays null.
            element = JsonParser.parseString(json);
        }
        catch (Exception e)
        {
            // unparsable JSON leaves every field empty
        }
        
        // The share fields come from the keys body, subject, url and image, each with an empty
        // default.
        message = new JsonExplorer(element).optString("body","");
        subject = new JsonExplorer(element).optString("subject","");
        pageURL = new JsonExplorer(element).optString("url","");
        thumbnailURL = new JsonExplorer(element).optString("image","");
        boolean handleCustomShare = false;

        if (!TextUtils.isEmpty(_customShareClass))
        {
            try
            {
                // The class named in the extra is loaded by reflection with its no-argument
                // constructor and must extend CustomShareHandler. It receives none of the share
                // fields.
                CustomShareHandler customShareHandler = (CustomShareHandler)Class.forName(_customShareClass)
                    .getDeclaredConstructor().newInstance();
                handleCustomShare = customShareHandler.handleCustomShare();

            }
            catch (Exception e)
            {
                // fall back to the default share
            }
        }
        
        // The default share runs only if no custom handler claimed it and the body, subject or URL
        // is non-empty; an image alone is not enough.
        if (!handleCustomShare && (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(subject) || !TextUtils.isEmpty(pageURL) || !TextUtils.isEmpty(message)))
        {
            DefaultShare defaultShare = new DefaultShare(this);
            // The share type is matched without regard to case; any type other than facebook,
            // twitter or mail shares nothing.
            if (shareType.equalsIgnoreCase("facebook"))
            {
                // no image is shared on facebook when a page url is given
                if (shareType.equalsIgnoreCase("facebook") && !TextUtils.isEmpty(pageURL))
                {
                    thumbnailURL = "";
                }
                
                defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
                defaultShare.post(Html.fromHtml(message), Html.fromHtml(subject), pageURL, Uri.parse(thumbnailURL), null);
            }
            else if (shareType.equalsIgnoreCase("twitter"))
            {
                defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
                // Twitter receives plain strings: toString drops the formatting that Html.fromHtml
                // produced.
                defaultShare.post(Html.fromHtml(message).toString(), Html.fromHtml(subject).toString(), pageURL, Uri.parse(thumbnailURL), null);
            }
            else if (shareType.equalsIgnoreCase("mail"))
            {
                defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
                defaultShare.post(Html.fromHtml(message), Html.fromHtml(subject), pageURL, Uri.parse(thumbnailURL), null);
            }
        }
    }

    public String getReflowTargetId()
    {
        return _reflowTargetId;
    }

    /**
     * Called on the UI thread when the page reports a new target.
     */
    public void setReflowTargetId(String reflowTargetId)
    {
        this._reflowTargetId = reflowTargetId;
    }

    private void unzipHtmlEngine()
    {
        // The trailing slash lets zip entry names be appended directly to this path.
        HTML_ENGINE_PATH = getApplicationContext().getFilesDir() + "/htmlengine/";
        // The spinner covers the web view until the worker's result is handled.
        _reflowWebView.addView(_spinnerFL);
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Read before it is reset below; the failure path uses this earlier value.
        final boolean unzipEnded = prefs.getBoolean(PREF_UNZIP_ENDED, false);
        final boolean startedFlag = prefs.getBoolean(PREF_UNZIP_STARTED, false);
        // A started flag with no unpack running in this process was left by a run that was killed
        // mid-unpack; it is cleared and the engine unpacked again.
        final boolean unzipStarted = startedFlag && UNZIP_RUNNING.get();
        Editor editor = prefs.edit();
        // Removing the stored version makes unzipEngine see the default "-1", which differs from
        // "0". That forces a fresh unpack even if the directory exists.
        if (startedFlag && !unzipStarted)
        {
            editor.putBoolean(PREF_UNZIP_STARTED, false);
            editor.remove(PREF_HTML_ENGINE_VERSION);
        }
        // With ended reset, unzipEngine skips work only when a live unpack holds the started flag
        // or the stored version already matches. On a later launch where version "0" is stored and
        // the directory exists, nothing is unpacked and the page loads at once.
        editor.putBoolean(PREF_UNZIP_ENDED, false);
        editor.commit();
        _unzipRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                // The body runs once: finished is false when the thread starts and is set true at
                // the end of the first pass.
                while (!_unzipThread.finished.get())
                {
                    // unzipEngine returns true both after a successful unpack and when nothing
                    // needed unpacking.
                    if (_unzipThread.unzipEngine())
                    {
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // While another unpack in this process is live, this instance
                                // neither removes the spinner nor loads the page.
                                if(!unzipStarted){
	                                _reflowWebView.removeView(_spinnerFL);
	                                _reflowWebView.loadUrl("file:///" + HTML_ENGINE_PATH + "reader.html");
                                }

                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // After a failed unpack the activity closes only if the ended flag
                                // was already set before this launch; otherwise the spinner stays.
                                if (unzipEnded)
                                {
                                    _reflowWebView.removeView(_spinnerFL);
                                    onBackPressed();
                                }
                            }
                        });
                    }
                    _unzipThread.finished.set(true);
                    UNZIP_RUNNING.set(false);
                }
            }
        };
        // The runnable reads _unzipThread, so the field is assigned here before start.
        _unzipThread = new EngineUnzipThread(_unzipRunnable, this);
        _unzipThread.finished.set(false);
        // The running flag is raised before start, so a second launch in the same process sees a
        // live unpack.
        UNZIP_RUNNING.set(true);
        _unzipThread.start();
       
    }

    /**
     * A Thread wrapping the given runnable. unzipEngine does its work on whatever thread calls it,
     * using the context for preferences and the class loader.
     */
    static public final class EngineUnzipThread extends Thread
    {
        private Context context;

        /**
         * Starts true in the constructor; the caller sets it false before starting the thread.
         */
        AtomicBoolean finished;

        public EngineUnzipThread(Runnable r, Context context)
        {
            super(r);
            finished = new AtomicBoolean(true);
            this.context = context;
        }

        /**
         * Unpacks only when the engine directory is missing or the stored version (default "-1")
         * differs from HTML_ENGINE_VERSION, and neither flag is set. It returns false only when an
         * exception stops the unpack.
         */
        public final boolean unzipEngine()
        {
            boolean success = true;
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String version = prefs.getString(PREF_HTML_ENGINE_VERSION, "-1");

            boolean unzipStarted = prefs.getBoolean(PREF_UNZIP_STARTED, false);
            boolean unzipEndded = prefs.getBoolean(PREF_UNZIP_ENDED, false);

            boolean exist = new File(HTML_ENGINE_PATH).exists();
            Editor editor = prefs.edit();
            
            
            if (!exist || (exist && !version.equals(HTML_ENGINE_VERSION)))
            {
                if (!unzipEndded && !unzipStarted)
                {
                    try
                    {

                        // The flags are committed before any file work, so a process killed
                        // mid-unpack leaves started set for the next launch to detect.
                        editor.putBoolean(PREF_UNZIP_STARTED, true);
                        editor.putBoolean(PREF_UNZIP_ENDED, false);
                        editor.commit();
                        // An old engine directory is removed before extracting, so no files from
                        // an earlier version remain.
                        if (new File(HTML_ENGINE_PATH).exists())
                        {
                            FileUtils.deleteDirectory(HTML_ENGINE_PATH);
                        }

                        ClassLoader classLoader = context.getClassLoader();
                        ZipInputStream zipInputStream = new ZipInputStream(
                                classLoader.getResourceAsStream("com/ralvavan/dp/reader/htmlengine/htmlengine.zip"));
                        ZipEntry zipEntry = null;
                        // Entry data is copied in 8 KB chunks.
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((zipEntry = zipInputStream.getNextEntry()) != null)
                        {
                            if (zipEntry.isDirectory())
                            {
                                // Directory entries are created with their parents; a file entry
                                // relies on its directory existing already, or opening the output
                                // stream throws.
                                File directory = new File(HTML_ENGINE_PATH + zipEntry.getName());
                                if (!directory.isDirectory())
                                {
                                    directory.mkdirs();
                                }
                            }
                            else
                            {
                                FileOutputStream fileOutputStream = new FileOutputStream(HTML_ENGINE_PATH + zipEntry.getName());
                                // read returns -1 at the end of the current entry, which ends the
                                // copy of that file.
                                while ((len = zipInputStream.read(buffer)) > 0)
                                {
                                    fileOutputStream.write(buffer, 0, len);
                                }
                                zipInputStream.closeEntry();
                                fileOutputStream.close();
                            }
                        }
                        zipInputStream.close();
                        // The version and the ended flag are stored only after every entry has
                        // been written.
                        editor.putString(PREF_HTML_ENGINE_VERSION, HTML_ENGINE_VERSION);
                        editor.putBoolean(PREF_UNZIP_STARTED, false);
                        editor.putBoolean(PREF_UNZIP_ENDED, true);
                        editor.commit();

                    }
                    catch (Exception e)
                    {
                        // On failure started is cleared, ended is set and the partial directory is
                        // removed.
                        success = false;
                        editor.putBoolean(PREF_UNZIP_STARTED, false);
                        editor.putBoolean(PREF_UNZIP_ENDED, true);
                        editor.commit();

                        if (new File(HTML_ENGINE_PATH).exists())
                        {
						    File directory = new File(HTML_ENGINE_PATH);
						    // The top directory is deleted only if every file and folder under it
						    // was deleted.
						    if (deleteRecursively(directory.getAbsolutePath()))
						    {
						        directory = new File(HTML_ENGINE_PATH);
						        if (directory.exists())
						        {
						            directory.delete();
						        }
						    }
						}
                    }
                }
            }

            return success;
        }
		/**
		 * Deletes everything under the given path depth-first, each folder after its contents. It
		 * leaves the path itself in place and returns false if any delete fails. A path that is
		 * not a directory returns true without deleting anything.
		 */
		private static boolean deleteRecursively(String fileOrDirectory)
		{
			boolean result = true;
			File directory = new File(fileOrDirectory);
			if (directory.isDirectory())
			{
				for (File child : directory.listFiles())
				{
					if (child.isDirectory())
					{
						result &= deleteRecursively(child.getAbsolutePath());
					}
					result &= child.delete();
				}
			}
			return result;
		}
    }
}
