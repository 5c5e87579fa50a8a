package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * One page where the searched text was found: its place in the document (article, spread, page of
 * the spread), the PDF file and page index holding it, and the text searched.
 */
public class SearchResult {

    public int articleId;
    public String layoutCode;
    public int spreadId;
    /**
     * Page of the spread, from the Rendition column. indexInPdf holds the PageId column.
     */
    public int pageId;
    public int indexInPdf;
    public String pdfPath;
    public String query;

    /**
     * Reader location of the page, made when the result is first opened.
     */
    public ReaderLocation location;
}
