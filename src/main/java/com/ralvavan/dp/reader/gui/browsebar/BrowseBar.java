/*
 * Defines the abstract base for the reader's browse bars, together with the listener through which
 * a bar navigates and asks for pages, thumbnails and names. It also supplies a factory that builds
 * a concrete bar from a description. The factory stores the description on the bar, and
 * createLayoutParams reads that description's height and position, so a bar needs a description
 * before its layout params are made. Events and data requests go through whichever listener was
 * last passed to setBrowseBarListener.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.List;

public abstract class BrowseBar extends RemoveableLinearLayout {
    /**
     * Definition of the listener that one component should implement in order to interact with the browser bar.
     * 
     */
    public interface BrowseBarListener {
        /**
         * The boolean reaches the receiver unchanged; TocBarOld passes true for table-of-contents
         * jumps.
         */
        public abstract void goToLocation(ReaderLocation loc, boolean SetLocationInHistory);

        public abstract void highlightSearch(SearchResult result);

        public abstract void goToArticle(int articleIndex);

        public abstract void onMenuAction(View view, int actionId, AveActionDescription action);

        public abstract void onSeekChanged(int page);

        public abstract void onBrowserBarStateTypeChanged(DisplayStateType displayStateType);

        public abstract int getNumberOfPages();

        public abstract int getNumberOfArticles();

        public abstract List<String> getPagesNames();

        public abstract String getFormatedPageIndex(int position);

        public abstract Page getPage(int articleIndex, int pageIndex);

        public abstract Constants.Size getThumbnailBitmapSize(int key, int position);

        public abstract Bitmap getThumbnailBitmap(int key, int bitmapSize);

        /**
         * This overload takes a float resize factor, while the one above takes an int bitmap size.
         */
        public abstract Bitmap getThumbnailBitmap(int key, float resizeFactor);

        public abstract String getDisplayFormat();
    }

    /** The browser bar description used in the construction */
    protected BrowseBarDescription _browseBarDescription;

    /** The listener that should receive events */
    public BrowseBarListener _browseBarListener;

    /**
     * BrowseBar constructor.
     * 
     * @param context
     *            the application's context.
     */
    public BrowseBar(Context context) {
        super(context);
    }
    
    /**
     * Method used to set the browse bar listener.
     * 
     * @param browseBarListener
     *            the instance of BrowseBarListener which receive interaction of the browser bar
     */
    public void setBrowseBarListener(BrowseBarListener browseBarListener) {
        _browseBarListener = browseBarListener;
    }
    
    public BrowseBarListener getBrowseBarListener() {
        return _browseBarListener;
    }
    
    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    public void setBrowseBarDescription(BrowseBarDescription browseBarDescription) {
        _browseBarDescription = browseBarDescription;
    }

    public abstract void isAtArticle(int i);

    /**
     * A null description falls back to a default-constructed SpreadBarDescription, so a null
     * caller gets a spread bar. forceDisplayState is passed straight to the SpreadBar constructor.
     */
    public static BrowseBar createBrowseBarFromDescription(Context context, BrowseBarDescription browseBarDescription,
            boolean forceDisplayState) {

        BrowseBarDescription browseBarDesc = (browseBarDescription == null) ? new SpreadBarDescription()
                : browseBarDescription;

        BrowseBar bb = null;

        // Spread view
        if (browseBarDesc instanceof SpreadBarDescription) {
            SpreadBarDescription spreadBarDescription = (SpreadBarDescription) browseBarDesc;
            bb = new SpreadBar(context, spreadBarDescription, forceDisplayState);
        }
        // The description is stored on the bar here too, so getBrowseBarDescription and
        // createLayoutParams return data from the same object the bar was built from.
        bb.setBrowseBarDescription(browseBarDesc);
        return bb;
    }

    public FrameLayout.LayoutParams createLayoutParams() {
        // Width fills the parent, and height is the description's value converted from dips to
        // pixels. A position other than 0 or 1 leaves gravity at the FrameLayout default.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(
                getContext(), _browseBarDescription.getHeight()));
        // position 0 docks the bar at the bottom, 1 at the top
        if (_browseBarDescription.getPosition() == 0) {
            params.gravity = Gravity.BOTTOM;
        } else if (_browseBarDescription.getPosition() == 1) {
            params.gravity = Gravity.TOP;
        }
        return params;
    }

    public void dismissPopup() {

    }
}
