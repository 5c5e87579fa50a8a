package com.ralvavan.dp.reader.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;

import org.apache.commons.io.FileUtils;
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
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The reader's state store keeps the page read last in the document folder, and gives it back when
 * the reader comes back to the document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h600dp")
public class ReaderStateStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lastPageReadIsSavedAndRestored() throws Exception {
		File folder = tmp.newFolder("issue");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"),
				"<documentInfo><readers><reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" startReader=\"1\"/></readers></documentInfo>",
				StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "document.xml"), "<document>"
				+ "<infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos>"
				+ "<articles><article id=\"a1\"><layouts><layout id=\"L1\">"
				+ "<page id=\"p1\" index=\"0\"/><page id=\"p2\" index=\"1\"/><page id=\"p3\" index=\"2\"/>"
				+ "</layout></layouts></article></articles></document>", StandardCharsets.UTF_8);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		ActivityController<ReaderPrivateActivity> controller = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible();
		ReaderPrivateActivity activity = controller.get();
		ReaderView view = null;
		for (int i = 0; i < 500 && (view == null || view.getCurrentLayoutContainer() == null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			view = activity.getReaderView();
		}
		assertNotNull(view);
		// The reader is paused and resumed once its document is shown.
		controller.pause().resume();

		// The store follows the pages shown, and keeps the position when an action is done.
		view.goToPage(0, 2);
		for (int i = 0; i < 500 && view.getCurrentPageIndex() != 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		ReaderStateStore.getCurrent().onAction();

		// Leaving the document writes the store into its folder; coming back reads it again.
		view.release();
		assertTrue(new File(folder, ".readerpersistence").exists());
		view.resume();
		assertEquals(0, ReaderStateStore.getCurrent().getSavedArticleIndex());
		assertEquals(2, ReaderStateStore.getCurrent().getSavedPageIndex());
		ReaderStateStore.reset();
		PersistenceStore.flush();
	}
}
