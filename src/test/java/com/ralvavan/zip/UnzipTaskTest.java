/*
 * Tests UnzipTask under Robolectric, both as a posted task and through its static unzip of named
 * entries. run posts a task whose two listeners append the outcome to the shared events list, then
 * pumps the main looper until an outcome arrives or ten seconds pass. Each test checks that
 * outcome and the files left behind. After a failure that means an UnzipException, no target
 * folder and the zip kept; after success, the extracted entry, a .nomedia file, nothing outside
 * the target and the zip deleted.
 */
package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.exceptions.UnzipException;
import com.ralvavan.tasks.TasksManager;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Unzip failures and entries pointing outside of the target folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnzipTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Outcome log shared by both listeners: the string "completed" on success, or the reported
	 * exception on failure.
	 */
	private final List<Object> events = new ArrayList<Object>();

	private final SimpleEvent completed = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			events.add("completed");
		}
	};

	private final GenericEvent<Exception> failed = new GenericEvent<Exception>() {
		@Override
		public void performed(Object sender, EventArgs<Exception> arg) {
			events.add(arg.getValue1());
		}
	};

	@Before
	public void setUp() {
		// Registers 100000 total, free and available blocks for the external storage directory, so
		// StatFs queries on it during a test read these counts.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	private void run(File zip, File target) throws InterruptedException {
		UnzipTask task = new UnzipTask(RuntimeEnvironment.getApplication(), zip.getAbsolutePath(), target.getAbsolutePath(), true);
		task.addWeakAllTasksCompleteListener(completed);
		task.addWeakExceptionListener(failed);
		new TasksManager().post(task);
		// Polls for at most 10 s, running what is queued on the main looper on each pass so
		// callbacks posted there are delivered, and stops at the first event without waiting for
		// more.
		long end = System.currentTimeMillis() + 10000;
		while (events.isEmpty()) {
			if (System.currentTimeMillis() > end)
				fail("unzip not finished");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void corruptZipFailsWithAnUnzipError() throws Exception {
		File zip = tmp.newFile("broken.zip");
		FileUtils.writeStringToFile(zip, "not a zip file at all", "UTF-8");
		File target = new File(tmp.getRoot(), "broken");

		run(zip, target);

		assertEquals(1, events.size());
		assertTrue(String.valueOf(events.get(0)), events.get(0) instanceof UnzipException);
		assertEquals("An error occurred while extracting the file.", ((Exception) events.get(0)).getMessage());
		assertFalse(target.exists());
	}

	/** A zip whose entry "page.txt" has damaged compressed data, its header and the directory intact. */
	private File damagedZip() throws Exception {
		File zip = tmp.newFile("damaged.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("page.txt"));
		out.write("page content".getBytes("UTF-8"));
		out.closeEntry();
		out.close();
		// The local header is 30 fixed bytes followed by the name, so with the 8-byte "page.txt"
		// and no extra field the loop sets offsets 38 to 41, the start of the compressed data.
		byte[] bytes = FileUtils.readFileToByteArray(zip);
		for (int i = 30 + "page.txt".length(); i < 34 + "page.txt".length(); i++)
			bytes[i] = (byte) 0xFF;
		FileUtils.writeByteArrayToFile(zip, bytes);
		return zip;
	}

	@Test
	public void failedExtractionKeepsTheZip() throws Exception {
		File zip = damagedZip();
		File target = new File(tmp.getRoot(), "damaged");

		run(zip, target);

		assertTrue(String.valueOf(events.get(0)), events.get(0) instanceof UnzipException);
		assertFalse(target.exists());
		assertTrue("the zip is kept after a failure", zip.exists());
	}

	@Test
	public void entryThatCannotBeCopiedFailsTheExtractionOfNamedEntries() throws Exception {
		File zip = damagedZip();
		File root = tmp.newFolder("named");

		// Any exception would fail the test, so the static form must report the damaged entry by
		// returning false.
		assertFalse(UnzipTask.unzip(zip.getAbsolutePath(), root.getAbsolutePath(), new String[] { "page.txt" }));
	}

	@Test
	public void entriesOutsideTheTargetAreSkipped() throws Exception {
		File zip = tmp.newFile("issue.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// With the target at tmp/issue, this name resolves to tmp/escaped.txt, which the later
		// check expects to be absent.
		out.putNextEntry(new ZipEntry("../escaped.txt"));
		out.write("outside".getBytes("UTF-8"));
		out.closeEntry();
		out.putNextEntry(new ZipEntry("pages/page1.txt"));
		out.write("inside".getBytes("UTF-8"));
		out.closeEntry();
		out.close();
		File target = new File(tmp.getRoot(), "issue");

		run(zip, target);

		// Exactly one completion and no exception: the skipped entry is not reported as a failure.
		assertEquals("[completed]", events.toString());
		assertEquals("inside", FileUtils.readFileToString(new File(target, "pages/page1.txt"), "UTF-8"));
		assertTrue(new File(target, ".nomedia").exists());
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		assertFalse("the zip is deleted after success", zip.exists());
	}
}
