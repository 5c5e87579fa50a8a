package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.IShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal bar of share buttons that keeps a parallel list of string keys, one per child, so
 * buttons can be removed by key or by button type.
 */
public class ClippingMenuBarLayout extends LinearLayout {

	public ClippingMenuBarLayout(Context context, OnShareButtonListener listener) {
		this(context);
		_shareButtonsListener = listener;
	}

	public ClippingMenuBarLayout(Context context) {
		super(context);
	}

	public ClippingMenuBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public ClippingMenuBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*** 
	 * CAUTION: Handling key collision system is based on the assumption that the user will add/remove views with 
	 * the ClippingMenuBarLayout API, not the regular one. If the user uses all addView/removeView methods of ViewGroup and LinearLayout,
	 * the management of that kind of keys won't work.
	 ***/
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every add funnels through here via LinearLayout's overloads, so the tag set by the typed
		// helpers becomes the key.
		String viewKey = (String) child.getTag(SHAREVIEW_TAG_KEY);
		addView(child, index, params, viewKey);
	}
	
	public void addView(View child, int index, ViewGroup.LayoutParams params, String viewKey) {
		super.addView(child, index, params);
		// With no tag key, the fallback key joins the index and view id as text. Index 2 with id 7
		// gives "27", and index -1 with id -1 gives "-1-1", so two keys can match.
		String key = viewKey != null ? viewKey : ""+index+child.getId();
		// keys are kept at the same position as their child views
		if (index < 0) _viewKeys.add(key);
		else _viewKeys.add(index, key);
	}
	
	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		_viewKeys.remove(index);
	}	
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		_viewKeys.clear();
	}

	@Override
	public void removeView(View view) {
		// The key is removed before the view because indexOfChild returns -1 once the view has
		// left the group.
		_viewKeys.remove(indexOfChild(view));
		super.removeView(view);
	}

	@Override
	public void removeViews(int start, int count) {
		// Keys are always removed at start, because each removal shifts the next key into that
		// slot. The loop stops at the child count so that it never removes more keys than there
		// are views.
		for (int i=start; i>=0 && i<start+count && i<getChildCount(); i++)
			_viewKeys.remove(start);
		super.removeViews(start, count);
	}

	@Override
	public void removeAllViewsInLayout() {
		super.removeAllViewsInLayout();
		_viewKeys.clear();
	}

	@Override
	public void removeViewInLayout(View view) {
		_viewKeys.remove(indexOfChild(view));
		super.removeViewInLayout(view);
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		for (int i=start; i>=0 && i<start+count && i<getChildCount(); i++)
			_viewKeys.remove(start);
		super.removeViewsInLayout(start, count);
	}

	public void removeView(DefaultButtonType viewKey) {
		// The key is the enum constant's name, matching the tag set when the typed buttons are
		// added.
		if (_viewKeys.contains(viewKey.name())) {
			removeViewAt(_viewKeys.indexOf(viewKey.name()));
		}
	}
	
	public void removeViewByKey(String viewKey) {
		if (_viewKeys.contains(viewKey)) {
			removeViewAt(_viewKeys.indexOf(viewKey));
		}
	}
	
	/**
	 * Add a Default Button
	 * @param type The type of the new button
	 */
	public void addView(DefaultButtonType type) {
		addView(type, -1);
	}
	
	/**
	 * Add a Default Button
	 * @param type The type of the new button
	 * @param index The position of the new button
	 */
	public void addViewAtPosition(DefaultButtonType type, int index) {
		// The -1 drawable makes ShareButton use the type's default icon.
		addView(type, -1, index);
	}

	/**
	 * Add a Default Button
	 * @param type The type of the new button
	 * @param drawable The icon of the new button
	 */
	public void addView(DefaultButtonType type, int drawable){
		// The button takes the bar's current listener now, so a later setShareButtonsListener does
		// not reach existing buttons.
		ShareButton button = new ShareButton(getContext(), drawable, type, this._shareButtonsListener);
		button.setTag(SHAREVIEW_TAG_KEY, type.name());
		addView(button);
	}
	
	/**
	 * Add a Default Button
	 * @param type The type of the new button
	 * @param drawable The icon of the new button
	 * @param index The position of the new button
	 */
	public void addView(DefaultButtonType type, int drawable, int index){
		ShareButton button = new ShareButton(getContext(), drawable, type, this._shareButtonsListener);
		button.setTag(SHAREVIEW_TAG_KEY, type.name());
		addView(button, index);
	}

	/**
	 * Add a Default Button
	 * @param type The type of the new button
	 * @param listener The listener to link with the new button
	 */
	public void addView(DefaultButtonType type, OnShareButtonListener listener) {
		addView(type, -1, listener);
	}
	
	/**
	 * Add a Default Button
	 * @param type The type of the new button
	 * @param index The position of the new button
	 * @param listener The listener to link with the new button
	 */
	public void addViewAtPosition(DefaultButtonType type, int index, OnShareButtonListener listener) {
		addView(type, -1, index, listener);
	}

	/**
	 * Add a Default Button
	 * @param type The type of the new button
	 * @param drawable The icon of the new button
	 * @param listener The listener to link with the new button
	 */
	public void addView(DefaultButtonType type, int drawable, OnShareButtonListener listener){
		ShareButton button = new ShareButton(getContext(), drawable, type, listener);
		button.setTag(SHAREVIEW_TAG_KEY, type.name());
		addView(button);
	}
	
	/**
	 * Add a Default Button
	 * @param type The type of the new button
	 * @param drawable The icon of the new button
	 * @param index The position of the new button
	 * @param listener The listener to link with the new button
	 */
	public void addView(DefaultButtonType type, int drawable, int index, OnShareButtonListener listener){
		ShareButton button = new ShareButton(getContext(), drawable, type, listener);
		button.setTag(SHAREVIEW_TAG_KEY, type.name());
		addView(button, index);
	}
	
	public void addView(View view, String viewKey) {
		view.setTag(SHAREVIEW_TAG_KEY, viewKey);
		addView(view);
	}

	/**
	 * 
	 * @return The listener that represent the click on button
	 */
	public OnShareButtonListener getShareButtonsListener() {
		return _shareButtonsListener;
	}

	/**
	 * 
	 * @param shareButtonsListener   The listener given to the buttons created after this call
	 */
	public void setShareButtonsListener(OnShareButtonListener shareButtonsListener) {
		_shareButtonsListener = shareButtonsListener;
	}
	
	
	/**
	 * The list holds one key per child in child order. Adds or removes that bypass these overrides
	 * break the match.
	 */
	List<String> _viewKeys = new LinkedList<String>();
	public OnShareButtonListener _shareButtonsListener = null;
	
	public interface OnShareButtonListener{
		
		/**
	     * Take the file to send
		 * @param buttonType
		 * @return The file that wil be send
		 */
		public File onTakePicture(DefaultButtonType buttonType);
		
		/**
		 *  @param buttonType
		 * @return The body that will be send with the file (only on default service Facebook,Twitter and Mail)
		 */
		public String getShareBody(DefaultButtonType buttonType);
		
		/**
		 * @param buttonType
		 * @return The subject that will be send with the file (only on default service Facebook,Twitter and Mail)
		 */
		public String getShareSubject(DefaultButtonType buttonType);
		
		/**
		 * @param buttonType
		 * @return The url that will be send with the file (only on default service Facebook,Twitter and Mail)
		 */
		public String getShareURL(DefaultButtonType buttonType);
	}
	
	public enum DefaultButtonType{
		TYPE_SHARE_FACEBOOK,
		TYPE_SHARE_TWITTER,
		TYPE_SHARE_MAIL,
		TYPE_SAVE_FILE,
		TYPE_SHARE_ALL;
		
		/**
		 * Returns -1 when no case matches, the same sentinel ShareButton reads as "use the default
		 * icon".
		 */
		public static int getDefaultIconeRessource(DefaultButtonType type) {
			int drawable = -1;
			switch(type){
			case TYPE_SAVE_FILE:
				drawable = R.drawable.afau_clipping_save_button;
				break;
			case TYPE_SHARE_FACEBOOK:
				drawable = R.drawable.afau_clipping_share_facebook_button;
				break;
			case TYPE_SHARE_TWITTER:
				drawable = R.drawable.afau_clipping_share_twitter_button;
				break;
			case TYPE_SHARE_MAIL:
				drawable = R.drawable.afau_clipping_share_mail_button;
				break;
			case TYPE_SHARE_ALL:
				drawable = R.drawable.afau_clipping_moveto_button;
				break;
			}
			
			return drawable;
		}
	}
	
	/**
	 * Each button loads its icon and, on click, asks the listener for the file off the UI thread,
	 * then shares or saves it.
	 */
	class ShareButton extends ImageView {
		
		IShare _share;
		OnShareButtonListener _listener;
		DefaultButtonType _service;
		BitmapWrapper _bitmapWrapper;
		
		public ShareButton(Context context, int DrawableRessId, DefaultButtonType service, OnShareButtonListener shareButtonListener) {
			super(context);
			int drawable = DrawableRessId;
			// -1 means the caller gave no icon, so the type's default is used.
			if(drawable == -1){
				drawable = DefaultButtonType.getDefaultIconeRessource(service);
			}
			_listener = shareButtonListener;
			_service = service;
			_bitmapWrapper = new BitmapWrapper(context, drawable, new BitmapWrapper.SimpleImageViewProviderListener(this));
			_bitmapWrapper.load();
	
			initializeIShare(service);
			setLayoutParams(createLayoutParams());
			setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (_listener != null) {
						// The button is disabled while the background work runs, which stops
						// repeat taps from starting parallel shares. It is re-enabled on the UI
						// thread through post.
						setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// This runs on a worker thread, so the listener's callbacks must
								// not touch views.
								final File file = _listener.onTakePicture(_service);
								// Save buttons have a null _share, so they only show the toast.
								// Share buttons post the file with the listener's body, subject
								// and URL.
								if((DefaultButtonType.TYPE_SAVE_FILE != _service) && _share != null){
									Uri uri = Uri.fromFile(file);
									String body = _listener.getShareBody(_service);
									String subject = _listener.getShareSubject(_service);
									String url = _listener.getShareURL(_service);
									_share.post(body, subject, url, uri, null);
								}else if(DefaultButtonType.TYPE_SAVE_FILE == _service){
									// Toasts and enabled state are changed through post so they
									// run on the UI thread.
									post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getContext(), R.string.afau_clipping_saved, Toast.LENGTH_SHORT).show();
										}
									});
								}
								post(new Runnable() {
									@Override
									public void run() {
										setEnabled(true);
									}
								});
							}
						}).start();
					}
				}
			});
		}
		
		protected LayoutParams createLayoutParams() {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Gives 15dp of horizontal margin on each side, converted to pixels for the screen
			// density.
			params.setMargins(Pixels.convertDipsToPixels(getContext(), 15), 0, Pixels.convertDipsToPixels(getContext(), 15), 0);
			return params;
		}
		
		protected void initializeIShare(DefaultButtonType service){
			// The cast assumes the button's context is an Activity, and a ClassCastException is
			// thrown otherwise.
			_share = new DefaultShare((Activity) getContext());
			switch(service){
			case TYPE_SHARE_MAIL:
				((DefaultShare)_share).addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
				break;
			case TYPE_SHARE_FACEBOOK:
				((DefaultShare)_share).addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
				break;
			case TYPE_SHARE_TWITTER:
				((DefaultShare)_share).addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
				break;
			case TYPE_SAVE_FILE:
				_share = null;
				break;
			case TYPE_SHARE_ALL:
				((DefaultShare)_share).addShareService(ShareServiceFactory.ShareServiceEnum.ALL);
				break;
			}
		}		
	}
	
	public static final int SHAREVIEW_TAG_KEY = R.id.afau_clipping_menubar_element_tag;
	
	/**
	 * Builds a bar with save, mail, Facebook and Twitter buttons in that order, all using the
	 * given listener.
	 */
	public static ClippingMenuBarLayout createDefaultMenuBar(Context context, OnShareButtonListener listener) {
		ClippingMenuBarLayout toRet = new ClippingMenuBarLayout(context);
		toRet.setShareButtonsListener(listener);
		toRet.addView(DefaultButtonType.TYPE_SAVE_FILE);
		toRet.addView(DefaultButtonType.TYPE_SHARE_MAIL);
		toRet.addView(DefaultButtonType.TYPE_SHARE_FACEBOOK);
		toRet.addView(DefaultButtonType.TYPE_SHARE_TWITTER);
		return toRet;
	}
}
