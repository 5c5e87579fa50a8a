/*
 * Opens the bookmarks SQLite database through ORMLite and keeps one shared helper plus one lazily
 * built SuperDao for each of Bookmark, BookmarkNote and BookmarkIssue. Callers get the helper from
 * getInstance and then ask it for the DAO they need. Each DAO is built from the helper's
 * connectionSource on first request and reused afterwards. A version change drops and recreates
 * all three tables, so stored rows do not survive an upgrade.
 */
package com.ralvavan.dp.bookmarks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper
    extends OrmLiteSqliteOpenHelper
{
    /**
     * Helper handed out by getInstance. The first Context passed in is the one it is built with;
     * later contexts are ignored once it exists.
     */
    private static DatabaseHelper _instance;

    // name of the database file
    private static final String DATABASE_NAME = "AFbookmarks.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 21;

    /**
     * These DAO caches are static, so every DatabaseHelper instance returns the same DAO objects
     * once they have been created.
     */
    private static SuperDao<Bookmark, String> _bookmarkDao = null;
    private static SuperDao<BookmarkNote, String> _bookmarkNoteDao = null;
    private static SuperDao<BookmarkIssue, String> _bookmarkIssueDao = null;

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new DatabaseHelper(context);
        }
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source)
    {
        try
        {
            // Runs when a fresh database file is first opened. All three calls share one try
            // block, so if one createTable throws, the tables after it are not created.
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, BookmarkNote.class);
            TableUtils.createTable(connectionSource, BookmarkIssue.class);
        }
        catch (SQLException e)
        {

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion)
    {
        try
        {
            // The true flag makes ORMLite ignore errors, so a table that does not exist yet does
            // not stop the remaining drops or the recreate step.
            TableUtils.dropTable(connectionSource, Bookmark.class, true);
            TableUtils.dropTable(connectionSource, BookmarkNote.class, true);
            TableUtils.dropTable(connectionSource, BookmarkIssue.class, true);
            onCreate(db);
        }
        catch (SQLException e)
        {

        }
    }

    public SuperDao<Bookmark, String> getBookmarkDao()
    {
        if (_bookmarkDao == null)
        {
            _bookmarkDao = new SuperDao<Bookmark, String>(connectionSource, Bookmark.class);
        }
        return _bookmarkDao;
    }

    public SuperDao<BookmarkNote, String> getBookmarkNoteDao()
    {
        if (_bookmarkNoteDao == null)
        {
            _bookmarkNoteDao = new SuperDao<BookmarkNote, String>(connectionSource, BookmarkNote.class);
        }
        return _bookmarkNoteDao;
    }

    public SuperDao<BookmarkIssue, String> getBookmarkIssueDao()
    {
        if (_bookmarkIssueDao == null)
        {
            _bookmarkIssueDao = new SuperDao<BookmarkIssue, String>(connectionSource, BookmarkIssue.class);
        }
        return _bookmarkIssueDao;
    }
}
