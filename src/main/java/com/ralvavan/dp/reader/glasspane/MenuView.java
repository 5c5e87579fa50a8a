/*
 * Builds the reader's menu bar: a home icon and label that quit the reader, a clipping button, a
 * bookmark button that opens a popup, and a table-of-contents button, all placed by RelativeLayout
 * rules. Every user action is passed to the MenuBarImplementation given to the constructor, which
 * also answers whether the current page is bookmarked and supplies the bookmark list adapter.
 * update(article, page) stores the current position, then refreshes the bookmark icon and the
 * popup; the popup's sizing and scrolling read that stored position. Button and check images
 * arrive through BitmapWrapper listener callbacks.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

/**
 * The constructor needs a MenuBarImplementation, so the view has no standard constructor that
 * layout inflation could call.
 */
@SuppressLint("ViewConstructor")
public class MenuView extends RelativeLayout {
    /**
     * Receives every user action and answers bookmark queries; the bookmarks popup reads its
     * adapter while it is being built.
     */
    protected MenuBar.MenuBarImplementation _implementation;
    /**
     * Height of one bookmark row in pixels (64 dp converted). It also sizes the row thumbnails,
     * the check icon's minimum width and the popup list height.
     */
    protected int _bookmarkItemsHeight;

    protected boolean _popupNeedLayout = false;
    protected BookmarkButton _bookmarkButton;
    protected BookmarksPopup _bookmarkPopup;


    /**
     * Both are -1 until update(article, page) runs; fixPopup uses them to find the current page's
     * bookmark in the list.
     */
    protected int _currentPage = -1;
    protected int _currentArticle = -1;

    /**
     * Both fields must be set before buildUI, because building the popup reads
     * _bookmarkItemsHeight and calls _implementation.getDocumentBookmarks().
     */
    public MenuView(Context context, MenuBar.MenuBarImplementation implementation){
        super(context);

        _implementation = implementation;
        _bookmarkItemsHeight = Pixels.convertDipsToPixels(context, 64);

        buildUI();
    }

    /**
     * toUpperCase is called without a Locale, which is the lint warning suppressed here.
     */
    @SuppressLint("DefaultLocale")
    protected void buildUI(){
        // Shared by the home icon and its text label, so tapping either one quits the reader.
        OnClickListener quitClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                _implementation.quitReader();
            }
        };

        // MenuButton creates RelativeLayout.LayoutParams, which is why the casts below succeed.
        MenuButton homeButton = new MenuButton(getContext(), ResourceIds.DrawableIds.afdpreader_home);
        homeButton.setId(ResourceIds.Ids.afdpreader_menubar_quit);
        ((RelativeLayout.LayoutParams)homeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The left padding of 16 is in raw pixels, not dp.
        homeButton.setPadding(16, homeButton.getPaddingTop(), homeButton.getPaddingRight(), homeButton.getPaddingBottom());
        homeButton.setOnClickListener(quitClickListener);


        // Declared final so the touch listener below can recolor it.
        final TextView quitHelp = new TextView(getContext());
        quitHelp.setId(ResourceIds.Ids.afdpreader_menubar_quit_help);
        quitHelp.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)quitHelp.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((LayoutParams)quitHelp.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, homeButton.getId());
        quitHelp.setText(getContext().getString(ResourceIds.Strings.afdpreader_back_to_kiosk).toUpperCase());
        quitHelp.setPadding(0, 16, 0, 16);
        quitHelp.setTextColor(0xFFFFFFFF);
        quitHelp.setTypeface(null, Typeface.BOLD);
        quitHelp.setOnClickListener(quitClickListener);
        // Dims the label while a finger is down and restores white on release. Returning false
        // lets the event carry on to the click listener.
        quitHelp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch(event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        quitHelp.setTextColor(0x99999999);
                    break;
                    case MotionEvent.ACTION_UP:
                        quitHelp.setTextColor(0xFFFFFFFF);
                    break;
                }
                return false;
            }
        });


        //
        // Place clipping button
        //
        MenuButton clipButton = new MenuButton(getContext(), ResourceIds.DrawableIds.afdpreader_clipping);
        clipButton.setId(ResourceIds.Ids.afdpreader_menubar_clip);
        ((RelativeLayout.LayoutParams)clipButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The bottom padding is copied from homeButton; both carry the MenuButton default of 16.
        clipButton.setPadding(clipButton.getPaddingLeft(), clipButton.getPaddingTop(), 16, homeButton.getPaddingBottom());

        clipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _implementation.startClippingTool();
            }
        });


        //
        // Place bookmark button
        //
        _bookmarkPopup = new BookmarksPopup(getContext());
        _bookmarkButton = new BookmarkButton(getContext());
        _bookmarkButton.setId(ResourceIds.Ids.afdpreader_menubar_bookmark);
        ((LayoutParams) _bookmarkButton.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, clipButton.getId());
        _bookmarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap on the bookmark button closes the open popup.
                if (!_bookmarkPopup.isShowing()) {
                    _bookmarkPopup.show(_bookmarkButton);
                } else {
                    _bookmarkPopup.dismiss();
                }
            }
        });

        MenuButton tocButton = new MenuButton(getContext(), ResourceIds.DrawableIds.afdpreader_toc);
        tocButton.setId(ResourceIds.Ids.afdpreader_menubar_show_toc);
        ((RelativeLayout.LayoutParams)tocButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams)tocButton.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, _bookmarkButton.getId());

        tocButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _implementation.toggleTOC();
            }
        });

        addView(tocButton);

        addView(homeButton);
        addView(quitHelp);
        addView(_bookmarkButton);
        addView(clipButton);

    }


    /**
     * The position must be stored before update(), since the popup's fixPopup scrolls using these
     * fields.
     */
    public void update(int articleIndex, int pageIndex){
        _currentArticle = articleIndex;
        _currentPage = pageIndex;

        update();
    }

    /**
     * Both refreshes ask the implementation whether the current page is bookmarked. The popup's
     * update also resizes and re-scrolls it.
     */
    public void update(){
        _bookmarkButton.update();
        _bookmarkPopup.update();
    }

    /**
     * The adapter is invalidated first. The popup is then placed again at its last measured size,
     * and update() measures it once more through fixPopup.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        _bookmarkPopup.onConfigurationChanged(newConfig);
        _bookmarkPopup.update(_bookmarkButton, _bookmarkPopup.getContentView().getMeasuredWidth(), _bookmarkPopup.getContentView().getMeasuredHeight());
        update();
    }

    /**
     * Dismisses at once, then again after 250 ms, so a popup that opens during that window is
     * closed too.
     */
    public void fadeOut(){
        _bookmarkPopup.dismiss();
        postDelayed(new Runnable() {

            @Override
            public void run() {
                _bookmarkPopup.dismiss();
            }
        }, 250);
    }


    /**
     * One row of the bookmark list: a square thumbnail of _bookmarkItemsHeight followed by a white
     * position label.
     */
    class BookmarkView extends LinearLayout implements BitmapWrapper.BitmapWrapperListener{
        protected ImageView _thumbView;
        protected TextView _positionView;
        protected BitmapWrapper _thumbWrapper;

        public BookmarkView(Context context) {
            super(context);

            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, MeasureSpec.EXACTLY)));
            setGravity(Gravity.CENTER_VERTICAL);

            // The thumbnail bitmap is delivered to onValidBitmap on this view.
            _thumbWrapper = new BitmapWrapper(context, this);

            _positionView = new TextView(context);
            _positionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            _positionView.setPadding(8, 0, 0, 0);
            _positionView.setTextColor(0xFFFFFFFF);

            _thumbView = new ImageView(context);
            _thumbView.setLayoutParams(new LinearLayout.LayoutParams(MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, MeasureSpec.EXACTLY)));
            _thumbView.setMinimumWidth(_bookmarkItemsHeight);
            _thumbView.setMinimumHeight(_bookmarkItemsHeight);

            addView(_thumbView);
            addView(_positionView);
        }

        /**
         * Repoints the existing wrapper and label at a new bookmark, so a recycled row can be
         * reused. The plural quantity is the article's page count, and both indices are shown
         * 1-based; for example, articleIndex 0 and pageIndex 2 are formatted as 1 and 3.
         */
        public void reuse(String imagePath, int articleIndex, int pageIndex){
            _thumbWrapper.reuse(imagePath);
            _thumbWrapper.load();
            _positionView.setText(getContext().getResources().getQuantityString(ResourceIds.Plurals.afdpreader_article, 
                    _implementation.getNumPagesInArticle(articleIndex), articleIndex+1, pageIndex+1));
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            _thumbView.setImageBitmap(bitmap);
        }

        /**
         * When loading fails, the thumbnail keeps whatever bitmap it already showed.
         */
        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {}
    }

    /**
     * Arrow popup with a header row (a check icon and a bookmark/unbookmark text, both toggling
     * the current page) above a list of the document's bookmarks.
     */
    protected class BookmarksPopup extends ArrowPopup implements BitmapWrapper.BitmapWrapperListener{
        protected TextView _bookmarkText;
        protected ImageView _bookmarkCheck;
        protected ListView _bookmarks;
        protected BitmapWrapper _wrapper;

        public BookmarksPopup(Context context) {
            super(context);
            buildUI(context);
        }

        protected void buildUI(Context context){

            useOpaqueDrawables();
            // Tints the popup's opaque background drawables a dark gray.
            setColorFilter(0xFF202020, PorterDuff.Mode.SRC_IN);

            LinearLayout contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.setPadding(1, 1, 1, 1);

            LinearLayout headerLayout = new LinearLayout(context);
            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            headerLayout.setGravity(Gravity.CENTER_VERTICAL);

            // Shared by the check icon and the text, so tapping either one toggles the bookmark on
            // the current page.
            OnClickListener toggleClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    _implementation.toggleBookmarkForCurrentPage();
                }
            };

            _bookmarkCheck = new ImageView(context);
            _bookmarkCheck.setOnClickListener(toggleClickListener);
            _bookmarkCheck.setMinimumWidth(_bookmarkItemsHeight);

            _bookmarkText = new TextView(context);
            // A fixed 192 dp width, together with the check icon, sets the header's width and so
            // the popup's measured width.
            _bookmarkText.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(context, 192), LayoutParams.WRAP_CONTENT));
            _bookmarkText.setText(ResourceIds.Strings.afdpreader_bookmark_this_page);
            _bookmarkText.setTextColor(0xFFFFFFFF);
            _bookmarkText.setOnClickListener(toggleClickListener);
            _bookmarkText.setGravity(Gravity.CENTER_VERTICAL);
            _bookmarkText.setPadding(16, Pixels.convertDipsToPixels(context, 16), 0, Pixels.convertDipsToPixels(context, 16));

            _wrapper = new BitmapWrapper(context, this);

            headerLayout.addView(_bookmarkCheck);
            headerLayout.addView(_bookmarkText);

            _bookmarks = new ListView(context);
            StateListDrawable selector = new StateListDrawable();
            // StateListDrawable uses the first state that matches, so the pressed red must come
            // before the transparent wildcard.
            selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFCB384C)); //pressed
            selector.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
            _bookmarks.setSelector(selector);
            _bookmarks.setOverScrollMode(OVER_SCROLL_NEVER);
            _bookmarks.setScrollbarFadingEnabled(false);
            _bookmarks.setFadingEdgeLength(32);
            _bookmarks.setVerticalFadingEdgeEnabled(true);
            _bookmarks.setAdapter(_implementation.getDocumentBookmarks());
            // The first height fits every row; for example, 128 px rows, 2 px dividers and 5
            // bookmarks give 650 px. fixPopup later caps this at three rows.
            _bookmarks.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (_bookmarkItemsHeight+_bookmarks.getDividerHeight()) * _bookmarks.getAdapter().getCount()));
            _bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Adapter items must be Bookmark. Tapping one opens its page and closes the
                    // popup.
                    Bookmark bookmark = (Bookmark) parent.getAdapter().getItem(position);
                    _implementation.gotoPage(bookmark.getArticleId(), bookmark.getPageId());
                    dismiss();
                }
            });
            // Any row can be swiped away. The removed positions come in reverse sorted order and
            // go straight to the bookmark adapter's remove.
            _bookmarks.setOnTouchListener(new SwipeDismissListViewTouchListener(_bookmarks,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(int position) {
                            return true;
                        }

                        @Override
                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            _implementation.getDocumentBookmarks().remove(reverseSortedPositions);
                        }
                    }));

            contentView.addView(headerLayout);
            contentView.addView(_bookmarks);
            setContentView(contentView);
        }

        /**
         * The check image and the header text both follow the current page's bookmark state, then
         * the popup is resized.
         */
        @Override
        public void update(){
            super.update();

            boolean bookmarked = _implementation.isCurrentPageBookmarked();

            // The wrapper is reused, and onValidBitmap puts the loaded image on _bookmarkCheck.
            _wrapper.reuse(bookmarked ? ResourceIds.DrawableIds.afdpreader_check_on :  ResourceIds.DrawableIds.afdpreader_check_off);
            _wrapper.load();

            _bookmarkText.setText(bookmarked ? ResourceIds.Strings.afdpreader_unbookmark_this_page : ResourceIds.Strings.afdpreader_bookmark_this_page);

            fixPopup();
        }

        @Override
        public void show(View anchor) {
            // fixPopup runs after showing, so the popup opens at its capped size and scroll
            // position.
            super.show(anchor);
            fixPopup();
        }

        /**
         * The list shows at most three rows; for example, with 128 px rows and 2 px dividers, 5
         * bookmarks give 390 px and 0 bookmarks give 0. measure(0, 0) passes UNSPECIFIED in both
         * directions, so the content reports its natural size, and the popup is re-placed against
         * the bookmark button with that size.
         */
        public void fixPopup(){
            // Fix popup size
            _bookmarks.getLayoutParams().height = (_bookmarkItemsHeight+_bookmarks.getDividerHeight()) * Math.min(3, _bookmarks.getAdapter().getCount());
            getContentView().measure(0, 0);
            update(_bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());

            // Scroll the list to the current page's bookmark
            if(_implementation.isCurrentPageBookmarked()){
                // Needs the adapter to be a MenuBar.BookmarkAdapter and the stored article and
                // page from update(article, page).
                _bookmarks.smoothScrollToPosition(((MenuBar.BookmarkAdapter)_bookmarks.getAdapter()).getAdapterPositionForDocumentPosition(_currentArticle, _currentPage));
            }else{
                _bookmarks.smoothScrollToPosition(0);
            }
        }

        /**
         * Invalidating the adapter makes the list discard its rows and build them again for the
         * new configuration.
         */
        public void onConfigurationChanged(Configuration config){
            ((MenuBar.BookmarkAdapter)_bookmarks.getAdapter()).notifyDataSetInvalidated();
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {}

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            _bookmarkCheck.setImageBitmap(bitmap);
        }
    }

    /**
     * The toolbar bookmark icon, switched between the filled and the plain drawable by the current
     * page's bookmark state.
     */
    protected class BookmarkButton extends MenuButton{

        public BookmarkButton(Context context) {
            super(context, ResourceIds.DrawableIds.afdpreader_bookmark);
        }

        protected void updateDrawable(boolean on){
            // The same wrapper is pointed at the other drawable, and MenuButton.onValidBitmap
            // shows the result.
            _bitmapWrapper.reuse(on ? ResourceIds.DrawableIds.afdpreader_bookmark_on : ResourceIds.DrawableIds.afdpreader_bookmark);
            _bitmapWrapper.load();
        }

        public void update(){
            updateDrawable(_implementation.isCurrentPageBookmarked());
        }
    }

    /**
     * An image button whose drawable is loaded through a BitmapWrapper. Its RelativeLayout params
     * let MenuView add placement rules, and the default padding is 8 px on the sides and 16 px
     * above and below.
     */
    protected class MenuButton extends ImageView implements BitmapWrapper.BitmapWrapperListener{

        protected BitmapWrapper _bitmapWrapper;

        public MenuButton(Context context, int drawableId) {
            super(context);

            _bitmapWrapper = new BitmapWrapper(MenuView.this.getContext(), drawableId, this);
            _bitmapWrapper.load();

            setPadding(8, 16, 8, 16);

            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * A gray filter dims the icon on press and is cleared on release. super.onTouchEvent still
         * runs, so click listeners fire.
         */
        @Override
        public boolean onTouchEvent(android.view.MotionEvent event) {
            switch(event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    setColorFilter(0x99999999);
                break;
                case MotionEvent.ACTION_UP:
                    setColorFilter(null);
                break;
            }

            return super.onTouchEvent(event);
        };

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            // Called with the loaded drawable, both from the constructor's load and from later
            // reloads such as BookmarkButton.updateDrawable.
            setImageBitmap(bitmap);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {}
    }
}
