/*
 * Drives BookmarkManager under Robolectric as the reader does. setUp clears the process-wide
 * DatabaseHelper fields and the manager singleton, builds an activity, initializes the manager for
 * one issue path and records the item the bookmark list hands back. The tests toggle and store
 * bookmarks, read them back through a new manager, pick and delete them through the list popup,
 * write, change and empty a note through its composer popup, check that a finished activity can be
 * collected, and check that a lookup before initialize throws. tearDown closes popups and clears
 * the singletons again so the next test starts from nothing.
 */
package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.ralvavan.dp.bookmarks.database.DatabaseHelper;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookmark module as the reader's BookmarkController drives it: the manager of the issue, the
 * position of each page, the bookmark toggle, the note composer and the bookmark list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkManagerTest {

	private Activity activity;
	private BookmarkManager manager;
	private BookmarkItem selected;

	/** The helper and its DAOs are process-wide; each test opens its own database. */
	private static void resetDatabaseHelper() throws Exception {
		// A name that does not match a declared field makes getDeclaredField throw
		// NoSuchFieldException, which fails every test; the fields are static, so the instance
		// argument is null.
		for (String name : new String[] { "_instance", "_bookmarkDao", "_bookmarkNoteDao", "_bookmarkIssueDao" }) {
			Field field = DatabaseHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		resetDatabaseHelper();
		// Releasing first makes getInstance build a manager bound to this test's activity.
		BookmarkManager.releaseInstance();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = BookmarkManager.getInstance(activity);
		manager.initialize("/issues/zave-sample");
		manager.setBookmarkManagerListener(new BookmarkManager.BookmarkManagerListener() {
			@Override
			public void onBookmarkItemSelected(BookmarkItem item) {
				selected = item;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Popups opened by a test are closed before the manager is dropped.
		manager.dismissPopups();
		BookmarkManager.releaseInstance();
		resetDatabaseHelper();
	}

	/**
	 * Ten rounds of a 20 ms sleep and a main looper idle, about 200 ms, so work posted from other
	 * threads reaches the main thread before the test goes on.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void bookmarkIsAddedListedSelectedAndDeleted() throws Exception {
		LinearLayout bar = new LinearLayout(activity);
		activity.setContentView(bar);
		ToggleButton toggle = manager.getBookmarkButton();
		Button show = manager.getShowBookmarksButton();
		bar.addView(toggle);
		bar.addView(show);

		// the reader is on page 4 of article 2, then the user taps the bookmark toggle
		manager.isAtPage(1, 3, "2", "4");
		// Tapping the toggle bookmarks the current page; hasBookmark takes the same article and
		// page indexes passed to isAtPage.
		toggle.performClick();
		assertTrue(manager.hasBookmark(1, 3));
		assertTrue(toggle.isChecked());
		// On a page without a bookmark the toggle turns unchecked again, so the toggle follows the
		// current page.
		manager.isAtPage(0, 0, "1", "1");
		assertFalse(toggle.isChecked());
		// A second bookmark is stored directly, with its title, on article 0, page index 7.
		manager.createOrUpdateBookmark(0, 7, "1", "8", "cover story");

		// stored in AFbookmarks.db: a new manager of the same issue finds them
		BookmarkManager.releaseInstance();
		// A manager rebuilt on the same issue path must read both bookmarks and the title back
		// from storage.
		BookmarkManager reopened = BookmarkManager.getInstance(activity);
		reopened.initialize("/issues/zave-sample");
		assertEquals(2, reopened.getCurrentBookmarkIssue().getBookmarks().size());
		assertEquals("cover story", reopened.getBookmark(0, 7).getTitle());
		assertEquals(2, reopened.getIssuesIdWithBookmarks().size());

		// the list shows them in reading order, and picking one goes to its page
		manager.showBookmarksList(show);
		// The list popup is shown through the main looper, so the test idles before looking for
		// it.
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		ListAdapter list = ((GestureListView) popup.getContentView().findViewById(R.id.bookmarkListView)).getAdapter();
		assertEquals(2, list.getCount());
		// Article 0 page 7 comes before article 1 page 3, so the first item is the page 7
		// bookmark.
		Bookmark first = (Bookmark) list.getItem(0);
		assertEquals(7, first.getPageId());
		// Selecting an item hands that same Bookmark object to the listener set in setUp.
		manager.onBookmarkItemSelected(first);
		assertSame(first, selected);

		// tapping the toggle again on page 4 removes that bookmark
		manager.isAtPage(1, 3, "2", "4");
		// Back on the bookmarked page the toggle is checked, so a tap now removes the bookmark.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(manager.hasBookmark(1, 3));
		assertFalse(toggle.isChecked());
		// removeAllBookmark clears what is left, the page 7 bookmark.
		manager.removeAllBookmark();
		assertFalse(manager.getCurrentBookmarkIssue().hasBookmarks());
	}

	@Test
	public void noteIsWrittenChangedAndDeletedThroughTheComposer() throws Exception {
		LinearLayout bar = new LinearLayout(activity);
		activity.setContentView(bar);
		ToggleButton noteToggle = manager.getBookmarkNoteButton();
		bar.addView(noteToggle);
		manager.isAtPage(0, 2, "1", "3");

		// With no note on the page, tapping the note toggle opens the composer popup.
		noteToggle.performClick();
		PopupWindow composer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(composer.isShowing());
		EditText text = (EditText) composer.getContentView().findViewById(R.id.editText1);
		text.setText("Remember this panel");
		// The add button saves the typed text as the page's note and checks the toggle.
		composer.getContentView().findViewById(R.id.addButton).performClick();

		BookmarkNote note = manager.getBookmarkNote(0, 2);
		assertEquals("Remember this panel", note.getText());
		assertTrue(noteToggle.isChecked());

		// the composer opens again on the note; modify saves the new text
		noteToggle.performClick();
		composer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		text = (EditText) composer.getContentView().findViewById(R.id.editText1);
		// Opened on an existing note, the composer is filled with its text.
		assertEquals("Remember this panel", text.getText().toString());
		text.setText("Changed");
		composer.getContentView().findViewById(R.id.modifyButton).performClick();
		assertEquals("Changed", manager.getCurrentBookmarkNote().getText());
		// Modifying replaces the text of the same note, so the issue still holds a single note.
		assertEquals(1, manager.getCurrentBookmarkIssue().getBookmarkNotes().size());

		// an emptied note is deleted
		noteToggle.performClick();
		composer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) composer.getContentView().findViewById(R.id.editText1)).setText("");
		// Modifying with empty text deletes the note and unchecks the toggle.
		composer.getContentView().findViewById(R.id.modifyButton).performClick();
		assertNull(manager.getBookmarkNote(0, 2));
		assertFalse(noteToggle.isChecked());
	}

	@Test
	public void anActivityThatMadeTheManagerIsNotKeptByItOnceFinished() throws Exception {
		// The manager is released so the next getInstance binds it to the activity under test.
		BookmarkManager.releaseInstance();
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		BookmarkManager.getInstance(screen.get()).initialize("/issues/zave-sample");
		WeakReference<Activity> finished = new WeakReference<Activity>(screen.get());
		// Destroying the screen and dropping the controller leaves the weak reference as the only
		// link the test keeps.
		screen.pause().stop().destroy();
		screen = null;
		// Up to 20 rounds of garbage collection and idling; the activity is collected only if the
		// manager still alive does not hold it strongly.
		for (int i = 0; i < 20 && finished.get() != null; i++) {
			System.gc();
			idle();
		}
		assertNull(finished.get());
	}

	@Test(expected = RuntimeException.class)
	public void lookupBeforeInitializeIsRefused() {
		BookmarkManager.releaseInstance();
		// getBookmark on a manager never initialized must throw a RuntimeException.
		BookmarkManager.getInstance(activity).getBookmark(0, 0);
	}
}
