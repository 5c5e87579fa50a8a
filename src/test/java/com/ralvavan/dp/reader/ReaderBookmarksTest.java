package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.bookmarks.GestureListView;
import com.ralvavan.dp.bookmarks.R;
import com.ralvavan.dp.bookmarks.database.DatabaseHelper;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.persistence.ReaderStateStore;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Bookmarks made from the reader's own menu bar, on a magazine whose GUI file puts the bookmark
 * buttons on the bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h600dp")
public class ReaderBookmarksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The bookmark database helper and its DAOs are process-wide; each test opens its own. */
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
		ReaderStateStore.reset();
	}

	@After
	public void tearDown() throws Exception {
		resetDatabaseHelper();
	}

	private File document() throws Exception {
		File folder = tmp.newFolder("issue");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"),
				"<documentInfo><readers><reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" startReader=\"1\"/></readers></documentInfo>",
				StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "document.xml"), "<document>"
				+ "<infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos>"
				+ "<articles><article id=\"a1\"><layouts><layout id=\"L1\">"
				+ "<page id=\"p1\" index=\"0\"/><page id=\"p2\" index=\"1\"/><page id=\"p3\" index=\"2\"/>"
				+ "</layout></layouts></article></articles></document>", StandardCharsets.UTF_8);
		// the menu bar of the GUI file: a spacer, then the bookmark, note and list buttons
		FileUtils.writeStringToFile(new File(folder, "magazine.xml"), "<gui><topToolbar enable=\"1\"><menuBar>"
				+ "<item type=\"0\"/><item type=\"11\"/><item type=\"12\"/><item type=\"13\"/>"
				+ "</menuBar></topToolbar></gui>", StandardCharsets.UTF_8);
		return folder;
	}

	private static ActivityController<ReaderPrivateActivity> open(File folder) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		return Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible();
	}

	private static void waitFor(ReaderActivity activity, Callable<Boolean> condition) throws Exception {
		Bitmap screen = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(new Canvas(screen));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ReaderView waitForPage(final ReaderActivity activity, final int page) throws Exception {
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ReaderView view = find(activity.getWindow().getDecorView(), ReaderView.class, 0);
				return view != null && view.getCurrentLayoutContainer() != null && view.getCurrentLayoutContainer().loaded
						&& view.getCurrentPageIndex() == page;
			}
		});
		ReaderView view = find(activity.getWindow().getDecorView(), ReaderView.class, 0);
		assertEquals(page, view.getCurrentPageIndex());
		return view;
	}

	private static <T extends View> T find(View view, Class<T> type, int index) {
		int[] left = { index };
		return findNth(view, type, left);
	}

	private static <T extends View> T findNth(View view, Class<T> type, int[] left) {
		if (type.isInstance(view) && left[0]-- == 0) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findNth(((ViewGroup) view).getChildAt(i), type, left);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aBookmarkAddedFromTheMenuBarIsListedGoneToAndFoundAgainAfterReopening() throws Exception {
		File folder = document();
		ActivityController<ReaderPrivateActivity> first = open(folder);
		ReaderView view = waitForPage(first.get(), 0);

		// a tap on the page shows the menu bar, with the bookmark buttons of the GUI file on it
		MenuBar menuBar = showMenuBar(first.get());
		ToggleButton bookmark = find(menuBar, ToggleButton.class, 0);
		Button list = find(menuBar, Button.class, 2);
		assertTrue(bookmark.isShown());
		assertTrue(list.isShown());

		// the bookmark toggle marks the second page
		view.goToPage(0, 1);
		waitForPage(first.get(), 1);
		bookmark.performClick();
		assertTrue(bookmark.isChecked());

		// from the third page, the list shows it and a tap on it goes back to its page
		view.goToPage(0, 2);
		waitForPage(first.get(), 2);
		assertFalse(bookmark.isChecked());
		GestureListView rows = showList(first.get(), list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Page: 2", find(rows.getChildAt(0), TextView.class, 1).getText().toString());
		View row = rows.getChildAt(0);
		long time = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
		waitForPage(first.get(), 1);
		assertTrue(bookmark.isChecked());
		first.pause().stop().destroy();

		// the reader opened again finds it, on its page and in the list
		ActivityController<ReaderPrivateActivity> second = open(folder);
		waitForPage(second.get(), 0).goToPage(0, 1);
		waitForPage(second.get(), 1);
		menuBar = showMenuBar(second.get());
		assertTrue(find(menuBar, ToggleButton.class, 0).isChecked());
		assertEquals(1, showList(second.get(), find(menuBar, Button.class, 2)).getAdapter().getCount());
		second.pause().stop().destroy();
	}

	@Test
	public void glasspaneBookmarksOfASecondIssueAreItsOwn() throws Exception {
		File folder = document();
		ActivityController<ReaderPrivateActivity> first = openWithGlasspane(folder, "issue-a");
		waitForPage(first.get(), 0);
		ListView list = toggleGlasspaneBookmark(first.get());
		assertEquals(1, list.getAdapter().getCount());
		first.pause().stop().destroy();

		// the second issue's page is not marked by the first issue's bookmark, and its own
		// bookmark goes to its own list
		ActivityController<ReaderPrivateActivity> second = openWithGlasspane(folder, "issue-b");
		waitForPage(second.get(), 0);
		View bookmarkButton = second.get().findViewById(ResourceIds.Ids.afdpreader_menubar_bookmark);
		ReaderActivityTest.tap(bookmarkButton);
		TextView text = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), TextView.class, 0);
		assertEquals(second.get().getString(ResourceIds.Strings.afdpreader_bookmark_this_page), text.getText().toString());
		assertEquals(1, toggleGlasspaneBookmark(second.get()).getAdapter().getCount());
		second.pause().stop().destroy();
	}

	@Test
	public void aReaderLeftForANestedOneListsItsOwnBookmarksWhenBackOnTop() throws Exception {
		File folder = document();
		ActivityController<ReaderPrivateActivity> first = open(folder);
		waitForPage(first.get(), 0);
		MenuBar menuBar = showMenuBar(first.get());
		find(menuBar, ToggleButton.class, 0).performClick();
		Button list = find(menuBar, Button.class, 2);

		// a second document opens over the first one and is closed again
		File nested = tmp.newFolder("nested");
		FileUtils.copyDirectory(folder, nested);
		first.pause().stop();
		ActivityController<ReaderPrivateActivity> second = open(nested);
		waitForPage(second.get(), 0);
		second.pause();
		first.restart().resume();
		second.stop().destroy();

		assertEquals(1, showList(first.get(), list).getAdapter().getCount());
		first.pause().stop().destroy();
	}

	@Test
	public void glasspaneContentsButtonHasAnIconOfItsOwn() throws Exception {
		final ReaderActivity activity = openWithGlasspane(document(), "issue-a").get();
		waitForPage(activity, 0);
		final ImageView contents = (ImageView) activity.findViewById(ResourceIds.Ids.afdpreader_menubar_show_toc);
		final ImageView clipping = (ImageView) activity.findViewById(ResourceIds.Ids.afdpreader_menubar_clip);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return contents.getDrawable() != null && clipping.getDrawable() != null;
			}
		});
		assertFalse(((BitmapDrawable) contents.getDrawable()).getBitmap().sameAs(((BitmapDrawable) clipping.getDrawable()).getBitmap()));
	}

	private static ActivityController<ReaderPrivateActivity> openWithGlasspane(File folder, String issueId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_ISSUE_ID, issueId);
		intent.putExtra(IReaderFactory.READER_EXTRA_OPTION_GLASSPANE_BARS, new String[] { "com.ralvavan.dp.reader.glasspane.MenuBar" });
		return Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible();
	}

	/**
	 * Taps the glasspane menu bar's bookmark button, then the popup's toggle for the current page;
	 * returns the popup's list of the issue's bookmarks once it holds a row.
	 */
	private static ListView toggleGlasspaneBookmark(final ReaderActivity activity) throws Exception {
		View bookmarkButton = activity.findViewById(ResourceIds.Ids.afdpreader_menubar_bookmark);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			ReaderActivityTest.tap(bookmarkButton);
			popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		ReaderActivityTest.tap(find(popup.getContentView(), TextView.class, 0));
		final ListView list = find(popup.getContentView(), ListView.class, 0);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	private static GestureListView showList(ReaderActivity activity, Button list) throws Exception {
		list.performClick();
		final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final GestureListView rows = (GestureListView) popup.getContentView().findViewById(R.id.bookmarkListView);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return popup.isShowing() && rows.getChildCount() > 0;
			}
		});
		return rows;
	}

	private static MenuBar showMenuBar(final ReaderActivity activity) throws Exception {
		View well = find(activity.getWindow().getDecorView(), ReaderView.class, 0).getEventWellLayout();
		long time = SystemClock.uptimeMillis();
		well.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 600, 450, 0));
		well.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 600, 450, 0));
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				MenuBar menuBar = find(activity.getWindow().getDecorView(), MenuBar.class, 0);
				return menuBar != null && menuBar.isShown();
			}
		});
		return find(activity.getWindow().getDecorView(), MenuBar.class, 0);
	}
}
