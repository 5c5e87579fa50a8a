/*
 * Runs ReaderFactoryTask on a temporary folder that holds one file, then reads the intent the task
 * leaves in a TaskInfo as its completed intent. The name and content of that file decide which
 * activity the intent opens, or whether there is any intent at all. Each folder comes from the
 * TemporaryFolder rule, so every case starts from a folder holding only its own file.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;
import com.ralvavan.tasks.TaskInfo;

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
 * The reader chosen for a downloaded folder, handed to the notification of the finished download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderFactoryTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every call makes a new folder, so two calls in one test never share files.
	 */
	private File folder(String file, String content) throws Exception {
		File folder = tmp.newFolder();
		FileUtils.writeStringToFile(new File(folder, file), content, StandardCharsets.UTF_8);
		return folder;
	}

	private static Intent readerFor(File folder) throws Exception {
		TaskInfo info = new TaskInfo();
		// The task is run directly through process(null), so its result is ready in info as soon
		// as the call returns. The hash and issue strings are fixed values that the first test
		// expects back as extras.
		new ReaderFactoryTask(RuntimeEnvironment.getApplication(), folder.getAbsolutePath(), "5f2b.zave", "issue-7", info).process(null);
		return info.getIntentCompleted();
	}

	@Test
	public void downloadedMagazineOpensTheReaderWithItsIntegrityInfo() throws Exception {
		File issue = folder("documentInfo.xml", "<documentInfo/>");

		Intent intent = readerFor(issue);
		assertNotNull(intent);
		assertEquals(IReaderFactory.READER_CLASS_NAME, intent.getComponent().getClassName());
		assertEquals(issue.getAbsolutePath(), intent.getStringExtra(IReaderFactory.READER_EXTRA_DOC_PATH));
		assertEquals("5f2b.zave", intent.getStringExtra(IReaderFactory.READER_EXTRA_ANDROID_HASH));
		assertEquals("issue-7", intent.getStringExtra(IReaderFactory.READER_EXTRA_ISSUE_ID));
		// The intent is started from the notification rather than from an activity, and Android
		// needs this flag to start an activity from outside one.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void comicsGoToTheScreenPlayerUnlessTheyNameOtherDevices() throws Exception {
		File screen = folder("comicInfo.xml", "<comic><devices><device type=\"Screen\"/></devices></comic>");
		File anime = folder("comicInfo.xml", "<comic><devices><device type=\"Screen\"/><device type=\"Tablet\"/></devices></comic>");
		File nothing = folder("readme.txt", "no document");

		// With only a Screen device, the screen player is chosen. Adding a Tablet device switches
		// to MainPlayerGL, and a folder with no document file gives no intent at all.
		assertEquals(PlayerScreenActivity.class.getName(), readerFor(screen).getComponent().getClassName());
		assertEquals(MainPlayerGL.class.getName(), readerFor(anime).getComponent().getClassName());
		// Runs the task a second time on the same folder, and checks that the player intent
		// carries a UserID extra.
		assertEquals("user@example.com", readerFor(anime).getStringExtra("UserID"));
		assertNull(readerFor(nothing));
	}
}
