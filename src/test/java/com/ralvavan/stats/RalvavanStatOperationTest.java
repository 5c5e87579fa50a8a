/*
 * Robolectric tests of reading stats sent to a local portal. Before each test, setUp clears two
 * static singletons and starts a portal whose storage is a temporary folder. Each test first
 * initializes ConnectionHelper with a certificate written for that portal's port, then connects.
 * Only after that does it take the StatsController singleton, register an issue and emit events.
 * The results are read back from the portal's list of received stats, and tearDown releases
 * StatsController before stopping the portal.
 */
package com.ralvavan.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.portal.PortalStandIn;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Reading stats of the portal kind go to the portal in an "addStats" request of the open session;
 * one the portal missed is kept and sent again after the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RalvavanStatOperationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PortalStandIn portal;

    @Before
    public void setUp() throws Exception {
        // Sets the static sInstance and _instance fields to null through reflection, so each
        // test's getInstance calls build fresh objects instead of reusing those of an earlier test
        // in the same JVM.
        for (Object[] singleton : new Object[][] { { ConnectionHelper.class, "sInstance" }, { ConnectionErrorFactory.class, "_instance" } }) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        portal = new PortalStandIn(tmp.newFolder("portal"));
        portal.start(0);
    }

    @After
    public void tearDown() {
        // Releases the StatsController singleton before the portal stops, so the next test's
        // getInstance builds a new one.
        StatsController.releaseInstance();
        portal.stop();
    }

    @Test
    public void readIssueEventReachesThePortal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionHelper helper = initialize(app);
        connect(helper);

        StatsController stats = StatsController.getInstance(app);
        // Registration comes before any event and uses the same issue id the events carry.
        stats.register("issue-1", StatsType.RALVAVAN);
        stats.readIssue("issue-1", "First issue");
        // Events reach the portal asynchronously, so the test polls until at least one has
        // arrived.
        await(() -> !portal.getStats().isEmpty());

        Map<?, ?> received = portal.getStats().get(0);
        // In a received stat, "t" holds the event type's string and "i" holds the issue id.
        assertEquals(StatEventType.KIOSKREADISSUE.toString(), received.get("t"));
        assertEquals("issue-1", received.get("i"));
    }

    @Test
    public void linkSelectedBeforeAnyPageReachesThePortalWithItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionHelper helper = initialize(app);
        connect(helper);

        StatsController stats = StatsController.getInstance(app);
        stats.register("issue-1", StatsType.RALVAVAN);
        // The link is selected with no isAtPage call before it; its URL comes back inside the "dt"
        // map.
        stats.selectLink("http://example.com/offer", "offer");
        await(() -> !portal.getStats().isEmpty());

        Map<?, ?> received = portal.getStats().get(0);
        assertEquals(StatEventType.LINK.toString(), received.get("t"));
        assertEquals("http://example.com/offer", ((Map<?, ?>) received.get("dt")).get("link"));
    }

    @Test
    public void subPageShownBeforeAnyPageReachesThePortalWhenAPageOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionHelper helper = initialize(app);
        connect(helper);

        StatsController stats = StatsController.getInstance(app);
        stats.register("issue-1", StatsType.RALVAVAN);
        // The sub-page is recorded before any page and a page follows. The checks below expect the
        // first stat the portal gets to be the SUBLAYOUT one.
        stats.isAtSubPage("slideshow");
        stats.isAtPage("1-1-h", "cover", "Cover");
        await(() -> !portal.getStats().isEmpty());

        Map<?, ?> received = portal.getStats().get(0);
        assertEquals(StatEventType.SUBLAYOUT.toString(), received.get("t"));
    }

    @Test
    public void eventThePortalMissedIsKeptAndSentAfterTheNextOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionHelper helper = initialize(app);
        connect(helper);
        StatsController stats = StatsController.getInstance(app);
        stats.register("issue-1", StatsType.RALVAVAN);

        // The port is saved so the portal can be restarted at the same port the certificate was
        // written for.
        int port = portal.getPort();
        // With the portal stopped, the next event cannot be delivered.
        portal.stop();
        stats.readIssue("issue-1", "First issue");
        // Each poll calls storeStats until statistics.stat exists in the app's files, which shows
        // the undelivered event was written to disk.
        await(() -> {
            stats.storeStats();
            return app.getFileStreamPath("statistics.stat").exists();
        });

        portal.start(port);
        stats.readIssue("issue-2", "Second issue");
        // The portal must end with both events, in this order: the new issue-2 at index 0, then
        // the stored issue-1.
        await(() -> portal.getStats().size() == 2);
        assertEquals("issue-2", portal.getStats().get(0).get("i"));
        assertEquals("issue-1", portal.getStats().get(1).get("i"));
    }

    private ConnectionHelper initialize(Application app) throws Exception {
        ConnectionHelper helper = ConnectionHelper.getInstance(app);
        // Waits for the helper's own startup before initialize is called with the certificate.
        await(helper::isInitialized);
        File certificate = tmp.newFile("certificat.aveapp");
        PortalStandIn.writeCertificate(certificate, portal.getPort());
        AtomicReference<Boolean> initialized = new AtomicReference<Boolean>();
        // The callback's argument is kept only to detect that it ran: null means not yet. Its
        // value is not checked.
        helper.initialize(certificate.getPath(), initialized::set);
        await(() -> initialized.get() != null);
        return helper;
    }

    private static void connect(ConnectionHelper helper) throws Exception {
        AtomicReference<ConnectionError> connected = new AtomicReference<ConnectionError>();
        helper.connect(connected::set);
        await(() -> connected.get() != null);
        // The connect callback must report NoError before any stats are sent.
        assertEquals(ConnectionErrorType.NoError, connected.get().getType());
    }

    /**
     * Polls the condition for up to 10 seconds. Each round idles the main looper so that callbacks
     * posted to it can run, then sleeps 5 ms. The final assertion fails the test if the time ran
     * out.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }
}
