package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Full text index of a document's pages, in SQLite. A document may ship its index ("search.db",
 * read only); otherwise the index is built beside it (".search.db") by the indexing service, one
 * row per PDF page, and marked complete at the end.
 */
public class SearchManager {

    /**
     * True once the database is open.
     */
    public boolean available = false;
    public SQLiteDatabase database;
    public AVEDocument document;

    private boolean readOnly = false;

    /**
     * The context is not kept. Nothing is opened until open is called.
     */
    public SearchManager(Context context, AVEDocument document) {
        this.document = document;
    }

    /**
     * Opens the shipped index if there is one, else opens (or creates) the local index.
     */
    public void open() {
        try {
            // A shipped index wins; the local index is then neither opened nor written.
            if (document.hasZaveSearchIndexDB()) {
                database = SQLiteDatabase.openDatabase(document.getSearchDBPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Read only, so isIndexed answers true without a query, and insertPage and
                // markIndexed must not be called.
                readOnly = true;
            } else {
                database = SQLiteDatabase.openOrCreateDatabase(document.getLocalSearchDBPath(), null);
                // IF NOT EXISTS keeps the rows already stored when the file is opened again.
                database.execSQL("CREATE TABLE IF NOT EXISTS Page (ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, Rendition INTEGER, "
                        + "PdfUrl TEXT, Thumbnail TEXT, Caption TEXT, PageId INTEGER, Text TEXT)");
                database.execSQL("CREATE TABLE IF NOT EXISTS Info (Key TEXT PRIMARY KEY, Value TEXT)");
            }
            available = true;
        } catch (SQLiteException e) {
            database = null;
            available = false;
        }
    }

    /**
     * @return true when the index is complete (a shipped index always is)
     */
    public boolean isIndexed() {
        if (readOnly) {
            return true;
        }
        // Only the value "1" under the key "indexed" counts. No row means the index is not
        // complete.
        Cursor cursor = database.rawQuery("SELECT Value FROM Info WHERE Key = ?", new String[] { "indexed" });
        try {
            return cursor.moveToFirst() && "1".equals(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    public void markIndexed() {
        ContentValues values = new ContentValues();
        values.put("Key", "indexed");
        values.put("Value", "1");
        // Replacing on the primary key keeps a single row, so marking twice changes nothing.
        database.insertWithOnConflict("Info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the text of one page: its article, layout code, spread in the article and rendition
     * (page of the spread), its PDF file and page index, thumbnail and caption.
     */
    public void insertPage(int articleIndex, String layoutCode, int indexInArticle, int rendition, String pdfUrl, String thumbnailPath, String caption,
            int pageId, String text) {
        ContentValues values = new ContentValues();
        values.put("ArticleId", articleIndex);
        values.put("LayoutCode", layoutCode);
        values.put("SpreadId", indexInArticle);
        values.put("Rendition", rendition);
        values.put("PdfUrl", pdfUrl);
        values.put("Thumbnail", thumbnailPath);
        values.put("Caption", caption);
        values.put("PageId", pageId);
        values.put("Text", text);
        // Rows are not checked for duplicates: a page inserted twice is stored twice and found
        // twice.
        database.insert("Page", null, values);
    }

    /**
     * Pages whose text holds the query, whatever the case, in the order of the document.
     * 
     * @return the pages found, none for an empty query or a closed index
     */
    public List<SearchResult> search(Context context, AVEDocument document, String query) {
        List<SearchResult> results = new ArrayList<SearchResult>();
        if (!available || TextUtils.isEmpty(query)) {
            return results;
        }
        // Backslash is escaped first so the escapes added after it are not doubled. For example,
        // "50%_off" becomes "%50\%\_off%", so % and _ match themselves.
        String pattern = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // SQLite's LIKE ignores case for ASCII letters only.
        Cursor cursor = database.rawQuery("SELECT ArticleId, LayoutCode, SpreadId, Rendition, PageId, PdfUrl FROM Page WHERE Text LIKE ? ESCAPE '\\' "
                + "ORDER BY ArticleId, SpreadId, Rendition", new String[] { pattern });
        try {
            while (cursor.moveToNext()) {
                SearchResult result = new SearchResult();
                result.articleId = cursor.getInt(0);
                result.layoutCode = cursor.getString(1);
                result.spreadId = cursor.getInt(2);
                // Column and field names differ: pageId takes Rendition, and indexInPdf takes
                // PageId.
                result.pageId = cursor.getInt(3);
                result.indexInPdf = cursor.getInt(4);
                result.pdfPath = cursor.getString(5);
                result.query = query;
                results.add(result);
            }
        } finally {
            cursor.close();
        }
        return results;
    }
}
