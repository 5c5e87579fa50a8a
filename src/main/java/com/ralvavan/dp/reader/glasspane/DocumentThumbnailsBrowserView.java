/*
 * A slide-in panel that shows a document's page thumbnails in a two-level horizontal pager, where
 * each column is an article and the rows inside a column are its pages. Before any view is built,
 * the constructor samples thumbnail file bounds to get a mean thumbnail size, and that size drives
 * the pager height and cell ratios. A cursor strip, an optional article-name strip, the pager and
 * an optional expand grip are stacked vertically. The pager's scroll changes are relayed to the
 * cursor and name strips, which redraw at matching offsets. Taps on thumbnails call back into the
 * implementation to navigate. Scroll requests made before the first layout are held until onLayout
 * runs.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.LayoutDirectionCompat.Directions;
import com.ralvavan.utils.widgets.SlidingView;
import com.ralvavan.utils.widgets.directionalpager.Directional2DPager;
import com.ralvavan.utils.widgets.directionalpager.DirectionalPager;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;

import java.io.File;

/**
 * 2D Directional Pager containing thumbnails from a reader pager.
 *
 */
@SuppressLint("ViewConstructor")
class DocumentThumbnailsBrowserView
        extends SlidingView
        implements OldMenuBar.OnThumbnailsBrowserRequest,
                   DirectionalPager.OnScrollChangeListener {
    /**
     * Spacing value. It is converted from dips for the cell spacing, but used directly as pixels
     * for padding and for the browser's height.
     */
    final static int SPACING = 8;
    /**
     * Duration of the expand and collapse height animation, in milliseconds, as passed to
     * Animation.setDuration.
     */
    final static int EXPAND_TIME = 250;
    /**
     * Expanding multiplies the browser height by this factor. Collapsing multiplies by 0.5, so 2 ×
     * 0.5 returns to the start height.
     */
    final static float EXPAND_RATIO = 2;

    // Data
    int _gotoArticleBuffer = -1;
    /**
     * Becomes true at the first onLayout. Until then, scrollToPageInArticle stores the article in
     * _gotoArticleBuffer (-1 means nothing pending), and onLayout replays it.
     */
    boolean _browserIsReady = false;
    boolean _hasArticleNames = false;
    /**
     * Cleared while the expand animation runs so that the per-frame layouts don't call
     * notifyDataSetChanged. It is set again 100 ms after the animation ends.
     */
    boolean _invalidateDataOnLayout = true;
    /**
     * Whether this SlidingView is sliding down, as opposed to up.
     */
    private boolean _reversed = false;

    // Children
    Directional2DPager _browser;
    /**
     * Draws the current-page marker above the browser, aligned to the current article's column.
     */
    BrowserCursor _pagerCursor;
    DocumentThumbnailsAdapter _adapter;
    /**
     * Created only when at least one article has a non-empty name; otherwise it stays null.
     */
    ArticleNames _articleNames;
    /**
     * Created only when _maxPagesInArticle is not 1; otherwise it stays null and the expand logic
     * never runs.
     */
    ExpandButton _expandButton;

    /**
     * Default Paint shared by all thumbnails to draw the pressed-side highlight rectangle.
     */
    Paint _asyncSharedPaint = new Paint();

    // Data caching
    int _maxPagesInArticle;
    /**
     * Mean size of the sampled first-page thumbnails. Height is capped at 512, width is scaled to
     * match, and width is doubled for double spreads.
     */
    float _meanWidth, _meanHeight;
    /**
     * Children cell ratio computed for the collapsed height. The expand code scales it by
     * meanHeight / currentHeight.
     */
    float _cacheChildrenCellRatio;
    int _color;

    /**
     * Last article and page passed to scrollToPageInArticle; onBarFadeIn scrolls back to them.
     */
    int _currentArticle;
    int _currentPage;

    /**
     * Current scroll position of the browser.
     */
    int _currentBrowserScroll;

    /**
     * Supplies every count, path, name and spread fact, and receives the navigation calls made
     * when a thumbnail is tapped.
     */
    DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation _implementation;

    /**
     * Needs an implementation!
     *
     * @param context
     * @param implementation the implementation providing the document's data for this browser
     * @param reversed       whether the slider is sliding down, instead of up.
     * @param color          the background color
     */
    DocumentThumbnailsBrowserView(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation, boolean reversed, int color) {
        super(context);
        _implementation = implementation;
        _reversed = reversed;
        _color = color;
        // buildUI must run after _implementation and _color are set, because it analyzes
        // thumbnails through the implementation and paints backgrounds with the color.
        buildUI();
        // Registers for the toggle and set-state requests, which are forwarded to the
        // SlidingView's toggle() and setState().
        DispatchListenersManager.getInstance().addListener(OldMenuBar.OnThumbnailsBrowserRequest.class, this);
    }

    /**
     * Analyzes the loaded articles and pages to compute the mean thumbnail
     * size, the maximum page count of an article and whether any article
     * has a name.
     */
    private void analyzeThumbnails() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth/outHeight without allocating pixels, so sampling
        // costs little.
        opt.inJustDecodeBounds = true;
        int articleCount = Math.min(10, _implementation.getArticleCount()); // test only the first 10 articles
        _maxPagesInArticle = 0;
        int samplesCount = 0;
        int totalH = 0;
        int totalW = 0;
        boolean doubleSpread = false;
        for (int article = 0; article < articleCount; ++article) {
            _maxPagesInArticle = Math.max(_implementation.getArticlePageCount(article), _maxPagesInArticle);
            // Only the first page of each sampled article is measured. The same Options object is
            // reused, and the > 0 check keeps only dimensions that are positive.
            BitmapFactory.decodeFile(_implementation.getPageThumbPath(article, 0), opt);
            if (opt.outWidth > 0 && opt.outHeight > 0) {
                samplesCount += 1;
                totalW += opt.outWidth;
                totalH += opt.outHeight;
            }
            if (_implementation.isSpread(article, 0)) {
                // A spread whose first-page path holds several ';'-separated files is drawn as
                // side-by-side images, so the mean width is doubled later.
                doubleSpread |= _implementation.getPageThumbPath(article, 0).contains(";");
            }
            // Sticky OR: once any article has a name, the flag stays true for all later articles.
            _hasArticleNames = _hasArticleNames ? _hasArticleNames : !TextUtils.isEmpty(_implementation.getArticleName(article));
        }
        // Articles past the sampled ones still count toward the maximum page count and the name
        // flag, but are not decoded.
        for (int article = articleCount; article < _implementation.getArticleCount(); ++article) {
            _maxPagesInArticle = Math.max(_implementation.getArticlePageCount(article), _maxPagesInArticle);
            _hasArticleNames = _hasArticleNames ? _hasArticleNames : !TextUtils.isEmpty(_implementation.getArticleName(article));
        }
        if (samplesCount != 0) {
            // Integer division before the float store; for example, total width 1000 over 3
            // samples gives 333.
            _meanWidth = totalW / samplesCount;
            _meanHeight = totalH / samplesCount;
        } else {
            // Fallback size 256×256 when no thumbnail gave usable bounds.
            _meanHeight = 256;
            _meanWidth = 256;
        }
        if (doubleSpread) {
            _meanWidth *= 2;
        }
        // Caps the height at 512 and keeps the aspect ratio. For example, a mean of 600×1024
        // becomes 300×512.
        float destHeight = Math.min(_meanHeight, 512);
        if (destHeight != _meanHeight) {
            _meanWidth *= destHeight / _meanHeight;
            _meanHeight = destHeight;
        }
    }

    /**
     * Computes the browser's cellRatio from the mean thumbnail width and the
     * current screen width.
     *
     * @return the preferred cellRatio
     */
    private float computePrefSelfCellRatio() {
        // Outer cell ratio = meanWidth / screenWidth. For example, a 1080 px screen and a 270 px
        // mean give 4 thumbnails per screen and a ratio of 0.25.
        int screenW = DeviceUtils.getDisplaySize(getContext()).x;
        float nbThumbsOnScreen = screenW / _meanWidth;
        return 1f / nbThumbsOnScreen;
    }

    /**
     * Computes the cellRatio for each child of the browser from a given
     * height and the mean thumbnail height.
     *
     * @return the preferred cellRatio
     */
    private float computePrefChildrenCellRatio(int height) {
        // With one page per article no inner scrolling is needed, so the page fills the whole
        // column.
        if (_maxPagesInArticle == 1) { // no grip, alignment already fine
            return 1f;
        }
        // buildUI and the layout callbacks pass (int)_meanHeight as the height, so about one
        // thumbnail fits and the result is near 0.9. The 0.1 subtracted shrinks each page cell
        // below the column height.
        float nbThumbsOnScreen = height / _meanHeight;
        return 1f / nbThumbsOnScreen - 0.1f;
    }

    @SuppressLint("NewApi")
    private void buildUI() {
        // The content is an anonymous vertical LinearLayout built in its instance initializer.
        // Child views are added top to bottom in the order below.
        setContentView(new LinearLayout(getContext()) {
            {
                setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                setOrientation(LinearLayout.VERTICAL);
                setGravity(Gravity.CENTER_HORIZONTAL);
                // Touches that no child handles are swallowed here so they don't fall through to
                // the views behind the panel.
                setOnTouchListener(new OnTouchListener() {
                    // consume all touch events
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // Must run before the pager is created, because its height, cell ratio and
                // children cell ratio all come from the mean size and the page count.
                analyzeThumbnails();
                _browser = new Directional2DPager(getContext());
                _browser.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        (int)_meanHeight + SPACING, 1f));
                _browser.setPadding(0, SPACING, 0, 0);
                _browser.setBackgroundColor(_color);
                // The outer axis scrolls across articles with free scrolling (no snap) and
                // centering. The inner axis, set up below, scrolls through an article's pages.
                _browser.setCellRatio(computePrefSelfCellRatio());
                _browser.setCellSpacing(Pixels.convertDipsToPixels(getContext(), SPACING));
                _browser.enableSnap(false);
                _browser.enableCentering(true);
                _browser.enableOverscroll(true, false);
                _browser.setOrientation(DirectionalPager.Orientation.HORIZONTAL, true);
                _cacheChildrenCellRatio = computePrefChildrenCellRatio((int)_meanHeight);
                _browser.setChildrenCellRatio(_cacheChildrenCellRatio);
                _browser.setChildrenCellSpacing(Pixels.convertDipsToPixels(getContext(), SPACING));
                _browser.enableChildrenSnap(false);
                _browser.enableChildrenCentering(false);
                // Vertical overscroll is enabled only when articles can hold several pages.
                _browser.enableChildrenOverscroll(_maxPagesInArticle != 1, false);
                _browser.enableChildrenScrollbars(true);
                _browser.setOnScrollChangeListener(DocumentThumbnailsBrowserView.this);
                _adapter = new DocumentThumbnailsAdapter();
                _browser.setAdapter(_adapter);
                _pagerCursor = new BrowserCursor(getContext());
                addView(_pagerCursor);
                if (_hasArticleNames) {
                    _articleNames = new ArticleNames(getContext());
                    addView(_articleNames);
                }

                // The pager goes below the cursor and name strips, so both overlays sit above the
                // columns they mark.
                addView(_browser);
                if (_maxPagesInArticle != 1) {
                    _expandButton = new ExpandButton(getContext());
                    // Index -1 appends the grip below the pager when the panel slides down from
                    // the top. Index 0 puts it above the pager when the panel slides up from the
                    // bottom.
                    addView(_expandButton, _reversed ? -1 : 0);
                }
            }
        });
        // A reversed panel slides in from the top edge, otherwise from the bottom edge.
        setSlidingSide(_reversed ? Gravity.TOP : Gravity.BOTTOM); // direction of the sliding
        setContentSizeRatio(1f, 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Replays the article that was buffered before the pager had a size, then clears the
        // buffer.
        _browserIsReady = true;
        if (_gotoArticleBuffer != -1) {
            _browser.scrollToPosition(_gotoArticleBuffer);
            _pagerCursor.updateDocumentArticleOffset(_gotoArticleBuffer);
            _gotoArticleBuffer = -1;
        }
        // A changed size can mean a new screen width, so both cell ratios are recomputed. The
        // adapter reload is skipped while the expand animation has cleared
        // _invalidateDataOnLayout.
        if (changed) {
            _cacheChildrenCellRatio = computePrefChildrenCellRatio((int)_meanHeight);
            _browser.setChildrenCellRatio(_cacheChildrenCellRatio);
            _browser.setCellRatio(computePrefSelfCellRatio());
            if (_invalidateDataOnLayout) {
                _adapter.notifyDataSetChanged();

            }
            // Re-scrolls to the selected article so the new ratios don't leave the view offset,
            // and re-aligns the cursor.
            _browser.scrollToPosition(_browser.getSelectedItemPosition());
            _pagerCursor.updateDocumentArticleOffset(_browser.getSelectedItemPosition());
        }
    }

    /**
     * @param current the current article index
     * @param child   the page index in the article
     * @param smooth  whether to scroll smoothly
     */
    public void scrollToPageInArticle(int current, int child, boolean smooth) {
        // Before the first layout only the article index is buffered. The page is still recorded
        // in _currentPage below.
        if (_browserIsReady) {
            if (smooth) {
                _browser.smoothScrollTo2DPostion(current, child);
            } else {
                _browser.scrollTo2DPosition(current, child);
            }
        } else {
            _gotoArticleBuffer = current;
        }
        // The cursor and the remembered position are updated whether or not the pager was ready.
        _pagerCursor.updateDocumentArticleOffset(current);
        _currentArticle = current;
        _currentPage = child;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width and thumbnail sampling are redone because rotation changes the outer cell
        // ratio.
        analyzeThumbnails();
        if (_browser != null) {
            _cacheChildrenCellRatio = computePrefChildrenCellRatio((int)_meanHeight);

            _browser.setChildrenCellRatio(_cacheChildrenCellRatio);

            _browser.setCellRatio(computePrefSelfCellRatio());
            ViewGroup.LayoutParams lp = _browser.getLayoutParams();
            int finalHeight = (int)(_meanHeight + SPACING);
            // Resets the pager to the collapsed height meanHeight + SPACING.
            lp.height = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);
            // Scales the children ratio by meanHeight / finalHeight, the same rule ExpandButton
            // uses, so page cells keep their pixel height.
            _browser.setChildrenCellRatio(_cacheChildrenCellRatio * (_meanHeight / finalHeight));
            requestLayout();
        }
        // These calls sit outside the null check and use _adapter and _browser directly.
        _adapter.notifyDataSetChanged();
        _browser.requestLayout();
    }

    /**
     * @param page
     * @return a valid path for a thumbnail in a page
     */
    private static String getPageThumbPath(Page page) {
        // Uses the thumbnail file when it has a path and falls back to the preview file when that
        // path is empty.
        String path = page.getThumbnailFilePath();
        return TextUtils.isEmpty(path) ? page.getPreviewFilePath() : path;
    }

    /**
     * Overrides cell spacing, children spacing (in pixels) and fling velocity. It does nothing if
     * the pager does not exist yet.
     */
    public void configure(int cellSpacing, int childrenCellSpacing, int velocity) {
        if (_browser != null) {
            _browser.setCellSpacing(cellSpacing);
            _browser.setChildrenCellSpacing(childrenCellSpacing);
            _browser.setVelocity(velocity);
        }
    }

    public void setBrowserLayoutDirection(Directions direction) {
        // The cursor and name strips read this direction; in RTL they add the pager width to their
        // offsets.
        _browser.setLayoutDirectionCompat(direction);
    }

    /**
     * Runs when the bar appears. It collapses the grip without animation, which also resets the
     * pager height, and re-enables it. It scrolls every article column back to its first page,
     * then returns to the remembered article and page.
     */
    public void onBarFadeIn() {
        if (_expandButton != null) {
            _expandButton.setExpandState(false, false);
            _expandButton.setEnabled(true);
        }
        if (_browser != null) { // go back to the beginning of each article
            for (int childIndex = 0; childIndex < _browser.getChildCount(); ++childIndex) {
                ((DirectionalPager)_browser.getChildAt(childIndex)).scrollToPosition(0);
            }
            _browser.scrollTo2DPosition(_currentArticle, _currentPage);
        }
    }

    /**
     * Runs when the bar disappears. It collapses and disables the grip, then hides the sliding
     * panel.
     */
    public void onBarFadeOut() {
        if (_expandButton != null) {
            _expandButton.setExpandState(false, false);
            _expandButton.setEnabled(false);
            hide();
        }
    }

    @Override
    public void onToggleThumbnailsBrowserRequest() {
        toggle();
    }

    @Override
    public void onSetThumbnailsBrowserStateRequest(boolean shown, boolean smooth) {
        setState(shown, smooth);
    }

    /**
     * 2D adapter for the browser, returning a thumbnail view for each page.
     */
    class DocumentThumbnailsAdapter
            extends Directional2DPager.BaseAdapter2D {
        @Override
        public View getView(int col, int row, View convertView, ViewGroup viewGroup) {
            // In linear paging mode, each column is one entry of a flat page list, and the
            // implementation maps that index back to an {article, page} pair. Otherwise col is the
            // article and row is the page.
            final int[] pagerIndex = !_implementation.isDocumentInLinearPagingMode() ?
                    new int[] {col, row} : _implementation.getPagerIndexOfLinearPageIndex(col);
            String path;
            path = _implementation.getPageThumbPath(pagerIndex[0], pagerIndex[1]);
            // Number of pages joined in this thumbnail: the spread's page count, or 1 for a plain
            // page.
            int spreadPages = _implementation.isSpread(pagerIndex[0], pagerIndex[1]) ? _implementation.getSpreadPageCount(pagerIndex[0], pagerIndex[1]) : 1;
            // Recycled views are always AsyncThumbnailConcat instances created below, so the cast
            // holds.
            AsyncThumbnailConcat at = (AsyncThumbnailConcat)convertView;
            if (at == null) {
                at = new AsyncThumbnailConcat(getContext());
            }
            at.reuse(path, pagerIndex[0], pagerIndex[1], spreadPages);
            return at;
        }

        @Override
        public int getColumnCount() {
            // Linear mode gives one column per entry: the article count plus the implementation's
            // vertical page count, each with a single row.
            return !_implementation.isDocumentInLinearPagingMode() ?
                    _implementation.getArticleCount() :
                    _implementation.getArticleCount() + _implementation.countVerticalPages();
        }

        @Override
        public int getRowCount(int col) {
            return !_implementation.isDocumentInLinearPagingMode() ?
                    _implementation.getArticlePageCount(col) :
                    1;
        }
    }

    /**
     * Row that shows one page image, or several images side by side when the path joins several
     * files with ';'.
     */
    protected class AsyncThumbnailConcat
            extends LinearLayout {
        public AsyncThumbnailConcat(Context context) {
            super(context);
        }

        public void reuse(String path, int col, int row, int spreadPages) {
            // -1 means this child shows the whole spread, so a tap picks the side from the touch
            // position.
            int uniquePageInSpread = -1;
            // For example, "a;b" needs two visible children with indexes 0 and 1. A tap on either
            // one goes straight to that page of the spread.
            if (path.contains(";")) { // several thumbnails side by side
                String[] innerPaths = path.split(";");
                // Grows the child list to the number of paths; children are only ever added, never
                // removed.
                for (int childIndex = getChildCount(); childIndex < innerPaths.length; ++childIndex) {
                    addView();
                }
                // Surplus children from an earlier, wider use are hidden and their loading paused.
                for (int childIndex = innerPaths.length; childIndex < getChildCount(); ++childIndex) {
                    getChildAt(childIndex).setVisibility(View.GONE);
                    ((AsyncThumbnail)getChildAt(childIndex)).pause(); // just in case
                }
                for (int childIndex = 0; childIndex < innerPaths.length; ++childIndex) {
                    getChildAt(childIndex).setVisibility(View.VISIBLE);
                    ((AsyncThumbnail)getChildAt(childIndex)).reuse(new File(innerPaths[childIndex]),
                                                                   col,
                                                                   row,
                                                                   1,
                                                                   childIndex);
                }
            } else {
                // Single file: exactly one visible child, with any extra children hidden. The real
                // spread page count is passed so a tap can pick the side.
                if (getChildCount() == 0) {
                    addView();
                } else if (getChildCount() > 1) {
                    for (int visibleChildIndex = 1; visibleChildIndex < getChildCount(); ++visibleChildIndex) {
                        getChildAt(visibleChildIndex).setVisibility(View.GONE);
                        ((AsyncThumbnail)getChildAt(visibleChildIndex)).pause(); // just in case

                    }
                }
                getChildAt(0).setVisibility(View.VISIBLE);
                ((AsyncThumbnail)getChildAt(0)).reuse(new File(path),
                                                      col,
                                                      row,
                                                      spreadPages,
                                                      uniquePageInSpread);
            }
        }

        public void addView() {
            AsyncThumbnail newChild = new AsyncThumbnail(getContext());
            // Equal weight 1 splits the row width evenly between the images.
            newChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                   LinearLayout.LayoutParams.FILL_PARENT, 1));
            addView(newChild);
        }
    }

    protected class AsyncThumbnail
            extends AsyncImageView {
        /**
         * Grid position, the page count joined in the image, the fixed page index (-1 for none),
         * and the side under the finger (-1 for none).
         */
        int _col, _row, _spreadPages, _uniquePageInSpread, _highlightedSpread;

        /**
         * Reused on every touch so hit testing allocates nothing.
         */
        Matrix _transformMatrix = new Matrix();
        RectF _rect = new RectF();
        float[] _tmpCoords = new float[2];

        /**
         * Last decoded bitmap, set in transformDrawable and cleared in pause. Touch hit testing
         * maps touches into its pixel space.
         */
        Bitmap _innerBitmap;

        /**
         * Set only after the tap timeout, so a quick press that turns into a scroll never shows
         * the highlight.
         */
        boolean _hasDown = false;
        Runnable _goDownRunnable = new Runnable() {
            @Override
            public void run() {
                _hasDown = true;
                invalidate();
            }
        };

        public AsyncThumbnail(Context context) {
            // Shows the default cover drawable until the file has loaded.
            super(context, ResourceIds.DrawableIds.afdpreader_default_cover);
        }

        void reuse(File path, int col, int row, int spreadPages, int uniquePageInSpread) {
            _col = col;
            _row = row;
            _spreadPages = spreadPages;
            _uniquePageInSpread = uniquePageInSpread;
            setImageFile(path);
        }

        public boolean onTouchEvent(MotionEvent event) {
            boolean hasTouched = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Inverts the image matrix to map the touch into bitmap pixels, then splits the
                // width into equal sides. For example, width 800 with 2 pages and a mapped x of
                // 500 gives 500 / 400 = side 1. A touch outside the bitmap keeps -1.
                if (_spreadPages > 1 && _innerBitmap != null) {
                    _highlightedSpread = -1;
                    _tmpCoords[0] = event.getX();
                    _tmpCoords[1] = event.getY();
                    getImageMatrix().invert(_transformMatrix);
                    _transformMatrix.mapPoints(_tmpCoords);
                    int innerWidth = _innerBitmap.getWidth();
                    if (_innerBitmap != null // at least something was displayed
                            && _tmpCoords[0] > 0 && _tmpCoords[0] < _innerBitmap.getWidth() // we're in X bounds
                            && _tmpCoords[1] > 0 && _tmpCoords[1] < _innerBitmap.getHeight() // we're in Y bounds
                            ) {
                        _highlightedSpread = (int)(_tmpCoords[0] / (innerWidth / (float)_spreadPages));
                    }
                }
                // Delays the pressed highlight by the system tap timeout.
                postDelayed(_goDownRunnable, ViewConfiguration.getTapTimeout());
                hasTouched = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(_goDownRunnable);
                _hasDown = false;
                // A whole-spread image navigates to the touched side, a split child to its fixed
                // index, and anything else to the plain page.
                if (_uniquePageInSpread == -1 // an actual article
                        && _spreadPages > 1) {
                    _implementation.goToPageInSpreadInArticle(_col, _row, _highlightedSpread);
                } else if (_uniquePageInSpread != -1) {
                    _implementation.goToPageInSpreadInArticle(_col, _row, _uniquePageInSpread);
                } else {
                    _implementation.goToPageInArticle(_col, _row);
                }
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(_goDownRunnable);
                _hasDown = false;
                invalidate();
                hasTouched = true;
            }
            // DOWN and CANCEL are consumed here; UP and every other action are passed to the base
            // view.
            return hasTouched || super.onTouchEvent(event);
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws over the touched side using the view width split equally. For example, width
            // 300, 2 pages and side 1 cover x from 150 to 300.
            if (_hasDown && _highlightedSpread != -1) { // TODO cache bitmap? Cache transformation matrices?
                int w = getWidth();
                canvas.drawRect((int)((float)w / _spreadPages * _highlightedSpread),
                                0,
                                (int)((float)w / _spreadPages * (_highlightedSpread + 1)),
                                getHeight(),
                                _asyncSharedPaint);
            }
        }

        /**
         * Hook called with the decoded bitmap; it is recorded for hit testing before the base
         * transformation.
         */
        protected Drawable transformDrawable(Bitmap loadedBitmap) {
            _innerBitmap = loadedBitmap;
            return super.transformDrawable(loadedBitmap);
        }

        /**
         * Dropping the bitmap on pause keeps a recycled view from hit testing against the previous
         * page's image.
         */
        @Override
        public void pause() {
            super.pause();
            _innerBitmap = null;
        }
    }

    @Override
    public void onScrollChanged(int oldL, int scrollX, DirectionalPager owner) {
        // Stored for the onDraw offsets of ArticleNames and BrowserCursor, then relayed so both
        // redraw.
        _currentBrowserScroll = scrollX;
        if (_pagerCursor != null) {
            _pagerCursor.onScrollChanged(oldL, scrollX, owner);
        }
        if (_articleNames != null) {
            _articleNames.onScrollChanged(oldL, scrollX, owner);
        }
    }

    /**
     * Grip that toggles the pager between its collapsed and expanded heights.
     */
    class ExpandButton
            extends ImageView
            implements BitmapWrapper.BitmapWrapperListener {
        int _row, _col;
        boolean _curExpandState = false;
        /**
         * The grip image is requested in the instance initializer, which runs after View's
         * constructor, so getContext() is already valid.
         */
        BitmapWrapper _bitmapWrapper = new BitmapWrapper(getContext(), ResourceIds.DrawableIds.afdpreader_grip, this);

        {
            _bitmapWrapper.load();
        }

        public ExpandButton(Context context) {
            super(context);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpandState();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Right-aligned, with a 16 px margin.
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin = 16;
            setLayoutParams(lp);
            // MATRIX scale type makes the image matrix set in onValidBitmap (rotation when
            // reversed) take effect.
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(new Matrix());
        }

        /**
         * A changed state with animate true animates the height by 2× or 0.5×. A changed state
         * with animate false only records the flag. An unchanged state with animate false sets the
         * height directly: for example, meanHeight 200 expanded gives 2 × 208 = 416.
         */
        private void setExpandState(boolean expandState, boolean animate) {
            if (expandState != _curExpandState) {
                _curExpandState = expandState;
                if (animate) {
                    startHeightAnimation(expandState ? EXPAND_RATIO : .5f);
                }
            } else if (!animate) {
                int loadingHeight = (int)(_curExpandState ? EXPAND_RATIO * (_meanHeight + SPACING)
                        : (_meanHeight + SPACING));
                ViewGroup.LayoutParams lp = _browser.getLayoutParams();
                lp.height = MeasureSpec.makeMeasureSpec(loadingHeight, MeasureSpec.EXACTLY);
                // The ratio shrinks as the height grows, so each page cell keeps about cached
                // ratio × meanHeight pixels and expanding shows more of an article's pages rather
                // than larger ones.
                _browser.setChildrenCellRatio(_meanHeight / loadingHeight * _cacheChildrenCellRatio);
                requestLayout();
            }
        }

        public void toggleExpandState() {
            setExpandState(!_curExpandState, true);
        }

        private void startHeightAnimation(float ratio) {
            // no need to check this button's layout parameters
            final ViewGroup.LayoutParams lp = _browser.getLayoutParams();
            // Start height is read when the Animation is created, so the factor applies to the
            // height at that moment.
            if (lp != null) {
                Animation a = new Animation() {
                    final int _startHeight = _browser.getHeight();
                    final int _targetHeight = (int)(_startHeight * ratio);
                    final int _distanceHeight = _targetHeight - _startHeight;

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Linear blend from start to target height. Each frame resets the height
                        // and children ratio, then asks the parent to lay out again.
                        int loadingHeight = (int)(_startHeight + _distanceHeight * interpolatedTime);
                        lp.height = MeasureSpec.makeMeasureSpec(loadingHeight, MeasureSpec.EXACTLY);
                        _browser.setChildrenCellRatio(_meanHeight / loadingHeight * _cacheChildrenCellRatio);
                        getParent().requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        // Tells the animation system the animation changes layout bounds.
                        return true;
                    }
                };
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Turns off adapter reloads in onLayout for the whole animation.
                        _invalidateDataOnLayout = false;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Layouts that happen within 100 ms of the last frame also skip the
                        // reload.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                _invalidateDataOnLayout = true;
                            }
                        }, 100);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                a.setDuration(EXPAND_TIME);
                // Started on the outer sliding view rather than on the grip.
                DocumentThumbnailsBrowserView.this.startAnimation(a);
            }
        }

        @Override
        public void onValidBitmap(BitmapWrapper sender, Bitmap wrappedBitmap) {
            setImageBitmap(wrappedBitmap);
            // When the panel slides down, the grip is rotated 180° around its center to point the
            // other way.
            if (_reversed && _bitmapWrapper.loaded()) {
                Matrix m = getImageMatrix();
                m.reset();
                m.preRotate(180, wrappedBitmap.getWidth() / 2f, wrappedBitmap.getHeight() / 2f);
                setImageMatrix(m);
            }
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper sender, Throwable error) {
        }
    }

    /**
     * Strip that draws each visible article's name centered over its column and follows the
     * pager's scroll.
     */
    class ArticleNames
            extends View
            implements DirectionalPager.OnScrollChangeListener {
        TextPaint _articlesPaint = new TextPaint() {
            {
                setColor(Color.WHITE);
                setAntiAlias(true);
            }
        };

        public ArticleNames(Context context) {
            super(context);
            // 12 dip text size, converted to pixels.
            _articlesPaint.setTextSize(Pixels.convertDipsToPixels(getContext(), 12));
            setBackgroundColor(_color);
            setPadding(0, SPACING, 0, 0);
        }

        @Override
        public void onScrollChanged(int oldL, int scrollX, DirectionalPager owner) {
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec) {
            // Height is fixed at one text line plus padding, whatever the parent offers.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    (int)_articlesPaint.getFontSpacing()
                    + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Iterates from the first visible position up to, but not including, the last visible
            // position.
            for (int articleIndex = _browser.getFirstVisiblePosition(); articleIndex < _browser.getLastVisiblePosition(); ++articleIndex) {
                // Names are cut with an ellipsis to the cell width minus 16 px.
                CharSequence text = TextUtils.ellipsize(_implementation.getArticleName(articleIndex), _articlesPaint, _browser.getMeasuredCellSize() - 16, TextUtils.TruncateAt.END);
                if (!TextUtils.isEmpty(text)) {
                    int x = _browser.getScrollOffsetFromPosition(articleIndex) + (_browser.getLayoutDirectionCompat() == Directions.RTL ? _browser.getWidth() : 0);
                    float w = _articlesPaint.measureText(text.toString());
                    // Centers the text on the column. For example, offset 600, scroll 400, minimum
                    // scroll 0, cell 200 and text width 80 give 600 − 400 + 100 − 40 = 260.
                    x += -_currentBrowserScroll
                            - _browser.getMeasuredMinimumScroll()
                            + _browser.getMeasuredCellSize() / 2 - (int)w / 2;
                    // The baseline is paddingTop minus the (negative) ascent, so the top of the
                    // glyphs sits at the padding.
                    canvas.drawText(text.toString(),
                                    x,
                                    getPaddingTop() - _articlesPaint.ascent(),
                                    _articlesPaint);
                }
            }
        }
    }

    /**
     * Strip that draws the current-page marker over the current article's column, at the same
     * offsets as the names.
     */
    class BrowserCursor
            extends View
            implements BitmapWrapper.BitmapWrapperListener,
                       DirectionalPager.OnScrollChangeListener {
        Paint _cursorPaint = new Paint();
        /**
         * Scroll offset of the current article's column, plus the pager width in RTL.
         */
        int _currentDocumentArticleOffset = -1;
        BitmapWrapper _bitmapWrapper;

        public BrowserCursor(Context context) {
            super(context);
            _bitmapWrapper = new BitmapWrapper(context,
                                               ResourceIds.DrawableIds.afdpreader_current_page,
                                               this);
            _bitmapWrapper.load();
            setBackgroundColor(_color);
            setPadding(0, SPACING, 0, 0);
            // Needs _browser already created; buildUI builds the pager before the cursor.
            updateDocumentArticleOffset(0);
        }

        @Override
        public void onScrollChanged(int oldL, int scrollX, DirectionalPager pager) {
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Before the marker image loads, the parent's height spec is used. onValidBitmap then
            // requests a new layout so the bitmap height applies.
            super.onMeasure(widthMeasureSpec,
                            _bitmapWrapper.loaded() ? MeasureSpec.makeMeasureSpec(
                                    _bitmapWrapper.get().getHeight()
                                    + getPaddingTop() + getPaddingBottom(),
                                    MeasureSpec.EXACTLY)
                            : heightMeasureSpec);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (_bitmapWrapper.loaded()) {
                // Same centering rule as ArticleNames, using the marker's width instead of the
                // text width.
                int pixelsX = -_browser.getMeasuredMinimumScroll()
                        + _browser.getMeasuredCellSize() / 2
                        - _bitmapWrapper.get().getWidth() / 2
                        + (-_currentBrowserScroll
                        + _currentDocumentArticleOffset);
                canvas.drawBitmap(_bitmapWrapper.get(), pixelsX, getPaddingTop(), _cursorPaint);
            }
        }

        @Override
        public void onValidBitmap(BitmapWrapper sender, Bitmap wrappedBitmap) {
            requestLayout();
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper sender, Throwable err) {
        }

        public void updateDocumentArticleOffset(int article) {
            // Recomputed on every article change and on layout, because it depends on the cell
            // size and the layout direction.
            _currentDocumentArticleOffset = _browser.getScrollOffsetFromPosition(
                    (_browser.getLayoutDirectionCompat() == Directions.RTL ? -1 : 0)  // NOTE use this to make the RTL cursor appear on the left side of the current page.
                    + article)
                    + (_browser.getLayoutDirectionCompat() == Directions.RTL ? _browser.getWidth() : 0);
            invalidate();
        }
    }
}
