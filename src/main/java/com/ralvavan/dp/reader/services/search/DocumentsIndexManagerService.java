/*
 * Builds a full-text search index of a document's PDF page text inside a bound service. A client
 * calls indexDocument with a document path through the binder, and the document is then parsed
 * asynchronously. In the parse callback a SearchManager is opened, and each background PDF element
 * of every spread is decoded with the shared BitmapDecoder. Its text is extracted and stored
 * through insertPage, together with its location, thumbnail and caption. If the Page table already
 * holds rows, indexing resumes after the last one returned, and the binder call returns once
 * parsing has started, not when indexing ends.
 */
package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.search.SearchManager;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.BitmapDecoder;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.util.Iterator;

public class DocumentsIndexManagerService extends Service {


    static {
        // Runs once when the class loads, so any decode in this process sees a cacheSize of 4 *
        // 1024 * 1024 = 4194304 before the first indexDocument call.
        BitmapDecoder.cacheSize = 4 * 1024 * 1024;
    }

    /**
     * Replaced by a new, opened SearchManager every time a document finishes parsing; the callback
     * then works through the local searchManager copy.
     */
    SearchManager indexer;

    /**
     * Returned from onBind to every client, which reaches indexDocument and cancelIndexing through
     * it, either directly in-process or through SearchServiceProxy.
     */
    protected ISearchService.SearchServiceStub searchBinder = new ISearchService.SearchServiceStub() {
        @Override
        public final void indexDocument(String urlPath) throws RemoteException {
            // A new controller is made per call, and parsing is started only at the end, after the
            // listener is registered.
            final AVEDocumentController documentController = new AVEDocumentController(DocumentsIndexManagerService.this, urlPath);
            documentController.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
                public final void onAVEDocumentParsed(boolean parsed, AVEDocument document) {
                    indexer = new SearchManager(DocumentsIndexManagerService.this, document);
                    indexer.open();
                    SearchManager searchManager = indexer;
                    boolean index = true;
                    try {
                        // Indexing runs only when the manager reports an available database and an
                        // index not yet marked complete; otherwise the callback stops after
                        // opening the manager.
                        if (searchManager.available && !searchManager.isIndexed()) {
                            long time = SystemClock.currentThreadTimeMillis();
                            SearchResult resumePage = null;
                            if (searchManager.available) {
                                // get the last page
                                Cursor cursor = searchManager.database
                                        .rawQuery(
                                                "SELECT ArticleId, LayoutCode, SpreadId, Rendition From Page",
                                                null);
                                // The final row the query returns becomes the resume point; an
                                // empty Page table leaves resumePage null and indexing starts from
                                // the first page.
                                if (cursor.moveToLast()) {
                                    resumePage = new SearchResult();
                                    resumePage.articleId = cursor.getInt(0);
                                    resumePage.layoutCode = cursor
                                            .getString(1);
                                    resumePage.spreadId = cursor.getInt(2);
                                    // Here pageId carries the stored Rendition column, not a PDF
                                    // page number.
                                    resumePage.pageId = cursor.getInt(3);
                                }
                            }

                            // Rendition indexes start at 0, so with no resume point these -1
                            // values never match and index stays true for the whole loop.
                            int resumeIndexInArticle = -1;
                            int resumeArticleId = -1;
                            int resumeRenditionIndex = -1;

                            // resume indexing only after the last page already stored
                            if (resumePage != null) {
                                resumeArticleId = resumePage.articleId;
                                // The index in article is taken from the stored SpreadId column and
                                // the rendition index from the stored Rendition column.
                                resumeIndexInArticle = resumePage.spreadId;
                                resumeRenditionIndex = resumePage.pageId;
                                // With a resume point, insertion stays off until the loop reaches
                                // the stored position; the matching element itself is not inserted
                                // again, because the match check runs after the insert step.
                                index = false;
                            }

                            Iterator articleIterator = searchManager.document.getArticles().iterator();
                            while (articleIterator.hasNext()) {
                                Article article = (Article) articleIterator.next();
                                for (Layout layout : article.getLayouts()) {
                                    for (final Page page : layout.getPages()) {
                                        if (page instanceof Spread) {
                                            // Counts every background element of the spread, PDF
                                            // or not, since the increment at the end of the loop
                                            // runs for each one; this count is the rendition index
                                            // stored and used to pick the thumbnail.
                                            int renditionIndex = 0;

                                            Iterator elementIterator = page.getBackgroundElements().iterator();
                                            while (elementIterator.hasNext()) {
                                                LayoutElementDescription layoutElement = (LayoutElementDescription) elementIterator.next();
                                                if (layoutElement instanceof LEBackgroundPDFDescription && page instanceof Spread) {
                                                    if (index) {
                                                        String url = ((LEBackgroundPDFDescription) layoutElement).getFileSource().getAbsoluteFilePath();
                                                        // Points the shared decoder at this element's PDF
                                                        // file before loadPage, so page index pageId is read
                                                        // from that file.
                                                        BitmapDecoder.getInstance().setDocument(url);
                                                        int pageId = ((LEBackgroundPDFDescription) layoutElement).getPageIndex();

                                                        String pageText = "";
                                                        BitmapDecoder bitmapDecoder = BitmapDecoder.getInstance();
                                                        bitmapDecoder.loadPage(pageId);
                                                        // With no characters the text stays empty and the
                                                        // element is skipped; otherwise FPDFTextGetText
                                                        // reads charCount characters from character 0 of the
                                                        // loaded text page.
                                                        int charCount = bitmapDecoder.getCharCount(pageId);
                                                        if (charCount > 0) {
                                                            pageText = EMBJavaSupport.FPDFTextGetText(bitmapDecoder.textPages[pageId], 0, bitmapDecoder.getCharCount(pageId));
                                                        }

                                                        if (!TextUtils.isEmpty(pageText)) {
                                                            String thumbnailPath = page.getThumbnailFilePath();
                                                            if (!TextUtils.isEmpty(thumbnailPath)
                                                                    && thumbnailPath.contains(";")) {
                                                                // Example: thumbnail "t/a.jpg;t/b.jpg" with
                                                                // renditionIndex 1 gives "t/b.jpg", while
                                                                // renditionIndex 2 or more keeps the whole joined
                                                                // string; a path without ';' is used as is.
                                                                String[] thumbnailPathArray = thumbnailPath.split(";");
                                                                if (renditionIndex < thumbnailPathArray.length) {
                                                                    thumbnailPath = thumbnailPathArray[renditionIndex];
                                                                }
                                                            }
                                                            // PDF documents always get "B"; other documents get
                                                            // "V" or "H" from the layout orientation, and keep
                                                            // "B" for any other orientation.
                                                            String layoutCode = "B";

                                                            if (searchManager.document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                                                layoutCode = "B";
                                                            } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
                                                                layoutCode = "V";
                                                            } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
                                                                layoutCode = "H";
                                                            }

                                                            // The thumbnail is stored relative to the document
                                                            // by removing every occurrence of the document path;
                                                            // the caption comes from SpreadHelper for this
                                                            // rendition.
                                                            searchManager.insertPage(page.getArticleIndex(), layoutCode, page.getIndexInArticle(), renditionIndex, url, thumbnailPath.replace(
                                                                                                                  searchManager.document.getDocumentPath(),
                                                                                                                  ""), SpreadHelper.getPageCaptionForDisplay(page, renditionIndex), pageId, pageText);
                                                        }
                                                    }
                                                    // Reaching the stored article, index in article and
                                                    // rendition turns insertion back on for every later
                                                    // element.
                                                    if (page.getArticleIndex() == resumeArticleId && page.getIndexInArticle() == resumeIndexInArticle && renditionIndex == resumeRenditionIndex) {
                                                        index = true;
                                                    }
                                                }
                                                renditionIndex++;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached only if the loop completes; an exception jumps to the catch,
                            // leaving the index unmarked, so a later call resumes from the last
                            // stored row.
                            searchManager.markIndexed();
                            new StringBuilder(">>> Time to index Document ").append(SystemClock.currentThreadTimeMillis() - time);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // indexDocument returns right after this call, and all indexing happens in the
            // listener above.
            documentController.parseDocumentAsync();
        }

        @Override
        public final void cancelIndexing(String url) throws RemoteException {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return searchBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release the stream factory
        InputStreamFactory.release();

    }
}
