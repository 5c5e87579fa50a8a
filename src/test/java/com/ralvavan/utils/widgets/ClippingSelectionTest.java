package com.ralvavan.utils.widgets;

import static com.ralvavan.dp.reader.ReaderActivityTest.find;
import static com.ralvavan.dp.reader.ReaderActivityTest.shownMenuItem;
import static com.ralvavan.dp.reader.ReaderActivityTest.tap;
import static com.ralvavan.dp.reader.ReaderActivityTest.waitForFirstPage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.events.DispatchListenersManager;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Clipping a page of the reader: the clipping tool opened from the menu bar, its selection dragged by the finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h600dp")
public class ClippingSelectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theLeftBorderDraggedPastThePageEdgeStopsThereAndTheRightBorderStays() throws Exception {
		DispatchListenersManager.releaseInstance();
		File folder = tmp.newFolder("issue");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"), "<documentInfo><readers>"
				+ "<reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" startReader=\"1\"/></readers></documentInfo>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "document.xml"), "<document>"
				+ "<infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos>"
				+ "<articles><article id=\"a1\"><layouts><layout id=\"L1\"><page id=\"p1\" index=\"0\" width=\"1024\" height=\"768\"/>"
				+ "</layout></layouts></article></articles></document>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "magazine.xml"), "<gui><topToolbar enable=\"1\"><menuBar>"
				+ "<item type=\"" + MenuBarItemDescription.TYPE_SCREENSHOT + "\"/></menuBar></topToolbar></gui>", StandardCharsets.UTF_8);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_ISSUE_ID, "issue-1");
		ReaderActivity reader = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible().get();

		// a tap on the page shows the menu bar, its "Clip" item opens the clipping tool
		waitForFirstPage(reader);
		View clip = shownMenuItem(reader, MenuBarItemDescription.TYPE_SCREENSHOT);
		tap(clip);
		ClippingToolActivity clipping = Robolectric.buildActivity(ClippingToolActivity.class, shadowOf(reader).getNextStartedActivity()).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		RectSelectionTool tool = find(clipping.getWindow().getDecorView(), RectSelectionTool.class);
		RectF surface = new RectF(tool.getAvailableSurface());
		RectF before = new RectF(tool.getSelection());

		// the finger takes the left border and goes on past the left edge of the page
		drag(tool, before.left, before.centerY(), surface.left - 100, before.centerY());

		assertEquals(surface.left, tool.getSelection().left, 0.5f);
		assertEquals(before.right, tool.getSelection().right, 0.5f);
	}

	/**
	 * A finger put down on the view, moved over time to the second point and lifted there.
	 */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
