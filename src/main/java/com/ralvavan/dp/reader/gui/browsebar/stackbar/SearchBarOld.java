package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * Search panel of the reader bars: the found pages are opened and highlighted through a
 * BrowseBarListener.
 */
public class SearchBarOld extends SearchView {

    /**
     * The listener is used without a null check, so it must not be null.
     */
    public SearchBarOld(Context context, AVEDocument document, final BrowseBar.BrowseBarListener listener) {
        super(context);
        setSearchImpl(new SearchBar.SearchBarImpl(this, document) {
            @Override
            public void onGoToLocation(ReaderLocation location) {
                // Found pages are recorded in the navigation history.
                if (location != null) {
                    // A null location is dropped, so the listener never receives one.
                    listener.goToLocation(location, true);
                }
            }

            @Override
            public void onHighlight(SearchResult result) {
                // Unlike the location, the result reaches the listener without a null check.
                listener.highlightSearch(result);
            }
        });
    }
}
