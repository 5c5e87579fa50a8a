package com.ralvavan.dp.template.zavereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.infostant.asanext.R;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's start against the portal stand-in: the launcher gets the free issue, downloads it and
 * opens the reader on its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaveReaderActivityTest {

	private static final File SAMPLE = new File("stubs/portal-data/zave-sample.zave");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PortalStandIn portal;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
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
		portal.start(Integer.getInteger("portal.port", PortalStandIn.DEFAULT_PORT));
	}

	/** The issue of an earlier start, stored under the given version. */
	private File downloadedBefore(String version) throws Exception {
		File folder = new File(host.application.getExternalCacheDir(), "zave-sample");
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(SAMPLE))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				FileUtils.copyInputStreamToFile(org.apache.commons.io.input.CloseShieldInputStream.wrap(zip), new File(folder, entry.getName()));
			}
		}
		assertTrue(new File(folder, ".downloaded").createNewFile());
		host.application.getSharedPreferences("ZaveReaderPreferences", Context.MODE_PRIVATE).edit().putString("KeyHash", version).commit();
		return folder;
	}

	private ReaderPrivateActivity awaitReader() throws Exception {
		host.runUntil(() -> host.find(ReaderPrivateActivity.class) != null && host.find(ReaderPrivateActivity.class).getReaderView() != null, 30000);
		return host.find(ReaderPrivateActivity.class);
	}

	/** The dialog whose message starts with the given text (a portal error adds the portal's own words). */
	private AlertDialog awaitDialog(String message) throws Exception {
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(message), 30000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startDownloadsTheIssueAndOpensItsFirstPage() throws Exception {
		startPortal(SAMPLE.getParentFile());
		host.launch();

		ReaderPrivateActivity reader = awaitReader();
		assertEquals(0, reader.getReaderView().getCurrentPageIndex());
		assertEquals(3, reader.getDocument().getArticles().get(0).getLayouts().get(0).getPages().size());
		assertTrue(new File(host.application.getExternalCacheDir(), "zave-sample/.downloaded").exists());
		assertTrue(host.find(ZaveReaderActivity.class).isFinishing());
		// the certificate grants no licence: the demo warning is shown
		awaitDialog(ConnectionErrorFactory.getInstance(host.application).getError(ConnectionErrorType.DemoEnable).getMessage());
	}

	@Test
	public void aNewVersionIsAskedForBeforeTheOldOneIsReplaced() throws Exception {
		File old = downloadedBefore("an-older-version");
		File marker = new File(old, "from-the-old-version");
		assertTrue(marker.createNewFile());
		startPortal(SAMPLE.getParentFile());
		host.launch();

		AlertDialog question = awaitDialog(host.application.getString(R.string.afdptzr_dialog_newversion));
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		awaitReader();
		assertFalse("the old version is deleted", marker.exists());
		String version = host.application.getSharedPreferences("ZaveReaderPreferences", Context.MODE_PRIVATE).getString("KeyHash", "");
		assertFalse(version.isEmpty() || version.equals("an-older-version"));
	}

	@Test
	public void offlineTheLastDownloadedVersionIsOpened() throws Exception {
		downloadedBefore("the-last-version");
		ConnectivityManager connectivity = (ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.launch();

		ReaderPrivateActivity reader = awaitReader();
		assertEquals(0, reader.getReaderView().getCurrentPageIndex());
	}

	@Test
	public void anErrorOfThePortalIsShownAndClosesTheScreen() throws Exception {
		startPortal(tmp.newFolder("no-issue"));
		ZaveReaderActivity launcher = (ZaveReaderActivity) host.launch();

		AlertDialog error = awaitDialog(ConnectionErrorFactory.getInstance(host.application).getError(ConnectionErrorType.IssueNotFoundError).getMessage());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(launcher::isFinishing, 5000);
		assertTrue(host.find(ReaderPrivateActivity.class) == null);
	}
}
