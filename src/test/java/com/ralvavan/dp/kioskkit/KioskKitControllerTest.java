package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.portal.KioskPortalStandIn;
import com.ralvavan.store.inapp.google.BillingService;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The kiosk's jobs through KioskKitController, against the portal stand-in and the billing service
 * of the device (which takes no payment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskKitControllerTest {

    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String CATALOGUE = "{\"titles\":[{\"id\":\"t1\",\"name\":\"Sea News\",\"description\":\"A weekly\","
            + "\"type\":\"magazine\",\"periodicity\":\"weekly\",\"languageCode\":\"en\",\"creationDate\":\"1500000000\","
            + "\"products\":[],\"issues\":["
            + "{\"id\":\"free1\",\"name\":\"Whales\",\"description\":\"Deep sea giants\",\"number\":\"1\",\"sku\":\"\","
            + "\"publicationDate\":1500000000,\"availability\":\"ReadyForSale\",\"tags\":[\"ocean\"]},"
            + "{\"id\":\"paid2\",\"name\":\"Reefs\",\"description\":\"Corals of the sea\",\"number\":\"2\",\"sku\":\"com.infostant.asanext.issue2\","
            + "\"publicationDate\":1600000000,\"availability\":\"ReadyForSale\",\"tags\":[\"coral\"]}]}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KioskPortalStandIn portal;
    private KioskKitController kiosk;
    private Application app;
    private final AtomicBoolean issuesUpdated = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        // singletons holding the context of a former test
        resetStatic(KioskKitController.class, "instance");
        resetStatic(ConnectionHelper.class, "sInstance");
        resetStatic(ConnectionErrorFactory.class, "_instance");
        resetStatic(KioskKitProductController.class, "instance");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        ConnectionGlobals.MARKET_TYPE_ID = "2";
        app = RuntimeEnvironment.getApplication();

        File data = tmp.newFolder("portal");
        Files.write(new File(data, KioskPortalStandIn.CATALOGUE_FILE).toPath(), CATALOGUE.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "free1.zave").toPath(), "free issue".getBytes(StandardCharsets.UTF_8));
        portal = new KioskPortalStandIn(data);
        portal.start(0);

        // the Play billing service of the device
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(app.getPackageManager()).addIntentFilterForService(play, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setComponent(play), play, new IInAppBillingService.Stub());

        kiosk = KioskKitController.getInstance(app);
        AtomicReference<Boolean> initialized = new AtomicReference<Boolean>();
        kiosk.isInitialized(initialized::set);
        await(() -> initialized.get() != null);
        assertTrue(initialized.get());

        // the shipped certificate points at the default port; the test portal has its own
        File certificate = new File(tmp.getRoot(), "certificat.aveapp");
        KioskPortalStandIn.writeCertificate(certificate, portal.getPort());
        AtomicReference<Boolean> pointed = new AtomicReference<Boolean>();
        ConnectionHelper.getInstance(app).initialize(certificate.getPath(), pointed::set);
        await(() -> pointed.get() != null);

        kiosk.addKioskKitControllerListener(new KioskKitControllerListener() {
            public void onLoginCompleted(KioskKitController controller) {
            }

            public void onLoginFailed(KioskKitController controller, ConnectionError error) {
            }

            public void onIssueListUpdated(KioskKitController controller) {
                issuesUpdated.set(true);
            }

            public void onIssueContentUpdated(KioskKitController controller, Issue issue) {
            }

            public void onError(KioskKitController controller, ConnectionError error) {
            }

            public void canRemoveDataForIssue(List<Issue> issues) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        portal.stop();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        // the billing binding is process-wide: let the next test bind its own service
        resetStatic(BillingService.class, "sInAppBillingService");
    }

    /** Titles, then the issues of each title, in kioskkit.db. */
    private void syncCatalogue() {
        AtomicReference<ConnectionError> titles = new AtomicReference<ConnectionError>();
        kiosk.requestAllTitles((titleInfos, error) -> titles.set(error));
        await(() -> titles.get() != null);
        assertEquals(ConnectionErrorType.NoError, titles.get().getType());
        await(issuesUpdated::get);
    }

    @Test
    public void firstSyncStoresTheCatalogueInKioskkitDb() {
        assertTrue(kiosk.getTitles().isEmpty());
        AtomicBoolean titlesUpdated = new AtomicBoolean();
        kiosk.addKioskKitTitlesListener(controller -> titlesUpdated.set(true));
        syncCatalogue();
        await(titlesUpdated::get);

        assertTrue(app.getDatabasePath("kioskkit.db").isFile());
        List<Title> titles = kiosk.getTitles();
        assertEquals(1, titles.size());
        assertEquals("Sea News", titles.get(0).getName());
        List<String> names = new ArrayList<String>();
        for (Issue issue : kiosk.getTitleWithId("t1").getIssues())
            names.add(issue.getName());
        assertTrue(names.contains("Whales"));
        assertTrue(names.contains("Reefs"));
        assertEquals("com.infostant.asanext.issue2", kiosk.getIssue("paid2").getSku());
        assertFalse(kiosk.getIssue("free1").isAcquired());
    }

    @Test
    public void freeIssueGoesToTheAccountAndTheIssuesOfTheTitleSayIt() {
        syncCatalogue();

        AtomicReference<String> added = new AtomicReference<String>();
        kiosk.buyIssue(app, kiosk.getIssue("free1"), purchaseListener(added, new AtomicReference<ConnectionError>()));
        await(() -> added.get() != null);
        assertEquals("free1", added.get());

        AtomicReference<List<Issue>> issues = new AtomicReference<List<Issue>>();
        kiosk.requestIssuesForTitleWithId("t1", (title, result, error) -> issues.set(result), false);
        await(() -> issues.get() != null);
        assertEquals(2, issues.get().size());
        assertTrue(kiosk.getIssue("free1").isAcquired());
        assertFalse(kiosk.getIssue("paid2").isAcquired());
    }

    @Test
    public void searchFindsTheIssuesHoldingEveryWord() {
        syncCatalogue();

        AtomicReference<List<Issue>> found = new AtomicReference<List<Issue>>();
        AtomicReference<String> term = new AtomicReference<String>();
        kiosk.addKioskKitSearchIssuesListener((issues, searchTerm, error) -> {
            term.set(searchTerm);
            found.set(issues);
        });
        kiosk.requestIssuesWithSearchTerm("sea corals");
        await(() -> found.get() != null);
        assertEquals("sea corals", term.get());
        assertEquals(1, found.get().size());
        assertEquals("paid2", found.get().get(0).getId());
        assertEquals("t1", found.get().get(0).getTitle().getId());
    }

    @Test
    public void unpaidPurchaseIsRefusedAndTheIssueStaysLocked() {
        syncCatalogue();

        AtomicReference<String> added = new AtomicReference<String>();
        AtomicReference<ConnectionError> failed = new AtomicReference<ConnectionError>();
        ConnectionError started = kiosk.buyIssue(app, kiosk.getIssue("paid2"), purchaseListener(added, failed));
        assertEquals(ConnectionErrorType.NoError, started.getType());
        await(() -> failed.get() != null);
        assertEquals(ConnectionErrorType.UserCancelNoError, failed.get().getType());
        assertNull(added.get());
        assertFalse(kiosk.getIssue("paid2").isAcquired());
    }

    private static KioskKitPurchaseListener purchaseListener(AtomicReference<String> added, AtomicReference<ConnectionError> failed) {
        return new KioskKitPurchaseListener() {
            public void onPurchaseCompleted(String sku, String itemId) {
            }

            public void onPurchaseFailed(String sku, ConnectionError error, boolean canceled) {
                failed.set(error);
            }

            @Override
            public void onIssueAdded(String issueId) {
                added.set(issueId);
            }
        };
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("no answer", condition.getAsBoolean());
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
