/*
 * An activity that shows the URL passed in the WebLink extra in a full-screen WebView, and
 * finishes at once if no URL is given. buildUI puts a progress bar on a dimmed frame, starts the
 * load, and schedules pageInitializer for ten seconds later. When onPageFinished reports the
 * expected URL held in _urlToLoad, the pending callback is removed and showWebView swaps the bar
 * for the web layout. Links followed inside the page load in the same view and become the new
 * expected URL. The WebView is paused and resumed with the activity and destroyed in onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.OnAnimationEndListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class LEWebViewFullScreenActivity extends ReportableActivity implements OnAnimationEndListener
{
	/**
	 * Intent extra key; its value is read as a String URL.
	 */
	public static String EXTRA_WEB_LINK = "WebLink";
	private String _url;
	private WebView _webView;

	private FrameLayout _rootLayout;
	private RemoveableLinearLayout _webViewLayoutAnim;
	private ProgressBar _progressBar;
	/**
	 * The URL whose onPageFinished reveals the page, compared case-insensitively; it changes with
	 * each followed link.
	 */
	private String _urlToLoad;
	
	/**
	 * Static, so all instances share one handler; removeCallbacks only cancels the calling
	 * instance, because pageInitializer is an instance field.
	 */
	private final static Handler _handler = SafeHandler.getInstance().createHandler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_url = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			_url = extras.getString(EXTRA_WEB_LINK);
			_urlToLoad = _url;
		}
		
		if(_url != null)
		{
			buildUI();
		}
		else
		{
			finish();
		}
	}

	protected void buildUI()
	{
		_rootLayout = new FrameLayout(this);
		_rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 96 of 255 gives a translucent black backdrop until onFinishedAppear turns it
		// white.
		_rootLayout.setBackgroundColor(Color.argb(96, 0, 0, 0));

		// Web view layout
		
		_webViewLayoutAnim = new RemoveableLinearLayout(this);
		_webViewLayoutAnim.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_webViewLayoutAnim.setOnAnimationEnd(this);

		// Web view settings
		_webView = new WebView(this);
		_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		WebViewHelper.configure(_webView);
		// Adds pinch-zoom controls on top of what WebViewHelper configures.
		_webView.getSettings().setBuiltInZoomControls(true);

		// Web view listeners
		_webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Finish events for any other URL, such as an intermediate page, do not reveal the
				// view.
				if (_urlToLoad.equalsIgnoreCase(url))
				{
					_handler.removeCallbacks(pageInitializer);
					showWebView();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the URL here and returning true keeps navigation inside this WebView and
				// records the URL as the one to wait for.
				showProgressPageLoading();
				_urlToLoad = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// A page with any SSL error is not loaded.
				handler.cancel();
			}
		});
		_webView.setWebChromeClient(new WebChromeClient());

		_webViewLayoutAnim.addView(_webView);
		
		// Progress bar layout
		_progressBar = new ProgressBar(this);
		_progressBar.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		_progressBar.setBackgroundResource(EngineResources.DrawableIds.afdpreaderengine_background_waiting);
		// 8 is converted before being used as padding on every side.
		int padding = Pixels.convertPixelsToDips(this, 8);
		_progressBar.setPadding(padding, padding, padding, padding);
		_progressBar.setIndeterminate(true);
		_rootLayout.addView(_progressBar);

		// Set layout and fill it
		setContentView(_rootLayout);

		// Load url, or open pdf/doc/ppt documents through the Google Docs viewer
		if ((_url.endsWith(".pdf") || _url.endsWith(".doc") || _url.endsWith(".ppt")) && (_url.startsWith("http://")
				|| _url.startsWith("https://") || _url.startsWith("ftp://")))
		{
			_url = "https://docs.google.com/viewer?embedded=true&url=" + _url;
			// The expected URL must match the wrapped address, or onPageFinished would never
			// reveal the page.
			_urlToLoad = _url;
		}
		_webView.loadUrl(_url);

		// Show the loading indicator if the page is still not loaded after 10 seconds.
		_handler.removeCallbacks(pageInitializer);
		_handler.postDelayed(pageInitializer, 10000);
	}

	Runnable pageInitializer = new Runnable()
	{
		public void run()
		{
			showProgressPageLoading();
		}
	};

	public void showProgressPageLoading()
	{
		int padding = Pixels.convertPixelsToDips(this, 8);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		// The negative top margin lifts the bar by the padding, and gravity centres it
		// horizontally at the top of the frame over the web layout.
		params.setMargins(0, -padding, 0, 0);
		_progressBar.setLayoutParams(params);
		_progressBar.setPadding(padding, padding, padding, padding);
		
		// Both checks avoid adding a view that already has a parent, which Android rejects. Index
		// 0 keeps the web layout under the bar.
		if (_webViewLayoutAnim.getParent() == null)
		{
			_rootLayout.addView(_webViewLayoutAnim, 0);
		}
		
		if (_progressBar.getParent() == null)
		{
			_rootLayout.addView(_progressBar, _rootLayout.getChildCount());
		}
	}

	public void showWebView()
	{
		_rootLayout.removeView(_progressBar);
		
		if (_webViewLayoutAnim.getParent() == null)
		{
			// It is added here on a first successful load; after a timeout it was already added by
			// showProgressPageLoading.
			_rootLayout.addView(_webViewLayoutAnim);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Replaces the default exit animation with a fade-out.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onFinishedAppear(View animatedView)
	{
		_rootLayout.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onFinishedDisappear(View animatedView)
	{
	}

	@Override
	protected void onPause()
	{
		pauseWebView();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		resumeWebView();
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		if (_webView != null) {
			// Detaching the client first stops onPageFinished from touching views during teardown;
			// the view is removed from its parent before destroy.
			_webView.setWebViewClient(null);
			_webView.stopLoading();
			_webViewLayoutAnim.removeView(_webView);
			_webView.destroy();
		}
		super.onDestroy();
	}


	/** set the WebView in pause mode **/
	@SuppressLint("NewApi")
    private void pauseWebView() {
		// onPause and onResume are called only above Honeycomb, that is from API 12 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			_webView.onPause();
		}
    }

	/** resume the WebView after a pause **/
	@SuppressLint("NewApi")
    private void resumeWebView() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			_webView.onResume();
		}
    }
}
