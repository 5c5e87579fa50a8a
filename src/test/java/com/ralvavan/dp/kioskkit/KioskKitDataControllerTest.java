/*
 * Exercises the merge rules that the issue and source tables of kioskkit.db apply when a row that
 * already exists is saved again. Each test gets a fresh KioskKitDataController in setUp, which
 * tearDown closes. Rows are written through the DAOs and read back by id, so the asserts see what
 * the triggers left in the table. Read state is kept only while a KeepOldReadValuesTrigger comes
 * with the batch. An issue's kind and a source's download data are kept on a plain save that
 * brings none.
 */
package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;

/**
 * The SQL triggers of kioskkit.db keep the values a server refresh must not wipe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskKitDataControllerTest {

    /**
     * Opened on the Robolectric application for each test and closed in tearDown, so no test
     * reuses another's connection.
     */
    private KioskKitDataController data;

    @Before
    public void setUp() {
        data = new KioskKitDataController(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        data.close();
    }

    /**
     * An unsaved issue with only its id and name set; every other field keeps its default, as a
     * copy from the server without local state would.
     */
    private static Issue issue(String id) {
        Issue issue = new Issue();
        issue.setId(id);
        issue.setName("Issue " + id);
        return issue;
    }

    /**
     * Reads the row back instead of trusting the saved object; get(0) throws if no row has this
     * id.
     */
    private Issue stored(String id) {
        return data.getIssueDao().queryEqual(Issue.ID_FIELD_NAME, id).get(0);
    }

    @Test
    public void readStateSurvivesARefreshOnlyWithTheKeepReadTrigger() {
        Issue read = issue("i1");
        read.setRead(true);
        read.setReadDate(new Date(100000L));
        data.getIssueDao().createOrUpdate(Collections.singletonList(read));

        // the server copy knows nothing of the reading
        data.getIssueDao().createOrUpdate(Collections.singletonList(issue("i1")), new KeepOldReadValuesTrigger());
        // The stored true and 100000 ms survive, although the incoming copy carries false and no
        // date.
        assertTrue(stored("i1").isRead());
        assertEquals(100000L, stored("i1").getReadDate().getTime());

        // a later reading date wins over the older one
        Issue later = issue("i1");
        // 200000 ms is later than the stored 100000 ms, so the trigger lets the incoming date
        // replace the old one.
        later.setReadDate(new Date(200000L));
        data.getIssueDao().createOrUpdate(Collections.singletonList(later), new KeepOldReadValuesTrigger());
        assertEquals(200000L, stored("i1").getReadDate().getTime());

        // the trigger lives only for its batch: a plain save overwrites
        data.getIssueDao().createOrUpdate(Collections.singletonList(issue("i1")));
        // Without the trigger, the default false of the new copy is written over the stored true.
        assertFalse(stored("i1").isRead());
    }

    @Test
    public void kindIsKeptWhenAnUpdateBringsNone() {
        Issue kinded = issue("i2");
        kinded.setKind("MAGAZINE");
        // A single-object save with no trigger, so the kind rule is shown to hold on a plain save.
        data.getIssueDao().createOrUpdate(kinded);

        // The incoming copy has no kind, so MAGAZINE stays; a kind that is set, COMICS below, does
        // replace it.
        data.getIssueDao().createOrUpdate(issue("i2"));
        assertEquals("MAGAZINE", stored("i2").getKind());

        Issue other = issue("i2");
        other.setKind("COMICS");
        data.getIssueDao().createOrUpdate(other);
        assertEquals("COMICS", stored("i2").getKind());
    }

    /**
     * Every source gets the id s1, so successive calls describe the same row; the model is passed
     * through the Source copy constructor before it is returned.
     */
    private static Source source(Issue issue, int version, String url, String hash, long fileSize) {
        Source model = new Source();
        model.setIssue(issue);
        model.setId("s1");
        model.setVersion(version);
        model.setUrl(url);
        model.setHash(hash);
        model.setFileSize(fileSize);
        return new Source(model);
    }

    /** Stores the source in kioskkit.db, as a sync of the catalogue does. */
    public static void store(Source source) {
        // Opens and closes its own controller, so a caller needs no open controller of its own.
        KioskKitDataController data = new KioskKitDataController(RuntimeEnvironment.getApplication());
        data.getSourceDao().createOrUpdate(source);
        data.close();
    }

    private Source storedSource() {
        return data.getSourceDao().queryEqual(Source.ID_FIELD_NAME, "s1").get(0);
    }

    @Test
    public void sourceKeepsItsDownloadDataWhenTheSameVersionComesWithoutUrl() {
        Issue issue = issue("i3");
        data.getIssueDao().createOrUpdate(issue);
        // Version 3 with a url, the hash abc and a size of 1234.
        data.getSourceDao().createOrUpdate(source(issue, 3, "http://127.0.0.1/s1.zave", "abc", 1234L));

        // The same version 3 with an empty url and hash and a size of -1: the stored url, hash and
        // size are all kept.
        data.getSourceDao().createOrUpdate(source(issue, 3, "", "", -1L));
        assertEquals("http://127.0.0.1/s1.zave", storedSource().getUrl());
        assertEquals("abc", storedSource().getHash());
        assertEquals(1234L, storedSource().getFileSize());

        // a new version replaces them
        data.getSourceDao().createOrUpdate(source(issue, 4, "", "", -1L));
        // Version 4 differs from the stored 3, so the empty url and the -1 size are written as
        // they come.
        assertEquals("", storedSource().getUrl());
        assertEquals(-1L, storedSource().getFileSize());
    }
}
