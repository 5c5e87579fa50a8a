/*
 * Runs ConnectionHelper under Robolectric against a PortalStandIn that serves a temporary folder
 * of issue files. setUp clears the helper's and the error factory's static instances and the
 * licence list, then starts the portal. initialize() waits for the helper's own start-up, then
 * re-initializes it with a certificate written for the portal's port; connectDevice() also opens
 * the device session. Every answer arrives through a callback, so await() polls an AtomicReference
 * while idling the main looper and sleeping. The demo-mode tests instead keep the shipped
 * certificate and advance the looper's clock.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.portal.PortalStandIn;
import com.ralvavan.utils.zave.ZavePart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The connection helper against the portal stand-in: the envelope of the dpconnect library, the
 * start path of the application (hello, free issue, source), the statuses of the portal and the
 * licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionHelperPortalTest {

    private static final String FREE_SKU = "com.ralvavan.appfactory.googleplay.singledoc";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PortalStandIn portal;
    private ConnectionHelper helper;
    private File data;

    @Before
    public void setUp() throws Exception {
        // the helper and its error factory are singletons holding the context of a former test
        resetStatic(ConnectionHelper.class, "sInstance");
        resetStatic(ConnectionErrorFactory.class, "_instance");
        // APPLICATION_LICENCE_TYPE is static; it is cleared here and in tearDown so one test's
        // entry cannot reach another.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();

        data = tmp.newFolder("portal");
        // single is served as one plain file and multi as a folder of three parts; each part holds
        // "part i", 6 bytes in UTF-8, the size the source test expects.
        Files.write(new File(data, "single.zave").toPath(), "single issue".getBytes(StandardCharsets.UTF_8));
        File multi = new File(data, "multi");
        multi.mkdir();
        for (int i = 1; i <= 3; i++)
            Files.write(new File(multi, "part" + i + ".zave").toPath(), ("part " + i).getBytes(StandardCharsets.UTF_8));
        portal = new PortalStandIn(data);
        // Started with 0; the port actually used is read back with getPort() when the certificate
        // is written.
        portal.start(0);
    }

    @After
    public void tearDown() {
        portal.stop();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
    }

    @Test
    public void helloAddsTheFreeIssueAndGetsItsSources() throws Exception {
        connectDevice();
        assertTrue(helper.hasSessionOpen());
        assertEquals(Boolean.FALSE, helper.isTester());

        AtomicReference<ConnectionError> added = new AtomicReference<ConnectionError>();
        // The free issue is added before its source is asked for; its id, multi, is the folder
        // name on the portal.
        helper.addFreeIssueToCurrentAccount("multi", (issueId, error, requestId) -> added.set(error));
        assertEquals(ConnectionErrorType.NoError, await(added).getType());

        AtomicReference<Object[]> source = new AtomicReference<Object[]>();
        helper.getSourceForIssue("multi", ConnectionHelper.ISSUE_KIND_MULTIPART, null,
                (issueId, sourceUrl, keyHash, kind, error, parts) -> source.set(new Object[] { issueId, sourceUrl, keyHash, kind, error, parts }));
        Object[] result = await(source);
        assertEquals(ConnectionErrorType.NoError, ((ConnectionError) result[4]).getType());
        assertEquals("multi", result[0]);
        // For a multipart issue the source URL is that of its first part, under /zave/ on the
        // portal's base URL.
        assertEquals(portal.getBaseUrl() + "/zave/multi/part1.zave", result[1]);
        assertEquals(ConnectionHelper.ISSUE_KIND_MULTIPART, result[3]);
        @SuppressWarnings("unchecked")
        List<ZavePart> parts = (List<ZavePart>) result[5];
        assertEquals(3, parts.size());
        assertEquals(portal.getBaseUrl() + "/zave/multi/part1.zave", parts.get(0).getZavePartSrc());
        assertEquals(portal.getBaseUrl() + "/zave/multi/part3.zave", parts.get(2).getZavePartSrc());
        // "part 3" is six bytes, so the size matches the served file.
        assertEquals(6, parts.get(2).getZavePartSize());
    }

    @Test
    public void portalStatusesMapToConnectionErrors() throws Exception {
        initialize();

        // a session request without a session opens one first
        AtomicReference<Object[]> missing = new AtomicReference<Object[]>();
        helper.getSourceForIssue("nothing", null, null, (issueId, sourceUrl, keyHash, kind, error, parts) -> missing.set(new Object[] { error, keyHash }));
        ConnectionError notFound = (ConnectionError) await(missing)[0];
        assertEquals(ConnectionErrorType.IssueNotFoundError, notFound.getType());
        // the localized message, with the portal's own
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dp_connection_error_issue_not_found) + "\nno issue nothing", notFound.getMessage());
        // On failure the key hash is delivered as an empty string, not null.
        assertEquals("", missing.get()[1]);

        AtomicReference<ConnectionError> notAcquired = new AtomicReference<ConnectionError>();
        // single exists on the portal but was never added to the account, unlike multi in the
        // first test.
        helper.getSourceForIssue("single", null, null, (issueId, sourceUrl, keyHash, kind, error, parts) -> notAcquired.set(error));
        assertEquals(ConnectionErrorType.IssueNotAcquiredError, await(notAcquired).getType());

        AtomicReference<ConnectionError> paid = new AtomicReference<ConnectionError>();
        // A paid add with a receipt for which the portal knows no product, which maps to
        // AddIssueNoProductFoundError.
        helper.addIssueToCurrentAccount("single", "receipt", "signature", "3", false, (issueId, error, requestId) -> paid.set(error));
        assertEquals(ConnectionErrorType.AddIssueNoProductFoundError, await(paid).getType());
    }

    @Test
    public void loginWithTheDeviceSessionOpenReachesThePortal() throws Exception {
        connectDevice();

        // the portal holds no user accounts, so it answers the login with a bad login
        AtomicReference<ConnectionError> login = new AtomicReference<ConnectionError>();
        helper.connectWithUser("reader@example.com", "secret", login::set);
        assertEquals(ConnectionErrorType.BadLoginError, await(login).getType());
    }

    @Test
    public void reconnectAnswersWhenThePortalIsGone() throws Exception {
        connectDevice();

        portal.stop();
        AtomicReference<ConnectionError> again = new AtomicReference<ConnectionError>();
        helper.connect(again::set);
        // No particular error type is required, only that the callback arrives within await's 10
        // seconds and is not NoError.
        assertTrue(await(again).getType() != ConnectionErrorType.NoError);
    }

    @Test
    public void certificateWithoutLicenceStartsTheDemoMode() throws Exception {
        // Added before getInstance so that the licence is asked for during the helper's first
        // initialization.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add(FREE_SKU);
        AtomicInteger demos = new AtomicInteger();
        // the shipped certificate grants no licence
        helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.setDemoListener(demos::incrementAndGet);
        // No initialize() here, so the helper keeps the certificate it starts with.
        awaitInitialized();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, demos.get());

        // and it keeps coming back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The five simulated minutes run any delayed demo callbacks at once, and at least one more
        // must have fired.
        assertTrue(demos.get() >= 2);
    }

    @Test
    public void noDemoModeWhenTheAppAsksNoLicence() throws Exception {
        AtomicInteger demos = new AtomicInteger();
        helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.setDemoListener(demos::incrementAndGet);
        initialize();
        // Ten simulated minutes, twice the span that brought the demo back above, must pass
        // without a demo callback when no licence type is listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0, demos.get());
    }

    private void awaitInitialized() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The loop idles the main looper and sleeps in turn, so work posted to the looper and work
        // on other threads both advance; after 10 seconds the assertion fails the test.
        while (!helper.isInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(helper.isInitialized());
    }

    /** Initializes the helper and opens the device's session on the portal. */
    private void connectDevice() throws Exception {
        initialize();
        AtomicReference<ConnectionError> connected = new AtomicReference<ConnectionError>();
        helper.connect(connected::set);
        assertEquals(ConnectionErrorType.NoError, await(connected).getType());
    }

    /** The shipped certificate points at the default port; the test portal has its own. */
    private void initialize() throws Exception {
        // getInstance starts initializing with the shipped certificate; awaitInitialized lets that
        // finish before the second initialize below replaces it with one pointing at the portal's
        // port.
        helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
        awaitInitialized();

        File certificate = new File(tmp.getRoot(), "certificat.aveapp");
        PortalStandIn.writeCertificate(certificate, portal.getPort());
        AtomicReference<Boolean> initialized = new AtomicReference<Boolean>();
        // The callback receives whether initialization succeeded, and only TRUE passes.
        helper.initialize(certificate.getPath(), initialized::set);
        assertEquals(Boolean.TRUE, await(initialized));
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // A callback that delivers null cannot be told apart from no answer, and fails with "no
        // answer" after 10 seconds.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails setUp
        // instead of leaving an earlier test's instance in place.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target object passed is null because the field is static.
        field.set(null, null);
    }
}
