/*
 * Shows one ClippingFile as a grid cell: a thumbnail centered in a container, an editable name
 * field, a date line and a check mark in the top-right corner. The constructor creates the child
 * views, styles them, builds layout rules, adds the views and wires listeners, in that order.
 * updateModel binds a model: directories get the folder icon and an empty date, other files get a
 * cached or background-decoded thumbnail and a formatted date. Tapping the name starts an in-place
 * rename that ends on Done, Back or focus loss and is dispatched to OnClippingActionListener
 * listeners. The checked flag is folded into the drawable state so background and check selectors
 * follow it.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

import java.text.SimpleDateFormat;

public class ClippingFileItem extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, AFIGenItem<ClippingFile> {

	protected final static String BITMAP_CACHE_KEY = "feelingWeekly-folder_default_icon";

	/**
	 * Currently bound model; null until the first updateModel call, and compared by identity to
	 * skip rebinding and to drop stale thumbnail results.
	 */
	protected ClippingFile _file;
	/**
	 * Read by onCreateDrawableState; change it only through setChecked so the drawable state gets
	 * refreshed.
	 */
	protected boolean _isChecked;

	protected TextView _fileDateView;
	protected EditText _fileNameView;
	protected ImageView _fileImage;
	protected ImageView _checkedView;

	protected RelativeLayout.LayoutParams _checkedLayoutParams;
	protected RelativeLayout.LayoutParams _fileDateLayoutParams;
	protected RelativeLayout.LayoutParams _fileNameLayoutParams;
    protected RelativeLayout.LayoutParams _fileThumbnailContainerLayoutParams;
    protected RelativeLayout.LayoutParams _fileThumbnailLayoutParams;
	protected RelativeLayout _imageViewContainer;
	
	/**
	 * The EditText's own background, saved before it is made transparent; it is put back when a
	 * rename starts so the field looks editable.
	 */
	protected Drawable _originalDrawable;
	
	/**
	 * Shown at construction and for every directory model.
	 */
	protected int _folderRessource = R.drawable.afdpkw_clipping_item_folder;
	
	public ClippingFileItem(Context context) {
		super(context);

		createInternalComponents();
		initInternalComponents();

		// Must run after initInternalComponents, because the ABOVE rules read the ids that were
		// given to the name and date views there.
		createInternalLayoutParams();
		addInternalComponents();

		createInternalListener();
	}

	/**
	 * Casts the context to Activity to set the window's soft input mode, so the item can only be
	 * built with an Activity context; any other context fails with ClassCastException.
	 */
	private void createInternalComponents() {
		ViewUtils.setBackgroundDrawable(this, getResources().getDrawable(R.drawable.afdpkw_clipping_item_bacground_selector));
		_fileImage = new ImageView(getContext());
		_fileNameView = new EditText(getContext());
		_fileDateView = new TextView(getContext());
		_checkedView = new ImageView(getContext());
		_imageViewContainer = new RelativeLayout(getContext());
		
		((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Captured here, before initInternalComponents replaces the background with a transparent
		// color.
		_originalDrawable = _fileNameView.getBackground();
	}

	private void initInternalComponents() {
        // read the shadow background padding
        Rect padding = new Rect();
        // The shadow drawable's padding insets the image on the left and bottom so the shadow
        // stays visible; top and right padding stay zero.
        getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(padding);
        
		_fileImage.setImageResource(_folderRessource);
		_fileImage.setAdjustViewBounds(true);
		_fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
		_fileImage.setPadding(padding.left, 0, 0, padding.bottom);
		

		_fileNameView.setGravity(Gravity.CENTER);
		_fileNameView.setTypeface(null, Typeface.BOLD);
		_fileNameView.setTextSize(16);
		_fileNameView.setBackgroundColor(0x00000000);
		// The name field starts non-focusable so a tap reaches onClick instead of opening the
		// keyboard; onClick enables focus and onFocusChange disables it again.
		_fileNameView.setFocusable(false);
		_fileNameView.setFocusableInTouchMode(false);
		_fileNameView.setClickable(false);
		_fileNameView.setId(R.id.afdpkw_clippingitem_filename);
		_fileNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		_fileDateView.setGravity(Gravity.CENTER);
		_fileDateView.setTextSize(14);
		_fileDateView.setBackgroundColor(0x00000000);
		_fileDateView.setId(R.id.afdpkw_clippingitem_filedate);
		

		_checkedView.setImageDrawable(getResources().getDrawable(R.drawable.afdpkw_clipping_item_checked_selector));
		// Takes this item's drawable state, so its selector reacts to the state_checked that
		// onCreateDrawableState adds.
		_checkedView.setDuplicateParentStateEnabled(true);
	}
	
	/**
	 * Set filename textView color
	 * @param color
	 */
	public void setFileNameTextColor(int color) {
		this._fileNameView.setTextColor(color);
	}

	/**
	 * Set filedate textView color
	 * @param color
	 */
	public void setFileDateTextColor(int color) {
		this._fileDateView.setTextColor(color);
	}

	/**
	 * Set the checkedView drawable
	 * @param d
	 */
	public void setCheckedViewDrawable(Drawable d) {
		this._checkedView.setImageDrawable(d);
	}

	/**
	 * Set the background drawable
	 * @param d
	 */
	public void setBackgroundItemDrawable(Drawable d) {
		ViewUtils.setBackgroundDrawable(this, d);
		requestLayout();
	}

	private void createInternalLayoutParams() {
        Pixels.convertDipsToPixels(getContext(), 192);
		int marginTwoPixels = Pixels.convertDipsToPixels(getContext(), 2);
		int marginFivePixels = Pixels.convertDipsToPixels(getContext(), 5);
		int checkedWH = Pixels.convertDipsToPixels(getContext(), 60);

		_fileThumbnailContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_fileNameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_fileDateLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_checkedLayoutParams = new RelativeLayout.LayoutParams(checkedWH, checkedWH);
		_fileThumbnailLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The vertical chain is built from the bottom: the date is pinned to the parent bottom,
		// the name sits above the date, and the thumbnail container fills the space above the
		// name, with the image centered inside it.
		_fileThumbnailContainerLayoutParams.setMargins(marginFivePixels,marginFivePixels,marginFivePixels, 0);
		_fileNameLayoutParams.setMargins(marginTwoPixels, marginTwoPixels, marginTwoPixels, 0);
		_fileDateLayoutParams.setMargins(marginTwoPixels, 0, marginTwoPixels, marginTwoPixels);
		_fileThumbnailLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		_fileThumbnailContainerLayoutParams.addRule(CENTER_HORIZONTAL);
		_fileThumbnailContainerLayoutParams.addRule(RelativeLayout.ABOVE, _fileNameView.getId());
		_fileNameLayoutParams.addRule(CENTER_HORIZONTAL);
		_fileNameLayoutParams.addRule(RelativeLayout.ABOVE, _fileDateView.getId());
		_fileDateLayoutParams.addRule(CENTER_HORIZONTAL);
		_fileDateLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

		_checkedLayoutParams.addRule(ALIGN_PARENT_TOP);
		_checkedLayoutParams.addRule(ALIGN_PARENT_RIGHT);
	}

	/**
	 * The image is wrapped in a container so it can be centered within the space left above the
	 * name, instead of stretching to it.
	 */
	private void addInternalComponents() {
		_imageViewContainer.addView(_fileImage, _fileThumbnailLayoutParams);
		addView(_imageViewContainer, _fileThumbnailContainerLayoutParams);
		addView(_fileNameView, _fileNameLayoutParams);
		addView(_fileDateView, _fileDateLayoutParams);
		addView(_checkedView, _checkedLayoutParams);
	}

	/**
	 * Public, but it only re-registers this item as the name field's editor, focus and click
	 * listener, so calling it again changes nothing.
	 */
	public void createInternalListener() {
		_fileNameView.setOnEditorActionListener(this);
		_fileNameView.setOnFocusChangeListener(this);
		_fileNameView.setOnClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void updateModel(ClippingFile model) {
		// Binding the same instance again does nothing, so changes made inside an already bound
		// object are not redrawn until a different model is bound.
		if (model != _file) {
			_file = model;
			// Any non-directory file is cast to ClippingClip for its thumbnail path and date;
			// another subtype would throw ClassCastException.
			if (!_file.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_DIRECTORY)) {
				// Retrieve the associated bitmap for the current item
				String path = ((ClippingClip) _file).getThumbnailPath();
				final ClippingFile boundFile = _file;
				Bitmap b = BitmapCache.getInstance(getContext()).get(path);

				// On a cache miss the bitmap is decoded off the main thread, and postExecute
				// applies it later. When the view is rebound before decoding ends, the earlier
				// file's thumbnail is not applied.
				if (b == null) {
					// The path passed to the Task constructor is the _data read in doInBackground.
					new Task<String, Bitmap>(((ClippingClip) _file).getThumbnailPath()) {

						@Override
						public void postExecute(Bitmap b) {
							if (_file != boundFile) {
								return;
							}
							_fileImage.setImageBitmap(b);
							// Same styling as the synchronous cache-hit branch, so a decoded
							// thumbnail and a cached one look identical.
							_fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);

							Rect padding = new Rect();
							getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(padding);
							
							_fileImage.setPadding(padding.left, 0, 0, padding.bottom);
							
							_fileImage.invalidate();
							requestLayout();
							ClippingFileItem.this.invalidate();
						}

						@Override
						public Bitmap doInBackground() {
							String bitmapKey = _data;
							// The cache is checked again on the worker thread because another
							// item's task may have stored the same path since the miss on the main
							// thread.
							Bitmap bitmap = BitmapCache.getInstance(getContext()).get(bitmapKey);

							if (bitmap == null) {
								bitmap = BitmapFactory.decodeFile(_data);
								BitmapCache.getInstance(getContext()).put(bitmapKey, bitmap, null);
							}
							return bitmap;
						}

					}.execute();
				} else {
					_fileImage.setImageBitmap(b);
					_fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);

                    Rect padding = new Rect();
                    getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(padding);
                    
					_fileImage.setPadding(padding.left, 0, 0, padding.bottom);
                    
					_fileImage.invalidate();
					requestLayout();
					invalidate();
				}
				
				// Pattern gives two-digit day and month, a four-digit year and 24-hour time, using
				// the default locale and time zone.
				String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(((ClippingClip) _file).getDate());

				_fileNameView.setText(_file.getFileName());
				_fileDateView.setText(date);
			} else {

				// Resetting to the folder icon also replaces a thumbnail left on this recycled
				// view by an earlier clip binding.
				_fileImage.setImageResource(_folderRessource);
				_fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
                Rect padding = new Rect();
                getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(padding);
				_fileImage.setPadding(padding.left, 0, 0, padding.bottom);
				_fileImage.invalidate();

				_fileNameView.setText(_file.getFileName());
				_fileDateView.setText("");
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// A rename starts only when the item is not in the activated state and a model is bound.
		if (!isActivated()) {
			if (v == _fileNameView && _file != null) {
				_fileNameView.setFocusable(true);
				_fileNameView.setFocusableInTouchMode(true);
				_fileNameView.setClickable(true);
				// Requesting focus fires onFocusChange with hasFocus true, which stores the
				// current name as the hint (the revert value) and restores the editable
				// background.
				_fileNameView.requestFocus();
				
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(_fileNameView, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	/**
	 * Does nothing when the state is unchanged, so repeated calls cause no redraw.
	 */
	public void setChecked(boolean checked) {
		if (_isChecked != checked) {
			_isChecked = checked;
			// Refreshes only when the state actually changes, so the background and the checked
			// selector on _checkedView, which follows this item's state, can update.
			refreshDrawableState();
			requestLayout();
			invalidate();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved because mergeDrawableStates appends state_checked into the
		// array's free space; without it the array has no room for the extra state.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		return _isChecked ? mergeDrawableStates(state, new int[] { android.R.attr.state_checked }) : state;
	}

	public boolean isChecked() {
		return _isChecked;
	}

	public void toggle() {
		setChecked(!_isChecked);
	}

	/**
	 * Builds a wobble that swings between -2 and +2 degrees around the view center, 60 ms per
	 * swing, reversing forever; the caller must start it and cancel it.
	 */
	public Animation createFastRotateAnimation() {
		Animation animation = new RotateAnimation(-2.0f, 2.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(60);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());

		return animation;
	}
	
	int heightDiff = 0;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handleReturn = false;
		// Done hides the keyboard, commits the rename and returns true to consume the action; any
		// other action also commits but returns false so default handling continues.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			onFocusChange(_fileNameView, false);
			handleReturn = true;
		} else {
			onFocusChange(_fileNameView, false);
		}
				
		return handleReturn;
	};

	@Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Back pressed while an input method is active commits the rename before the keyboard
        // closes; the event still goes to super for normal Back handling.
        if (imm.isActive()) {
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                onFocusChange(_fileNameView, false);
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The isFocusable check makes the commit run once per edit session: the first call clears
		// focusability, so a later call, such as the real focus loss after Done, skips this
		// branch.
		if (v == _fileNameView && !hasFocus && _fileNameView.isFocusable()) {
			_fileNameView.setFocusable(false);
			_fileNameView.setFocusableInTouchMode(false);
			_fileNameView.setClickable(false);
			_fileNameView.setBackgroundColor(0x00000000);
			final String str = _fileNameView.getText().toString();

			// The hint holds the name from when editing began. A rename is dispatched only for
			// non-empty text that differs ignoring case, so changing "Notes" to "notes" is treated
			// as unchanged and the field reverts to "Notes".
			if (!TextUtils.isEmpty(str) && !_fileNameView.getText().toString().equalsIgnoreCase(_fileNameView.getHint().toString())) {
				DispatchListenersManager.getInstance().perform(new DispatchEvent<OnClippingActionListener>(OnClippingActionListener.class) {
					@Override
					public void dispatch(OnClippingActionListener listener) {
						// A listener returning false shows a toast and puts the pre-edit name back
						// into the field.
						if (!listener.renameFileTo(_file, str)) {
							Toast.makeText(getContext(), "Creation error", Toast.LENGTH_LONG).show();
							_fileNameView.setText(_fileNameView.getHint());
						}

					}
				});
			} else {
				_fileNameView.setText(_fileNameView.getHint());
			}

		} else if (v == _fileNameView && hasFocus) {
			// Gaining focus saves the current text as the hint, which serves as the revert value
			// for this edit session.
			_fileNameView.setHint(_fileNameView.getText().toString());
			ViewUtils.setBackgroundDrawable(_fileNameView, _originalDrawable);
		}
	}
}
