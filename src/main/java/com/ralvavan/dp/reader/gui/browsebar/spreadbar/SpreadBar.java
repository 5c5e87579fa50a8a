/*
 * Builds a horizontal reading-navigation bar whose seek bar scrubs across articles and shows a
 * popup preview of the article being dragged to. Initialization builds the view tree once: arrows
 * or spacers, an optional full-screen icon, the seek bar, and a separate popup that stacks an info
 * text, a thumbnail, an optional bookmark bar and a progression overlay. Each progress change
 * starts a background size lookup; when it completes, it clamps the popup size and, for user
 * drags, updates the popup's parts and loads or swaps the thumbnail bitmap. Touch start and stop
 * decide whether the popup may appear and when navigation happens. setBrowseBarListener must run
 * before any progress change, because the change callback uses the listener without a null check.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.menubar.BookmarkBar;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.engine.ReaderExecutors;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.os.Task;

/**
 * Acts as both the seek bar's change listener and its ThumbSource, so SpreadSeekBar gets its
 * thumbnails through getThumb.
 */
public class SpreadBar extends BrowseBar implements SeekBar.OnSeekBarChangeListener, SpreadSeekBar.ThumbSource {

    /**
     * The row actually shown in the bar, filled left to right with a spacer or arrow, the optional
     * icon, the seek bar, then an arrow or spacer.
     */
    private LinearLayout _content;

    /**
     * The Info nav text view.
     */
    private TextView _infoNavTextView;

    /**
     * Declared as SeekBar but always created as SpreadSeekBar, and several methods cast it back,
     * so the instance must stay a SpreadSeekBar.
     */
    private SeekBar _seekBar;

    /**
     * Floats above the seek bar while dragging and is not a child of this view.
     */
    private SpreadPopup _spreadThumbPopup;

    private ImageView _thumbPopupImageView;

    private PageProgressionOverlayView _pageProgressionOverlayView;

    /**
     * Stacks the thumbnail and the bookmark bar at the same origin inside the popup.
     */
    private FrameLayout _contentLayout;

    /**
     * Created only when the bookmark manager is initialized during construction, so it can be
     * null.
     */
    private BookmarkBar _bookmarkBarView;

    /**
     * When true, seek position p stands for article getMax() − p and the two arrows swap their
     * action codes.
     */
    private boolean _RTL;

    /**
     * The Spread bar description.
     */
    private SpreadBarDescription _spreadBarDescription;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; the bitmap task shows the
     * popup only while it is set, so a load finishing after the finger lifts cannot reopen it.
     */
    private boolean _popupShowable;

    /**
     * Size of the last bitmap shown by ThumbnailTask, compared by ratio to decide whether the open
     * popup can just swap its image.
     */
    private Constants.Size _lastThumbnailSize;

    /**
     * Article index the popup should show now; ThumbnailTask discards any bitmap loaded for a
     * different index, which drops stale results from fast drags.
     */
    private int currentImgId = -1;

    /**
     * Holds a %1$s page label and a %2$d page count; replaced by the listener's display format
     * whenever that is non-empty.
     */
    private String _formatText;
    
    /**
     * Pending background tasks; each new request cancels the previous one, and postExecute clears
     * the field once done.
     */
    Task<Object, Size> _loadTumbSize = null;
    Task<Object, Bitmap> _loadThumbBitmap = null;

    /**
     * Instantiates a new Spread bar.
     *
     * @param context             the context
     * @param spreadBarDescription the spread bar description
     */
    public SpreadBar(Context context, SpreadBarDescription spreadBarDescription, boolean RTL) {
        super(context);
        // Must be set before initialization, which passes it to SpreadSeekBar and whose arrow
        // listeners read it.
        _RTL = RTL;
        initWithSpreadBarDescription(spreadBarDescription);
        // For example, with labels "Page" and "of", page label "12" and 40 pages, this formats to
        // "Page 12 of 40".
        _formatText = getResources().getString(ResourceIds.StringIds.afdpreadermodel_menubar_label_page) + " %1$s " + getResources().getString
                (ResourceIds.StringIds.afdpreadermodel_menubar_label_page_of) + " %2$d";
    }

    /**
     * Init with spread bar description.
     *
     * @param customSpreadBarDescription the custom spread bar description
     */
    private void initWithSpreadBarDescription(SpreadBarDescription customSpreadBarDescription) {

        setBackgroundColor(Color.BLACK);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // No pass through, no swipe not the popup
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        _spreadBarDescription = customSpreadBarDescription;

        // Default values
        _lastThumbnailSize = new Size(1.0, 1.0);

        // Info text view
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Column holding the info text above the thumbnail frame; it becomes the popup's first
        // content view.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        _infoNavTextView = new TextView(getContext());
        _infoNavTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _infoNavTextView.setBackgroundColor(Color.TRANSPARENT);
        _infoNavTextView.setTextColor(Color.WHITE);
        _infoNavTextView.setTextSize(14);
        _infoNavTextView.setTypeface(Typeface.DEFAULT_BOLD);
        _infoNavTextView.setSingleLine();
        _infoNavTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        _contentLayout = new FrameLayout(getContext());
        _contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Popup content view
        _thumbPopupImageView = new ImageView(getContext());
        // The height is fixed to the description's popup size while the width wraps the bitmap,
        // and CENTER scaling shows the bitmap unscaled.
        _thumbPopupImageView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, _spreadBarDescription.getPopUpSize(), Gravity.NO_GRAVITY));
        _thumbPopupImageView.setScaleType(ScaleType.CENTER);
        _contentLayout.addView(_thumbPopupImageView);

        if (BookmarkManager.getInstance(getContext()).isInitialized()) {
            _bookmarkBarView = new BookmarkBar(getContext(), 0);
            // Starts full size; updateBookmarkBarView later narrows its width to the thumbnail's.
            _bookmarkBarView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
            _contentLayout.addView(_bookmarkBarView);
        }

        linearLayout.addView(_infoNavTextView);
        linearLayout.addView(_contentLayout);

        _pageProgressionOverlayView = new PageProgressionOverlayView(getContext(), (byte) 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _pageProgressionOverlayView.setLayoutParams(layoutParams);

        // Popup
        _spreadThumbPopup = new SpreadPopup(getContext(), _spreadBarDescription.getPopUpSize());
        _spreadThumbPopup.setContentView(linearLayout);
        // SpreadPopup adds each content view to its frame, so the overlay sits on top of the info
        // text, thumbnail and bookmark bar, and its params become frame layout params.
        _spreadThumbPopup.setContentView(_pageProgressionOverlayView);

        // View
        _content = new LinearLayout(getContext());
        _content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (_spreadBarDescription.useDefaultBackground()) {
            _content.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_bg_menu_bar_v2);
        }

        // Seek Bar
        _seekBar = new SpreadSeekBar(getContext(), _RTL);
        // Weight 1 makes the seek bar take whatever width the arrows, icon and spacers leave.
        _seekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        // vertical padding that centers an 18dp high track in the bar
        int paddingY = (int) ((Pixels.convertDipsToPixels(getContext(), _spreadBarDescription.getHeight()) - Pixels.convertDipsToPixels(getContext(), 18)) / 2.0f + 0.5);
        // For example, a 48dp bar at density 2 gives (96 − 36) / 2 + 0.5 = 30.5, cast to 30px
        // above and below.
        _seekBar.setPadding(0, paddingY, 0, paddingY);
        SpreadSeekBar spreadSeekBar = (SpreadSeekBar) _seekBar;
        spreadSeekBar.description = _spreadBarDescription;
        // Starts a thumbnail load only when thumbCount is no longer -1 and no load is already
        // running, so a second load is not started.
        if (spreadSeekBar.thumbCount != -1 && !spreadSeekBar.thumbsLoading) {
            spreadSeekBar.loadThumbs();
        }
        ((SpreadSeekBar) _seekBar).setDataSource(this);
        _seekBar.setIndeterminate(false);
        // Progress is set before the change listener is attached, so this initial value cannot
        // reach onProgressChanged before a browse bar listener exists.
        _seekBar.setProgress(0);
        _seekBar.setOnSeekBarChangeListener(this);

        // A left 60dp spacer appears only when nothing else sits left of the seek bar; together
        // with the right spacer added when arrows are off, it keeps the seek bar centered.
        if (!_spreadBarDescription.useArrows() && !_spreadBarDescription.canUseFullScreen()) {
            View view = new View(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), LinearLayout.LayoutParams.MATCH_PARENT));
            _content.addView(view);
        }

        if (_spreadBarDescription.useArrows()) {
            // Previous arrow
            ImageView previousArrow = new ImageView(getContext());
            previousArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            previousArrow.setAdjustViewBounds(true);
            previousArrow.setScaleType(ScaleType.CENTER_INSIDE);
            previousArrow.setImageResource(ResourceIds.DrawableIds.afdpreader_spread_bar_previous_arrow);
            previousArrow.setOnTouchListener(ButtonUtils.getFilterTouchListener());
            previousArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left arrow sends -1, or -2 under RTL, and the right arrow does the
                    // reverse, so each code follows reading direction rather than screen side.
                    if (_browseBarListener != null)
                        _browseBarListener.onMenuAction(SpreadBar.this, _RTL ? -2 : -1, null);
                }
            });
            _content.addView(previousArrow);
        }


        // Shown only when full-screen use is allowed; a tap sends action -10 to the listener.
        if (_spreadBarDescription.canUseFullScreen()) {
            ImageView matriceViewIcon = new ImageView(getContext());
            matriceViewIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            matriceViewIcon.setAdjustViewBounds(true);
            matriceViewIcon.setScaleType(ScaleType.FIT_CENTER);
            matriceViewIcon.setImageResource(ResourceIds.DrawableIds.afdpreader_matrice_view_ic);
            matriceViewIcon.setOnTouchListener(ButtonUtils.getFilterTouchListener());
            matriceViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_browseBarListener != null)
                        _browseBarListener.onMenuAction(SpreadBar.this,
                                -10, null);
                }
            });

            _content.addView(matriceViewIcon);
        }

        _content.addView(_seekBar);

        if (_spreadBarDescription.useArrows()) {
            // Next arrow
            ImageView nextArrow = new ImageView(getContext());
            nextArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            nextArrow.setAdjustViewBounds(true);
            nextArrow.setScaleType(ScaleType.CENTER_INSIDE);
            nextArrow.setImageResource(ResourceIds.DrawableIds.afdpreader_spread_bar_next_arrow);
            nextArrow.setOnTouchListener(ButtonUtils.getFilterTouchListener());
            nextArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_browseBarListener != null)
                        _browseBarListener.onMenuAction(SpreadBar.this, _RTL ? -1 : -2, null);
                }
            });
            _content.addView(nextArrow);
        } else {
            View view = new View(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), LinearLayout.LayoutParams.MATCH_PARENT));
            _content.addView(view);
        }

        int backgroundColor = _spreadBarDescription.getColor();
        // Only the RGB parts of the description's color are used; setBackgroundMenuColor picks the
        // alpha.
        setBackgroundMenuColor(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));

        addView(_content);
    }

    /**
     * Set the seekBar background color.
     *
     * @param red   the red
     * @param green the green
     * @param blue  the blue
     */
    public void setBackgroundMenuColor(int red, int green, int blue) {
        // Alpha 192 (about 75% opaque) when the description is translucent, fully opaque
        // otherwise.
        setBackgroundColor(Color.argb(_spreadBarDescription.isTranslucent() ? 192 : 255, red, green, blue));
    }

    @Override
    public void setBrowseBarListener(BrowseBarListener browseBarListener) {
        super.setBrowseBarListener(browseBarListener);

        // Positions 0 to max map one to one onto articles; for example, 40 articles give 0..39,
        // and under RTL position 0 is article 39.
        _seekBar.setMax(_browseBarListener.getNumberOfArticles() - 1);

        // Without page names the seek bar gets the page count to display, otherwise the names
        // themselves.
        if (browseBarListener.getPagesNames() == null) {
            ((SpreadSeekBar) _seekBar).setMaxDisplay(browseBarListener.getNumberOfPages());
        } else {
            ((SpreadSeekBar) _seekBar).setDisplayNames(_browseBarListener.getPagesNames());
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        // The listener gets the raw seek position here, not mirrored for RTL.
        _browseBarListener.onSeekChanged(progress);
        
        if (_loadTumbSize != null) 
        {
            // A fast drag fires many changes; cancelling the pending lookup leaves only the newest
            // position's result to arrive.
            _loadTumbSize.cancel();
        }
        _loadTumbSize = new Task<Object, Size>(null) {
            
            @Override
            public Size doInBackground() {
                // Reads the seek bar's progress when the task runs, not the captured progress,
                // mirrored under RTL; a cancelled task returns null.
                return !isCancelled() 
                        ? _browseBarListener.getThumbnailBitmapSize(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress(), _spreadBarDescription.getPopUpSize())
                        : null;
            }

            @Override
            public void postExecute(Size result) {
                // Popup size clamping runs for every change, including programmatic ones from
                // isAtArticle.
                updateThumbPopupImageView(seekBar, result);
                // Popup content updates only for user drags with the popup enabled; a null size or
                // a cancelled task skips the bookmark, overlay and popup steps but still updates
                // the text.
                if (fromUser && _spreadBarDescription.usePopup()) {
                    updateInfoNavTextView(progress);
                    if (result != null && !isCancelled()) {
                        Page page = _browseBarListener.getPage(_RTL ? seekBar.getMax() - progress : progress, 0);
                        updateBookmarkBarView(progress, result);
                        // The overlay covers the thumbnail plus the info text above it; for
                        // example, a 200px thumbnail and 40px of measured text give 240.
                        updateProgressionOverlayView((int) result.width, (int) result.height + _infoNavTextView.getMeasuredHeight(), page);
                        updateOrShowThumbPopupPosition(seekBar, progress, _spreadBarDescription.getPopUpSize(), result);
                    }
                }
                // In paint mode 0 the seek bar thumb is redrawn on every change.
                if (_spreadBarDescription.getPaintMode() == 0) {
                    ((SpreadSeekBar) _seekBar).updateThumb();
                }
                // Cleared so the next change does not cancel a task that has already finished.
                _loadTumbSize = null;
            }
        };
        _loadTumbSize.executeOnExecutor(ReaderExecutors.getDefaultExecutor());
    }

    /**
     * Does nothing unless the parent exists and is visible; otherwise it either swaps the image in
     * the open popup or loads a bitmap and then shows or repositions the popup.
     */
    private void updateOrShowThumbPopupPosition(final SeekBar seekBar, final int progress, final int popupSize, Size result) {
        if (getParent() == null || ((View) getParent()).getVisibility() != VISIBLE)
            return;

        // Fast path: with the popup already open and the new thumbnail's ratio similar to the last
        // shown, ThumbnailTask fetches the image and the popup is repositioned at once, without
        // reopening.
        if (_spreadThumbPopup.isShowing() && (_lastThumbnailSize == null || result.hasSimilarRatio(_lastThumbnailSize))) {
            // Recorded before the task starts, so ThumbnailTask can reject results for older
            // positions.
            currentImgId = _RTL ? seekBar.getMax() - progress : progress;
            new ThumbnailTask().execute(currentImgId);
            _spreadThumbPopup.reposition();
        } else {
            // Slow path when the popup is closed or the shape changed; a newer load replaces any
            // pending one, and this path does not update _lastThumbnailSize.
            if (_loadThumbBitmap != null)
            {
                _loadThumbBitmap.cancel();
            }
            _loadThumbBitmap = new Task<Object, Bitmap>(null) {

                @Override
                public Bitmap doInBackground() {
                    return _browseBarListener.getThumbnailBitmap(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress(),
                            popupSize);
                }

                @Override
                public void postExecute(Bitmap result) {
                    _thumbPopupImageView.setImageBitmap(result);

                    // Opens the popup only if it is closed, the parent is visible and the finger
                    // is still down, since this can complete after release.
                    if (!_spreadThumbPopup.isShowing() && getParent() != null && ((View) getParent()).getVisibility() == VISIBLE && _popupShowable) {
                        _spreadThumbPopup.show(seekBar);
                    }
                    // Repositions whether or not the popup was just shown, so a new thumbnail
                    // width is taken into account.
                    _spreadThumbPopup.reposition();
                    _loadThumbBitmap = null;
                }
            };
            _loadThumbBitmap.executeOnExecutor(ReaderExecutors.getDefaultExecutor());
        }
    }

    /**
     * Clamps the description's popup size to the screen: first a height cap, then a reduction when
     * the thumbnail is too wide.
     */
    private void updateThumbPopupImageView(final SeekBar seekBar, Size result) {
        // For example, a display 1920 high and a bar height that converts to 48 give 1920 − 192 −
        // 20 = 1708.
        int maxHeight = DeviceUtils.getDisplaySize(getContext()).y - (Pixels.convertPixelsToDips(getContext(), _spreadBarDescription.getHeight()) * 4) - 20;
        int maxWidth = DeviceUtils.getDisplaySize(getContext()).x - 20;

        if (_spreadBarDescription.getPopUpSize() > maxHeight) {
            // The image view's height is rebuilt only when the cap actually lowers the size.
            _spreadBarDescription.setPopUpSize(maxHeight);
            _thumbPopupImageView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, _spreadBarDescription.getPopUpSize(), Gravity.NO_GRAVITY));
        }

        // Keeps the aspect ratio: with 1060 allowed and a 1200×800 thumbnail, the ratio 0.667
        // gives 1060 × 0.667 + 0.5, cast to 707; later requests reading getPopUpSize use it.
        if (result != null && result.width > maxWidth) {
            double ratio = 1.0 * result.height / result.width;
            int popupSize = (int) (maxWidth * ratio + 0.5);
            _spreadBarDescription.setPopUpSize(popupSize);
        }
    }

    private void updateBookmarkBarView(final int progress, Size result) {
        if (BookmarkManager.getInstance(getContext()).isInitialized()) {
            // Matches the bookmark bar's width to the thumbnail's, so its markers line up with the
            // image.
            _bookmarkBarView.setLayoutParams(new FrameLayout.LayoutParams((int) result.width, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY));
            final int articleIndex = _RTL ? _seekBar.getMax() - progress : progress;
            // Bookmarks and notes are looked up by article index plus the index within the article
            // of the page getPage returns for index 0.
            final Page page = _browseBarListener.getPage(articleIndex, 0);

            Bookmark bookmark = BookmarkManager.getInstance(getContext()).getBookmark(articleIndex, page.getIndexInArticle());
            BookmarkNote bookmarkNote = BookmarkManager.getInstance(getContext()).getBookmarkNote(articleIndex, page.getIndexInArticle());
            // Note placement depends on whether a bookmark exists; the visibility call gets both
            // flags.
            _bookmarkBarView.updateNotePosition(bookmark != null);
            _bookmarkBarView.updateBookmarkBarVisibility(bookmark != null, bookmarkNote != null);
        }
    }

    private void updateInfoNavTextView(final int progress) {
        // Mirrored under RTL so the label names the article under the thumb.
        String formatedPageIndex = _browseBarListener.getFormatedPageIndex(_RTL ? _seekBar.getMax() - progress : progress);
        String formatDecomposed = _browseBarListener.getDisplayFormat();
        // A non-empty listener format replaces _formatText for good, so a value given to
        // setFormatText is overwritten on the next drag.
        if (!TextUtils.isEmpty(formatDecomposed)) {
            _formatText = formatDecomposed;
        }
        int numberOfPages = _browseBarListener.getNumberOfPages();
        String.format(_formatText, formatedPageIndex,
                numberOfPages);
        _infoNavTextView.setText(String.format(_formatText, formatedPageIndex, numberOfPages));
    }

    private void updateProgressionOverlayView(int newWidth, int newHeight, Page page) {
        _pageProgressionOverlayView.setModel(page);

        // The cast depends on the overlay sitting in the popup's frame, where it received frame
        // layout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _pageProgressionOverlayView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        _pageProgressionOverlayView.setLayoutParams(layoutParams);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        _popupShowable = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Navigation happens only on release, with the mirrored index; the positions passed while
        // dragging are only previewed.
        if (_browseBarListener != null) {
            _browseBarListener.goToArticle(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress());
        }
        _popupShowable = false;
        // Closes the popup and cancels the pending bitmap load, so it cannot set an image after
        // release.
        _spreadThumbPopup.dismiss();
        if (null != _loadThumbBitmap) {
            _loadThumbBitmap.cancelAll();
        }
    }

    /**
     * Loads the fast path's bitmap at the current popup size; on the main thread, it keeps the
     * bitmap only if its index is still current and records its size for the ratio check.
     */
    public final class ThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {

        /**
         * Set in doInBackground so onPostExecute can compare it with currentImgId.
         */
        Integer imageId = -1;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int popUpSize = _spreadBarDescription.getPopUpSize();
            imageId = params[0];
            return _browseBarListener.getThumbnailBitmap(params[0], popUpSize);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (imageId == currentImgId) {
                _lastThumbnailSize.height = result.getHeight();
                _lastThumbnailSize.width = result.getWidth();
                _thumbPopupImageView.setImageBitmap(result);
            } else {
                // A newer request has superseded this bitmap, so it is never shown and its pixel
                // memory is released.
                result.recycle();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void isAtArticle(int articleIndex) {
        // Mirrors the article index into a seek position; any resulting change arrives with
        // fromUser false, so only clamping and the thumb redraw happen, not the popup.
        _seekBar.setProgress(_RTL ? _seekBar.getMax() - articleIndex : articleIndex);
    }

    @Override
    public Bitmap getThumb(int articleIndex, float artciclePosition) {
        // Uses the index as given, without RTL mirroring, and returns null while no listener is
        // set.
        return _browseBarListener != null ? _browseBarListener.getThumbnailBitmap(articleIndex, artciclePosition) : null;
    }

    public String getFormatText() {
        return _formatText;
    }

    public void setFormatText(String formatText) {
        this._formatText = formatText;
    }

    @Override
    public void dismissPopup() {
        // Safe to call before the popup exists or when it is already closed.
        if (_spreadThumbPopup != null) {
            if (_spreadThumbPopup.isShowing()) {
                _spreadThumbPopup.dismiss();
            }
        }
    }
}
