package com.ralvavan.dp.reader.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivityTest;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import org.apache.commons.io.FileUtils;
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

/**
 * The reader's state store keeps the page where the last action ran in the document folder, and
 * the reader opened again on the document comes back to it when the document asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h600dp")
public class ReaderStateStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A reader left open by another test keeps the state store of its view.
	 */
	@Before
	public void setUp() {
		ReaderStateStore.reset();
	}

	private File document(String navigation) throws Exception {
		File folder = tmp.newFolder("issue");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"),
				"<documentInfo><readers><reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" startReader=\"1\"/></readers></documentInfo>",
				StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "document.xml"), "<document>"
				+ "<infos>" + navigation + "<layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos>"
				+ "<articles><article id=\"a1\"><layouts><layout id=\"L1\">"
				+ "<page id=\"p1\" index=\"0\"/><page id=\"p2\" index=\"1\"/><page id=\"p3\" index=\"2\">"
				+ "<actionFrame id=\"web\" x=\"0\" y=\"0\" width=\"200\" height=\"200\">"
				+ "<actions><action name=\"goToWeb\" url=\"http://127.0.0.1/web\"/></actions></actionFrame></page>"
				+ "</layout></layouts></article></articles></document>", StandardCharsets.UTF_8);
		return folder;
	}

	private static ReaderView waitForPage(ReaderPrivateActivity activity, int page) throws Exception {
		ReaderView view = null;
		// the screen is drawn meanwhile, so that the page scrolls go on and end
		Bitmap screen = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 300 && (view == null || view.getCurrentLayoutContainer() == null || !view.getCurrentLayoutContainer().loaded
				|| view.getCurrentPageIndex() != page); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(new Canvas(screen));
			view = ReaderActivityTest.find(activity.getWindow().getDecorView(), ReaderView.class);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(view);
		return view;
	}

	private static ActivityController<ReaderPrivateActivity> open(File folder) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		return Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible();
	}

	/**
	 * Turns to the third page and taps its action frame, then turns back to the second page and
	 * leaves the reader there.
	 */
	private static void readAndLeave(File folder) throws Exception {
		ActivityController<ReaderPrivateActivity> first = open(folder);
		ReaderView view = waitForPage(first.get(), 0);
		view.goToPage(0, 2);
		waitForPage(first.get(), 2);
		ReaderActivityTest.fingerTap(first.get(), 50, 50);
		view.goToPage(0, 1);
		assertEquals(1, waitForPage(first.get(), 1).getCurrentPageIndex());
		first.pause().stop().destroy();
	}

	@Test
	public void theReaderOpenedAgainComesBackToThePageOfTheLastAction() throws Exception {
		File folder = document("");
		readAndLeave(folder);
		assertTrue(new File(folder, ".readerpersistence").exists());

		// the page is kept when an action runs: the page turned to after the last action is not
		ActivityController<ReaderPrivateActivity> second = open(folder);
		ReaderView view = waitForPage(second.get(), 2);
		assertEquals(0, view.getCurrentArticleIndex());
		assertEquals(2, view.getCurrentPageIndex());
		assertEquals("p3", view.getCurrentLayoutContainer().getPageModel().getId());
		assertEquals(2, ReaderStateStore.getCurrent().getSavedPageIndex());
		second.pause().stop().destroy();

		// a location given to the reader comes before the page read last
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_GO_TO_LOCATION, new PagePositionLocation(0, 1, 0));
		ActivityController<ReaderPrivateActivity> third = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible();
		assertEquals("p2", waitForPage(third.get(), 1).getCurrentLayoutContainer().getPageModel().getId());
		third.pause().stop().destroy();
	}

	@Test
	public void aReaderBackOnTopAfterANestedOneKeepsThePageOfItsLastAction() throws Exception {
		File folder = document("");
		ActivityController<ReaderPrivateActivity> first = open(folder);
		ReaderView view = waitForPage(first.get(), 0);
		// a second issue is opened over the reader, then closed, in the order Android follows
		File nestedFolder = tmp.newFolder("nested");
		FileUtils.copyDirectory(folder, nestedFolder);
		first.pause().stop();
		ActivityController<ReaderPrivateActivity> nested = open(nestedFolder);
		waitForPage(nested.get(), 0);
		nested.pause();
		first.restart().resume();
		nested.stop().destroy();

		view.goToPage(0, 2);
		waitForPage(first.get(), 2);
		ReaderActivityTest.fingerTap(first.get(), 50, 50);
		first.pause().stop().destroy();
		assertEquals(2, waitForPage(open(folder).get(), 2).getCurrentPageIndex());
	}

	@Test
	public void aDocumentThatKeepsNoLastPageOpensAtItsStart() throws Exception {
		File folder = document("<navigationPersistence saveLastPageRead=\"0\"/>");
		readAndLeave(folder);

		ActivityController<ReaderPrivateActivity> second = open(folder);
		ReaderView view = waitForPage(second.get(), 0);
		assertEquals(0, view.getCurrentPageIndex());
		assertEquals(0, ReaderStateStore.getCurrent().getSavedPageIndex());
		second.pause().stop().destroy();
	}

	@Test
	public void aSettingChangedFromTheMenuBarHoldsWhenTheAppStartsAgain() throws Exception {
		File folder = document("");
		FileUtils.writeStringToFile(new File(folder, "magazine.xml"), "<gui><topToolbar enable=\"1\"><menuBar><item type=\"2\"/></menuBar></topToolbar></gui>", StandardCharsets.UTF_8);
		Field settings = ReaderSettings2.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		ActivityController<ReaderPrivateActivity> first = open(folder);
		waitForPage(first.get(), 0);
		ReaderActivityTest.tap(ReaderActivityTest.shownMenuItem(first.get(), MenuBarItemDescription.TYPE_SETTINGS));
		// the read menu, shown by default, is turned off in the settings popup
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ReaderActivityTest.tap(popup.findViewById(ResourceIds.ViewIds.afdpreaderShowReadMenuOnOff));
		first.pause().stop().destroy();

		// a new process reads the settings again from their file
		settings.set(null, null);
		ActivityController<ReaderPrivateActivity> second = open(folder);
		assertFalse(waitForPage(second.get(), 0).getAVEDocument().getReaderSettings().isRMDetectorActivated());
		second.pause().stop().destroy();
	}
}
