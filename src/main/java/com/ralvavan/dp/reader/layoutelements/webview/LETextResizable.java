/*
 * A web-view layout element whose text size is changed by the zoom-in and zoom-out text actions.
 * The size is sent to the page by calling a JavaScript setSize function. It is remembered per
 * channel: in LayoutElementStore when the element description is persistent, otherwise in a static
 * map. applyVisibility reads the remembered scale back and reapplies it, and onPageLoaded
 * reapplies the current scale after every load so a reloaded page keeps its size. Web view setup
 * and content loading run on webViewHandler after onLoad.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.SparseArray;
import android.webkit.WebView;

import com.ralvavan.dp.reader.layoutelements.LayoutElementStore;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.ViewUtils;

public class LETextResizable extends LEWebView {

	/**
	 * Prefix for the store key; the channel number is appended, so every persistent element on the
	 * same channel reads and writes one shared scale.
	 */
	public final String channelPrefix = "LETextResizable" + ".class" + "-channel";
	
	/**
	 * Current text multiplier, starting at 1 and changed in steps of 0.1 by handleAction.
	 */
	public float textScale = 1;
	
	/**
	 * Static, so it is shared by all instances and outlives a reset; it holds the scale of
	 * non-persistent elements keyed by channel.
	 */
	public static SparseArray<Float> scaleByChannel = new SparseArray<Float>();

	public LETextResizable(Context context) {
		super(context);		
	}

	@Override
	public void prepareContent() {
		super.prepareContent();		
	}
	
	@Override
	public void startLoadTask(String message) {

		super.startLoadTask(message);		
		
	}

	@Override
	public void onLoad() {
		super.onLoad();	

		// Setup and loading are posted to webViewHandler instead of running inside onLoad.
		webViewHandler.post(new Runnable() {
			public void run() {
                setUpWebView();
                computeRoundedBounds();
                applyWebViewSettings();
                loadContent();
			}
		});
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onReset() {
        destroyWebView();
		// A reset may come before any snapshot was taken, hence the null check.
		if(snapshot != null){
			snapshot.recycle();
		}
	}

	@Override
	public void onStartContent() {
	}
	
	/**
	 * Reapplies the current text scale once the page is loaded.
	 */
	@Override
	protected void onPageLoaded(WebView view, String url) {
		super.onPageLoaded(view, url);
		setTextSize(this.textScale);
	}

	@Override
	public void handleAction(AveGenAction action) {
		super.handleAction(action);	
		// The bound is checked before adding, so the scale can end just above 3; for example 2.95
		// becomes 3.05 and then stops.
		if(action.getTypeId().equals("action.zoomInText") && textScale < 3){
			textScale += 0.1;
			setTextSize(textScale);
		} else if(action.getTypeId().equals("action.zoomOutText") && textScale > 0.1){
			textScale -= 0.1;
			setTextSize(textScale);
		}
	}
	
	/**
	 * With no web view yet, nothing is sent or saved, although handleAction has already changed
	 * textScale.
	 */
	private void setTextSize(float scale){
		if(this.webView != null){
			// Float concatenation gives a call such as setSize(1.1).
			String zoom = "setSize("+ scale + ")";
			ViewUtils.evaluateJavascript(this.webView, zoom);

            // Saving under the channel key is what lets applyVisibility restore the scale later.
            if(layoutElementDescription.isPersistent()) {
                LayoutElementStore.getInstance().setLayoutElementValue(channelPrefix + getLayoutElementDescription().getChannel(), "scale", textScale);
            } else {
                scaleByChannel.put(getLayoutElementDescription().getChannel(), textScale);
            }
		}
	}
	
	@Override
	protected boolean persistHiddenState() {
		return super.persistHiddenState();
	}
	
	@Override
	protected void applyVisibility() {
		super.applyVisibility();

        // If the map has no entry for the channel, the current textScale is kept.
        if(!layoutElementDescription.isPersistent()) {
            Float scaleOfTheChannel = scaleByChannel.get(getLayoutElementDescription().getChannel());
            if(scaleOfTheChannel != null) {
                textScale = scaleOfTheChannel;
            }
        } else {
            // This reads the value that setTextSize saved under the same prefixed channel key.
            textScale = LayoutElementStore.getInstance()
                    .getLayoutElementValue(channelPrefix + getLayoutElementDescription().getChannel(), "scale", textScale);
        }
        // Reapplying also writes the scale back to its store.
        setTextSize(textScale);
	}
}
