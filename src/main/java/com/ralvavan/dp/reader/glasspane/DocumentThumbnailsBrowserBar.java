/*
 * Builds the glasspane's thumbnail browse bar. The first initView creates one
 * DocumentThumbnailsBrowserView, places it at the top or bottom according to the stack bar
 * description, and gives it an anonymous adapter. The adapter answers article, page and spread
 * questions from the AVEDocument and sends navigation requests to the ReaderView. Fade callbacks
 * and document-position changes are passed on to the view. Choosing a page moves the reader there
 * and then toggles the glasspane. setFeatureState, toggleBarState and getBarState use the view
 * without a null check, so initView must run before them.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.widgets.LayoutDirectionCompat;

public class DocumentThumbnailsBrowserBar extends Glasspane.GlasspaneBar {

    //---------------------------------------------------------------------------------------------
    /**
     * Implementation object for browser view. Define here methods for accessing reader document
     * the view needs, abstracted from document normal structure : the Browsder sees pagers instead
     * of articles/pages.
     */
    public interface DocumentThumbnailsBrowserImplementation {
        void goToPageInArticle(int articleIndex, int pageIndex);

        void goToPageInSpreadInArticle(int articleIndex, int pageIndex, int pageIndexInSpread);

        int getArticleCount();

        int getArticlePageCount(int articleIndex);

        int getSpreadPageCount(int articleIndex, int pageIndex);

        boolean isSpread(int articleIndex, int pageIndex);

        String getPageThumbPath(int articleIndex, int pageIndex);

        /**
         * Implemented below as the sum over all articles of (screen count - 1).
         */
        int countVerticalPages();

        boolean needsPageArrows();

        String getArticleName(int articleIndex);

        /**
         * Implemented below to return a two-element array {articleIndex, pageIndex} for an index
         * counted across every page of the document.
         */
        int[] getPagerIndexOfLinearPageIndex(int linearPageIndex);

        boolean isDocumentInLinearPagingMode();
    }

    //---------------------------------------------------------------------------------------------

    DocumentThumbnailsBrowserView _browserBarView;

    /**
     * Default constructor. Simply call the superclass and configure position and featureID.
     *
     * @param associatedGlasspane
     */
    public DocumentThumbnailsBrowserBar(Glasspane associatedGlasspane) {
        super(associatedGlasspane, Glasspane.FEATURE_BROWSE, Glasspane.GROUP_READERUI);
    }


    @Override
    public View initView(Context context, String documentPath, final AVEDocument currentDocument, final ReaderView readerView) {
        // The view is built only once, so a later call with another document or reader view
        // returns the first view unchanged.
        if (_browserBarView == null) {
            final BrowseBarDescription browseBarDescription = getGlasspane().getBrowseBarDescription();
            // bar position 1 places the bar at the top
            boolean isTop = (browseBarDescription != null && browseBarDescription instanceof StackBarDescription) && ((StackBarDescription) browseBarDescription).getBarPosition() == 1;
            // Any description that is not a StackBarDescription, including null, puts the bar at
            // the bottom.
            GlasspaneLayout.LayoutParams.Position elementPosition = isTop ? GlasspaneLayout.LayoutParams.Position.TOP : GlasspaneLayout.LayoutParams.Position.BOTTOM;
            // The adapter captures this document and reader view, and every later thumbnail query
            // and navigation goes through them.
            DocumentThumbnailsBrowserImplementation impl = buildImpl(context, documentPath, currentDocument, readerView);
            _browserBarView = new DocumentThumbnailsBrowserView(context, impl, isTop, Integer.MIN_VALUE);
            // Right-to-left documents mirror the thumbnail strip; otherwise the view keeps its own
            // default direction.
            if (currentDocument.isRightToLeftMode()) {
                _browserBarView.setBrowserLayoutDirection(LayoutDirectionCompat.Directions.RTL);
            }

            //sets layout param
            _browserBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.WRAP_CONTENT, elementPosition));

            // Gaps and animation time are applied only for stack bars; other descriptions leave
            // the view's own configuration in place.
            if (browseBarDescription != null && browseBarDescription instanceof StackBarDescription) {
                // The animation time is 500, or 800 when the description's scroll deceleration is
                // exactly zero.
                int animTime = 500;
                if (((StackBarDescription) browseBarDescription).getScrollDeceleration() == 0) {
                    animTime = 800;
                }
                _browserBarView.configure(((StackBarDescription) browseBarDescription).getArticleGap(), ((StackBarDescription) browseBarDescription).getPageGap(), animTime);
            }

        }
        return _browserBarView;
    }

    @Override
    public View getView() {
        return _browserBarView;
    }

    @Override
    public void onFadeIn(boolean fadeIn) {
        super.onFadeIn(fadeIn);
        if (_browserBarView != null) {
            _browserBarView.onBarFadeIn();
        }
    }

    @Override
    public void onFadeOut(boolean fadeOut) {
        super.onFadeOut(fadeOut);
        if (_browserBarView != null) {
            _browserBarView.onBarFadeOut();
        }
    }

    @Override
    public void onNewDocumentPosition(int articleIndex, int pageIndex) {
        if (_browserBarView != null) {
            // The view learns whether the glasspane is currently visible, so it can treat a hidden
            // bar differently from one on screen.
            boolean glasspaneVisible = getGlasspane().getVisibility() == View.VISIBLE;
            _browserBarView.scrollToPageInArticle(articleIndex, pageIndex, glasspaneVisible);
        }
    }

    @Override
    public void setFeatureState(boolean shown, boolean animate, Object extra) {
        super.setFeatureState(shown, animate, extra);
        // The view is dereferenced without the null check used by the fade callbacks.
        _browserBarView.setState(shown, animate);
    }

    @Override
    public void toggleBarState() {
        _browserBarView.toggle();
    }

    @Override
    public boolean getBarState() {
        return _browserBarView.isShown();
    }

    private DocumentThumbnailsBrowserImplementation buildImpl(final Context context, final String tourPath, final AVEDocument currentDocument,
                                                              final ReaderView readerView) {
        return new DocumentThumbnailsBrowserImplementation() {
            @Override
            public void goToPageInArticle(int articleIndex, int pageIndex) {
                // Navigation runs first; toggleVisibility then closes the glasspane, which is
                // normally showing when the user taps a thumbnail.
                readerView.goToPage(articleIndex, pageIndex);
                getGlasspane().toggleVisibility();

            }

            @Override
            public void goToPageInSpreadInArticle(int articleIndex, int pageIndex, int pageIndexinSpread) {
                // Same as goToPageInArticle but targets one page inside a spread, through the
                // reader's four-argument goToArticlePage.
                readerView.goToArticlePage(articleIndex, pageIndex, pageIndexinSpread, true);
                getGlasspane().toggleVisibility();

            }

            @Override
            public int getArticleCount() {
                return currentDocument.getArticles().size();
            }

            @Override
            public int getArticlePageCount(int articleIndex) {
                Article article = currentDocument.getArticle(articleIndex);
                // Uses the article's screen count as its page count for the browser.
                return article.getNbrTotalScreen();
            }

            @Override
            public int getSpreadPageCount(int articleIndex, int pageIndex) {
                Page page = currentDocument.getPage(context, articleIndex, pageIndex);
                // The cast holds only when isSpread is true for the same indexes; for any other
                // page it throws ClassCastException.
                return ((Spread) page).getPages().size();
            }

            @Override
            public boolean isSpread(int articleIndex, int pageIndex) {
                Page page = currentDocument.getPage(context, articleIndex, pageIndex);
                return (page instanceof Spread);
            }

            @Override
            public String getPageThumbPath(int articleIndex, int pageIndex) {
                Page page = currentDocument.getPage(context, articleIndex, pageIndex);
                String thumbPath = page.getThumbnailFilePath();
                // Falls back to the preview image when the thumbnail path is null or empty, so a
                // page with only a preview still shows a picture.
                if (TextUtils.isEmpty(thumbPath)) {
                    thumbPath = page.getPreviewFilePath();
                }
                return thumbPath;
            }

            @Override
            public int countVerticalPages() {
                int total = 0;
                for (int i = 0; i < currentDocument.getArticles().size(); i++) {
                    Article article = currentDocument.getArticle(i);
                    // Each article adds one less than its screen count. Example: articles with 3,
                    // 1 and 4 screens give 2 + 0 + 3 = 5.
                    total += article.getNbrTotalScreen() - 1;
                }
                return total;
            }

            @Override
            public boolean needsPageArrows() {
                BrowseBarDescription browseBarDescription = getGlasspane().getBrowseBarDescription();
                // Arrows are used only with a SpreadBarDescription whose useArrows is true; null
                // and stack descriptions give false.
                return (browseBarDescription != null && browseBarDescription instanceof SpreadBarDescription) && ((SpreadBarDescription) browseBarDescription).useArrows();
            }

            @Override
            public String getArticleName(int articleIndex) {
                Article article = currentDocument.getArticle(articleIndex);
                // Gives a null name when getArticle returns null for the index.
                return (article != null) ? article.getTitle() : null;
            }

            @Override
            public int[] getPagerIndexOfLinearPageIndex(int linearPageIndex) {
                // result[0] is the article index and result[1] is the page index within that
                // article.
                int[] result = new int[2];
                int counter = 0;
                int i = 0;
                // Article i covers linear indexes counter + i through counter + i + count, because
                // counter + i equals the total screens of all earlier articles.
                while (i < currentDocument.getArticles().size()) {
                    Article article = currentDocument.getArticle(i);
                    int count = article.getNbrTotalScreen() - 1;
                    int total = linearPageIndex;
                    // Example with articles of 3, 1 and 4 screens and index 4: article 0 spans
                    // 0-2, article 1 spans 3, and article 2 spans 4-7, so the loop stops at i = 2
                    // with counter = 2.
                    if (total <= counter + i + count) {
                        break;
                    }
                    counter += count;
                    i++;
                }
                result[0] = i;
                // In the example, 4 - 2 - 2 gives page 0 of article 2. An index past the last page
                // leaves i equal to the article count, and a negative index gives article 0 with a
                // negative page.
                result[1] = linearPageIndex - counter - i;
                return result;
            }

            @Override
            public boolean isDocumentInLinearPagingMode() {
                // paging mode 1 is linear paging
                return currentDocument.getPagingMode() == 1;
            }
        };
    }
}
