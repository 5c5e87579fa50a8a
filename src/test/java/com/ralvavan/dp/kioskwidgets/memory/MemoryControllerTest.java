package com.ralvavan.dp.kioskwidgets.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.KioskKitControllerTest;
import com.ralvavan.dp.kioskkit.KioskKitDataControllerTest;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Downloaded issues above the memory limit are removed read ones first (oldest reading first),
 * then unread ones that were opened, then those never opened, whichever controller downloaded them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemoryControllerTest {

    /** Issues downloaded through IssuesController, into a folder named by the issue id; the others through IssueController, by a source whose id holds "_". */
    private static final List<String> BY_ISSUE_ID = Arrays.asList("readEarly", "neverOpened");

    private Application app;
    private KioskKitController kiosk;

    @Before
    public void setUp() throws Exception {
        // singletons holding the context of a former test
        resetStatic(KioskKitController.class, "instance");
        resetStatic(ConnectionHelper.class, "sInstance");
        resetStatic(ConnectionErrorFactory.class, "_instance");
        resetStatic(ZaveDownloadManager.class, "_instance");
        resetStatic(MemoryController.class, "_instance");
        KioskConstants.PATH_DIR = null;
        app = RuntimeEnvironment.getApplication();
        kiosk = KioskKitController.getInstance(app);

        List<Issue> issues = new ArrayList<Issue>();
        issues.add(issue("readLate", true, 300000L));
        issues.add(issue("readEarly", true, 100000L));
        issues.add(issue("opened", false, 200000L));
        issues.add(issue("neverOpened", false, null));
        issues.add(issue("notDownloaded", true, 50000L));
        kiosk.saveIssues(issues);
        for (Issue issue : issues)
            if (!issue.getId().equals("notDownloaded"))
                download(issue);
    }

    private static Issue issue(String id, boolean read, Long readDate) {
        Issue issue = new Issue();
        issue.setId(id);
        issue.setName(id);
        issue.setPublicationDate(new Date(0));
        issue.setRead(read);
        issue.setReadDate(readDate == null ? null : new Date(readDate));
        return issue;
    }

    /** The folder of the issue's source, named and filled as the download leaves it, holding 1000 bytes. */
    private void download(Issue issue) throws Exception {
        Source source = new Source();
        source.setIssue(issue);
        source.setId(issue.getId() + "_content");
        source.setType(SourceInfo.SourceType.CONTENT);
        KioskKitDataControllerTest.store(source);
        File folder = folderOf(issue.getId());
        folder.mkdirs();
        new File(folder, "documentInfo.xml").createNewFile();
        new File(folder, ".downloaded").createNewFile();
        Files.write(new File(folder, "page.bin").toPath(), new byte[1000]);
    }

    private static List<String> ids(List<Issue> issues) {
        List<String> ids = new ArrayList<String>();
        for (Issue issue : issues)
            ids.add(issue.getId());
        return ids;
    }

    private File folderOf(String id) {
        return new File(KioskConstants.buildIssueFilePath(app, BY_ISSUE_ID.contains(id) ? id : IssueController.getZaveId(kiosk.getIssue(id), id + "_content")));
    }

    @Test
    public void cleanupAfterADownloadRemovesReadIssuesFirstUntilUnderTheLimit() {
        MemoryController memory = MemoryController.getInstance(app);
        assertEquals(Arrays.asList("readEarly", "readLate", "opened", "neverOpened"), ids(memory.defaultArrayForCleanup()));

        List<Issue> deleted = new ArrayList<Issue>();
        memory.setMemoryControllerListener(new MemoryController.MemoryControllerListener() {
            public List<Issue> eligibleIssuesForCleanup() {
                return new ArrayList<Issue>();
            }

            public boolean canSuppressIssue(Issue issue) {
                return !issue.getId().equals("readLate");
            }

            public boolean askPermissionToRemoveOldIssues() {
                return false;
            }

            public void askRemoveWithOwnDialog() {
            }

            public void onIssuesDeleted(List<Issue> issues) {
                deleted.addAll(issues);
            }
        });

        // 4000 bytes downloaded, 2500 allowed: when a download ends, two issues go, the one the host keeps is skipped
        memory.setMaxMemory(2500);
        ZaveDownloadManager.getInstance(app).getZave(app, folderOf("readLate").getName(), "", null, ZaveDownloadManager.ZaveType.SINGLEPART, null, null, null, null);
        KioskKitControllerTest.await(() -> !deleted.isEmpty());
        assertEquals(Arrays.asList("readEarly", "opened"), ids(deleted));
        assertEquals(2000f, memory.getMemoryDownlodedIssues(), 0f);
        KioskKitControllerTest.await(() -> !folderOf("readEarly").exists() && !folderOf("opened").exists());
        assertTrue(folderOf("readLate").isDirectory() && folderOf("neverOpened").isDirectory());
    }

    @Test
    public void noLimitRemovesNothing() {
        MemoryController memory = MemoryController.getInstance(app);
        assertTrue(memory.getMaxMemory() <= 0);
        memory.checkMemoryAfterDownload();
        assertFalse(memory._issuesAfterDownloadArray.size() > 0);
        assertTrue(folderOf("readEarly").isDirectory());
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
