/*
 * Drives the app end to end under Robolectric: each test gets a fresh AppHost, may seed the
 * external cache and preferences with an earlier download, starts a PortalStandIn on a data
 * folder, launches the manifest's launcher activity and then pumps the main looper through
 * runUntil until a reader view or an expected dialog appears. awaitReader and awaitDialog wrap
 * runUntil with a 30-second limit, after which it fails naming the open activities and the latest
 * dialog message. tearDown stops any portal a test started. The cancelled-download tests build a
 * second AppHost in mid-test to model a fresh start of the app over the same cache and
 * preferences.
 */
package com.ralvavan.dp.template.zavereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.infostant.asanext.R;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderActivityTest;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.template.zavereader.activities.ZaveReaderActivity;
import com.ralvavan.portal.PortalStandIn;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's start against the portal stand-in: the launcher gets the free issue, downloads it and
 * opens the reader on its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaveReaderActivityTest {

	/**
	 * Resolved against the working directory of the test run; tests serve its parent folder
	 * through the portal, and downloadedBefore unpacks its zip entries to model an earlier
	 * download.
	 */
	private static final File SAMPLE = new File("stubs/portal-data/zave-sample.zave");

	/**
	 * A new folder per test holds the extra portal data folders (empty, multi-part, long), so no
	 * test writes into the sample's own folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stays null when a test never starts a portal, as in the offline test, which is why tearDown
	 * checks it.
	 */
	private PortalStandIn portal;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// Building the host first resets the app's static singletons and mounts external storage
		// before anything runs, so no state carries over from an earlier test in the same JVM.
		host = new AppHost();
	}

	@After
	public void tearDown() {
		if (portal != null) {
			portal.stop();
		}
	}

	private void startPortal(File data) throws Exception {
		portal = new PortalStandIn(data);
		// The port can be set with -Dportal.port; otherwise PortalStandIn.DEFAULT_PORT is used.
		portal.start(Integer.getInteger("portal.port", PortalStandIn.DEFAULT_PORT));
	}

	/** The issue of an earlier start, stored under the given version. */
	private File downloadedBefore(String version) throws Exception {
		// The folder name is the sample file's base name, the same folder the first test finds
		// marked as downloaded after a real download.
		File folder = new File(host.application.getExternalCacheDir(), "zave-sample");
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(SAMPLE))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				// CloseShieldInputStream keeps copyInputStreamToFile from closing the zip stream
				// after the first entry, so the loop can move on; each copy reads only to the end
				// of the current entry.
				FileUtils.copyInputStreamToFile(org.apache.commons.io.input.CloseShieldInputStream.wrap(zip), new File(folder, entry.getName()));
			}
		}
		// The .downloaded marker flags the folder as complete; the multi-part test deletes it to
		// model a partial download, and createNewFile returning false would mean the zip already
		// held such a file.
		assertTrue(new File(folder, ".downloaded").createNewFile());
		// The tests read KeyHash as the stored version: after a replacement they expect it to be
		// neither empty nor the seeded value.
		host.application.getSharedPreferences("ZaveReaderPreferences", Context.MODE_PRIVATE).edit().putString("KeyHash", version).commit();
		return folder;
	}

	private ReaderView awaitReader() throws Exception {
		// The view is fetched again once the condition holds, since the lambda's result is not
		// kept.
		host.runUntil(() -> host.view(ReaderPrivateActivity.class, ReaderView.class) != null, 30000);
		return host.view(ReaderPrivateActivity.class, ReaderView.class);
	}

	/** The dialog whose message starts with the given text (a portal error adds the portal's own words). */
	private AlertDialog awaitDialog(String message) throws Exception {
		// Only the most recent dialog is checked on each pass, so a later unrelated dialog hides
		// an earlier match until the timeout.
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(message), 30000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startDownloadsTheIssueAndOpensItsFirstPage() throws Exception {
		// Serving the sample's parent folder puts zave-sample.zave on offer as the issue.
		startPortal(SAMPLE.getParentFile());
		host.launch();

		ReaderView reader = awaitReader();
		assertEquals(0, reader.getCurrentPageIndex());
		// The sample's first article has a first layout of three pages.
		assertEquals(3, reader.getAVEDocument().getArticles().get(0).getLayouts().get(0).getPages().size());
		assertTrue(new File(host.application.getExternalCacheDir(), "zave-sample/.downloaded").exists());
		// The launcher finishes itself once the reader has opened.
		assertTrue(host.find(ZaveReaderActivity.class).isFinishing());
		// the certificate grants no licence: the demo warning is shown
		awaitDialog(ConnectionErrorFactory.getInstance(host.application).getError(ConnectionErrorType.DemoEnable).getMessage());
	}

	@Test
	public void aNewVersionIsAskedForBeforeTheOldOneIsReplaced() throws Exception {
		// A version string the portal will not report, so the portal's issue counts as newer.
		File old = downloadedBefore("an-older-version");
		File marker = new File(old, "from-the-old-version");
		// A file the sample does not contain; if it survives, the old folder was kept instead of
		// replaced.
		assertTrue(marker.createNewFile());
		startPortal(SAMPLE.getParentFile());
		host.launch();

		AlertDialog question = awaitDialog(host.application.getString(R.string.afdptzr_dialog_newversion));
		// Accepting the question is what lets the new download go ahead.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		awaitReader();
		assertFalse("the old version is deleted", marker.exists());
		String version = host.application.getSharedPreferences("ZaveReaderPreferences", Context.MODE_PRIVATE).getString("KeyHash", "");
		// The stored version must have moved on to the portal's.
		assertFalse(version.isEmpty() || version.equals("an-older-version"));
	}

	@Test
	public void aNewVersionReplacesAnOldOneWhosePartsAreNotAllDownloaded() throws Exception {
		// the old version's first part, which lists a second part not downloaded yet
		File old = downloadedBefore("an-older-version");
		// Without the marker the old version counts as not fully downloaded.
		assertTrue(new File(old, ".downloaded").delete());
		FileUtils.writeStringToFile(new File(old, "documentInfo.xml"), "<documentInfo><readers><reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" startReader=\"1\"/></readers>"
				+ "<resources><resource id=\"2\" path=\"2.zave\"/></resources></documentInfo>", StandardCharsets.UTF_8);
		File marker = new File(old, "from-the-old-version");
		assertTrue(marker.createNewFile());
		// the portal's new version, in two parts
		File parts = new File(tmp.newFolder("multi"), "zave-sample");
		// Part 1 is the sample plus an erratum.txt entry, so finding erratum.txt in the issue
		// folder proves the new part 1 was unpacked there; part 2 is the plain sample.
		FileUtils.copyFile(SAMPLE, new File(parts, "1.zave"));
		// The zip file system writes its changes back into the archive when try-with-resources
		// closes it.
		try (FileSystem zip = FileSystems.newFileSystem(new File(parts, "1.zave").toPath())) {
			Files.write(zip.getPath("erratum.txt"), "page 2 corrected".getBytes(StandardCharsets.UTF_8));
		}
		FileUtils.copyFile(SAMPLE, new File(parts, "2.zave"));
		// The portal serves the folder above zave-sample, so the issue keeps the sample's name.
		startPortal(parts.getParentFile());
		host.launch();

		assertEquals(0, awaitReader().getCurrentPageIndex());
		assertTrue("the new version's first part is opened", new File(old, "erratum.txt").exists());
		assertFalse("the old version is deleted", marker.exists());
	}

	@Test
	public void offlineTheLastDownloadedVersionIsOpened() throws Exception {
		downloadedBefore("the-last-version");
		ConnectivityManager connectivity = (ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself offline; no portal is started, so the
		// reader can only come from the seeded folder.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.launch();

		assertEquals(0, awaitReader().getCurrentPageIndex());
	}

	@Test
	public void anErrorOfThePortalIsShownAndClosesTheScreen() throws Exception {
		// An empty data folder leaves the portal with no issue to hand out.
		startPortal(tmp.newFolder("no-issue"));
		ZaveReaderActivity launcher = (ZaveReaderActivity) host.launch();

		AlertDialog error = awaitDialog(ConnectionErrorFactory.getInstance(host.application).getError(ConnectionErrorType.IssueNotFoundError).getMessage());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Five seconds suffice here since no download is running.
		host.runUntil(launcher::isFinishing, 5000);
		assertTrue(host.find(ReaderPrivateActivity.class) == null);
	}

	/**
	 * The portal's issue, the version of the zip given, in a file long enough to download that the
	 * user can cancel it: a gigabyte of empty bytes before the zip.
	 */
	private File longIssue(File zip) throws Exception {
		// Seeking to 1 << 30 (1,073,741,824) before writing leaves a gap that RandomAccessFile
		// fills with zero bytes when the file grows, so the zip ends up a gigabyte into the file;
		// the file keeps the sample's name so the same issue is on offer.
		File data = tmp.newFolder("long");
		try (RandomAccessFile zave = new RandomAccessFile(new File(data, SAMPLE.getName()), "rw")) {
			zave.seek(1L << 30);
			zave.write(FileUtils.readFileToByteArray(zip));
		}
		return data;
	}

	/** A start whose download the user cancels: a finger tap on Cancel, then Yes. */
	private void startAndCancelTheDownload() throws Exception {
		ZaveReaderActivity launcher = (ZaveReaderActivity) host.launch();
		View screen = launcher.getWindow().getDecorView();
		// The first Button in the launcher's view tree is taken as Cancel.
		Button cancel = ReaderActivityTest.find(screen, Button.class);
		// Waits until layout has given the button a size, since the touch is aimed at its centre.
		host.runUntil(() -> cancel.isShown() && cancel.getWidth() > 0, 30000);
		int[] at = new int[2];
		cancel.getLocationInWindow(at);
		long time = SystemClock.uptimeMillis();
		// Real down and up events through the decor view, at the button's centre in window
		// coordinates, so the click goes through the views' touch handling rather than
		// performClick.
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + cancel.getWidth() / 2f, at[1] + cancel.getHeight() / 2f, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + cancel.getWidth() / 2f, at[1] + cancel.getHeight() / 2f, 0));
		// The positive button of the cancel question is the Yes that confirms the cancel.
		awaitDialog(host.application.getString(R.string.afdptzr_dialog_title_cancel)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(launcher::isFinishing, 30000);
		assertTrue(host.find(ReaderPrivateActivity.class) == null);
	}

	@Test
	public void afterACancelledDownloadTheNewVersionIsFetchedAndOpened() throws Exception {
		File data = longIssue(SAMPLE);
		startPortal(data);
		startAndCancelTheDownload();

		// the portal's next version of the issue, and a new start
		File next = new File(data, SAMPLE.getName());
		// Overwriting the long file with the sample plus an erratum gives the portal a different
		// file under the same issue name.
		FileUtils.copyFile(SAMPLE, next);
		try (FileSystem zip = FileSystems.newFileSystem(next.toPath())) {
			Files.write(zip.getPath("erratum.txt"), "page 2 corrected".getBytes(StandardCharsets.UTF_8));
		}
		// A new host clears the singletons left by the cancelled start, modelling the next launch
		// of the app.
		host = new AppHost();
		host.launch();
		assertEquals(0, awaitReader().getCurrentPageIndex());
	}

	@Test
	public void afterACancelledDownloadTheSameVersionIsFetchedAgainAndOpened() throws Exception {
		File data = longIssue(SAMPLE);
		startPortal(data);
		startAndCancelTheDownload();

		// the same version, in a file without the empty bytes
		FileUtils.copyFile(SAMPLE, new File(data, SAMPLE.getName()));
		// The partial download left by the cancel must not stop the same version being fetched
		// again.
		host = new AppHost();
		host.launch();
		assertEquals(0, awaitReader().getCurrentPageIndex());
	}

	/**
	 * The reader checks the hash of the downloaded folder before it shows the page. (Native graphics
	 * would take a sandbox of their own, loading dpconnect a second time in the suite's JVM.)
	 */
	@Test
	public void theNotificationOfTheFinishedDownloadOpensTheIssueOnItsFirstPage() throws Exception {
		startPortal(SAMPLE.getParentFile());
		host.launch();
		awaitReader();
		NotificationManager notifications = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
		String done = host.application.getString(R.string.afdptzr_notif_success_txt);
		host.runUntil(() -> notification(notifications, done) != null, 30000);
		// Sending the PendingIntent queues an activity start, which the next runUntil pass picks
		// up and builds.
		notification(notifications, done).contentIntent.send();

		// Matches only an activity of exactly ReaderActivity's class, distinct from the
		// ReaderPrivateActivity opened at launch, and waits for its ReaderView.
		host.runUntil(() -> opened(ReaderActivity.class) != null && ReaderActivityTest.find(opened(ReaderActivity.class).getWindow().getDecorView(), ReaderView.class) != null, 30000);
		assertEquals(0, ReaderActivityTest.find(opened(ReaderActivity.class).getWindow().getDecorView(), ReaderView.class).getCurrentPageIndex());
	}

	/**
	 * Compares the EXTRA_TEXT of each posted notification; String.valueOf turns a missing text
	 * into "null", which fails to match a real label.
	 */
	private static Notification notification(NotificationManager notifications, String text) {
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return notification;
			}
		}
		return null;
	}

	/** The activity of exactly this class that the app opened. */
	private Activity opened(Class<? extends Activity> type) {
		// Exact class match, unlike AppHost.find, whose isInstance check also accepts subclasses.
		for (Activity activity : host.activities) {
			if (activity.getClass() == type) {
				return activity;
			}
		}
		return null;
	}
}
