package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The reader chosen for a downloaded folder and started once the zave is on disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderFactoryTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File folder(String file, String content) throws Exception {
		File folder = tmp.newFolder();
		FileUtils.writeStringToFile(new File(folder, file), content, StandardCharsets.UTF_8);
		return folder;
	}

	private static Intent nextStartedActivity() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = null;
		for (int i = 0; i < 200 && intent == null; i++) {
			Thread.sleep(10);
			intent = shadowOf(application).getNextStartedActivity();
		}
		return intent;
	}

	@Test
	public void downloadedMagazineOpensTheReaderWithItsIntegrityInfo() throws Exception {
		File issue = folder("documentInfo.xml", "<documentInfo/>");

		new ReaderFactoryTask(RuntimeEnvironment.getApplication(), issue.getAbsolutePath(), "5f2b.zave", "issue-7", null).process(null);

		Intent intent = nextStartedActivity();
		assertNotNull(intent);
		assertEquals(IReaderFactory.READER_CLASS_NAME, intent.getComponent().getClassName());
		assertEquals(issue.getAbsolutePath(), intent.getStringExtra(IReaderFactory.READER_EXTRA_DOC_PATH));
		assertEquals("5f2b.zave", intent.getStringExtra(IReaderFactory.READER_EXTRA_ANDROID_HASH));
		assertEquals("issue-7", intent.getStringExtra(IReaderFactory.READER_EXTRA_ISSUE_ID));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void comicsGoToTheScreenPlayerUnlessTheyNameOtherDevices() throws Exception {
		ReaderFactory factory = new ReaderFactory(RuntimeEnvironment.getApplication(), "unused");
		File screen = folder("comicInfo.xml", "<comic><devices><device type=\"Screen\"/></devices></comic>");
		File anime = folder("comicInfo.xml", "<comic><devices><device type=\"Screen\"/><device type=\"Tablet\"/></devices></comic>");

		assertEquals(IReaderFactory.Reader.COMICS_SCREEN, factory.getReaderForDocumentPathSynchronous(RuntimeEnvironment.getApplication(), screen.getAbsolutePath()));
		assertEquals(IReaderFactory.Reader.COMICS_ANIME, factory.getReaderForDocumentPathSynchronous(RuntimeEnvironment.getApplication(), anime.getAbsolutePath()));

		new ReaderFactoryTask(RuntimeEnvironment.getApplication(), anime.getAbsolutePath(), "f.zave", "k", null).process(null);
		assertEquals(MainPlayerGL.class.getName(), nextStartedActivity().getComponent().getClassName());
		new ReaderFactoryTask(RuntimeEnvironment.getApplication(), screen.getAbsolutePath(), "f.zave", "k", null).process(null);
		assertEquals(PlayerScreenActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
