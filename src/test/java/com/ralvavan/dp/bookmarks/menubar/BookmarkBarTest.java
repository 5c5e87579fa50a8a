/*
 * Checks that a BookmarkBar's bookmark and note icons follow what the BookmarkManager singleton
 * holds for the current page: hidden, then shown, then hidden again. Before and after each test,
 * the DatabaseHelper statics and the manager instance are cleared so that no state from another
 * test carries over. The test then points the manager at an issue and a page and attaches the bar
 * to a real content view. After each change to the marks it calls updateBookmarkBarVisibility and
 * reads the icons again.
 */
package com.ralvavan.dp.bookmarks.menubar;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * The bar the reader's ReaderBarsController puts over the page: it shows the bookmark and note
 * icons of the current page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkBarTest {

	/**
	 * Clears the static singleton and the three DAO fields of DatabaseHelper by reflection, so the
	 * next use builds them again against the current Robolectric context. If one of these fields
	 * is renamed, getDeclaredField throws and the setup fails.
	 */
	private static void resetDatabaseHelper() throws Exception {
		for (String name : new String[] { "_instance", "_bookmarkDao", "_bookmarkNoteDao", "_bookmarkIssueDao" }) {
			Field field = DatabaseHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		resetDatabaseHelper();
		BookmarkManager.releaseInstance();
	}

	@After
	public void tearDown() throws Exception {
		BookmarkManager.releaseInstance();
		resetDatabaseHelper();
	}

	@Test
	public void barShowsTheMarksOfTheCurrentPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BookmarkManager manager = BookmarkManager.getInstance(activity);
		manager.initialize("/issues/zave-sample");
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);

		BookmarkBar bar = new BookmarkBar(activity, 48);
		root.addView(bar);
		// The current page must be set before initBookmarkBar and before every visibility update,
		// since the icons show the marks of this page; the arguments 0, 1, "1", "2" are passed as
		// they stand.
		manager.isAtPage(0, 1, "1", "2");
		bar.initBookmarkBar(false);
		bar.updateBookmarkBarVisibility();
		// With nothing stored for the page, both icons are INVISIBLE rather than GONE, so the bar
		// keeps the space they take in its layout.
		assertEquals(View.INVISIBLE, bar.getBookmark().getVisibility());
		assertEquals(View.INVISIBLE, bar.getBookmarkNote().getVisibility());

		// An empty bookmark text still creates a bookmark: the icon is expected visible below.
		manager.createOrUpdateBookmark("");
		manager.createOrUpdateBookmarkNote("a note");
		bar.updateBookmarkBarVisibility();
		assertEquals(View.VISIBLE, bar.getBookmark().getVisibility());
		assertEquals(View.VISIBLE, bar.getBookmarkNote().getVisibility());

		// Only the bookmark is removed, so only its icon is checked again.
		manager.removeCurrentBookmark();
		bar.updateBookmarkBarVisibility();
		assertEquals(View.INVISIBLE, bar.getBookmark().getVisibility());
	}
}
