package com.ralvavan.dp.reader;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h600dp")
public class TmpDebugTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	@Test
	public void debug() throws Exception {
		File folder = tmp.newFolder("issue");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"), "<documentInfo><document><title>Sample</title></document><readers><reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" startReader=\"1\"/></readers></documentInfo>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "document.xml"), "<document><infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos><articles><article id=\"a1\" title=\"First\"><layouts><layout id=\"L1\"><page id=\"p1\" index=\"0\" width=\"1024\" height=\"768\"><frame id=\"go\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" color=\"#FF0000FF\"/></page><page id=\"p2\" index=\"1\" width=\"1024\" height=\"768\"/></layout></layouts></article></articles></document>", StandardCharsets.UTF_8);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_ISSUE_ID, "issue-1");
		intent.putExtra(IReaderFactory.READER_EXTRA_ANDROID_HASH, "0123");
		ReaderActivity a = Robolectric.buildActivity(ReaderActivity.class, intent).setup().visible().get();
		for (int i = 0; i < 100; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }
		System.out.println("DBG dialog=" + ShadowDialog.getLatestDialog() + " view=" + a.getReaderView() + " finishing=" + a.isFinishing());
		Intent intent2 = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent2.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		ReaderActivity b = Robolectric.buildActivity(ReaderPrivateActivity.class, intent2).setup().visible().get();
		for (int i = 0; i < 100; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }
		ReaderView v = b.getReaderView();
		LayoutContainer c = v.getCurrentLayoutContainer();
		System.out.println("DBG rv=" + v.getWidth() + "x" + v.getHeight() + " c=" + c.getWidth() + "x" + c.getHeight() + " bounds=" + c.getBounds() + " fit=" + c.getScreenFitScale() + " scale=" + c.getScale() + " loaded=" + c.loaded + " els=" + c.getLayoutElements().size());
		android.view.View x = c;
		while (x != null) { System.out.println("DBG chain " + x.getClass().getSimpleName() + " " + x.getWidth() + "x" + x.getHeight() + " left=" + x.getLeft() + " vis=" + x.getVisibility() + " lr=" + x.isLayoutRequested()); x = x.getParent() instanceof android.view.View ? (android.view.View) x.getParent() : null; }
		System.out.println("DBG el=" + c.getLayoutElements().get(0).getWidth() + "x" + c.getLayoutElements().get(0).getHeight() + " " + c.getLayoutElements().get(0).getClass());
	}
}
