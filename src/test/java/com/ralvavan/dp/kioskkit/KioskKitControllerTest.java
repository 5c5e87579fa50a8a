/*
 * Runs KioskKitController end to end under Robolectric against a portal server fed from a
 * temporary folder and a billing service bound by the test. setUp clears the controller,
 * connection and error singletons, writes the catalogue JSON and two issue files, starts the
 * portal, registers the billing service, waits for the controller to initialize and points
 * ConnectionHelper at the portal through a written certificate. Each test then syncs or queries
 * the catalogue and checks listener callbacks, the rows of kioskkit.db or the views built on the
 * controller; await idles the main looper until a condition holds or 15 seconds pass. tearDown
 * stops the portal and drops the process-wide billing binding.
 */
package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.account.AccountController;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.PushReceiverCreator;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.dp.kioskwidgets.view.issuepager.IssueCellView;
import com.ralvavan.dp.kioskwidgets.view.issuepager.IssuePagerView;
import com.ralvavan.portal.KioskPortalStandIn;
import com.ralvavan.store.inapp.google.BillingService;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The kiosk's jobs through KioskKitController, against the portal stand-in and the billing service
 * of the device (which takes no payment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskKitControllerTest {

    /**
     * The action the app binds its billing service with; setUp maps an intent with this action to
     * the test's billing binder.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * What the portal serves: one title holding a free issue (empty sku) and a paid one (with a
     * store sku), one voucher code for each issue, and two featured items for the same key in
     * different locales, only the first with images. Some tests rewrite this file to add titles or
     * issues.
     */
    private static final String CATALOGUE = "{\"titles\":[{\"id\":\"t1\",\"name\":\"Sea News\",\"description\":\"A weekly\","
            + "\"type\":\"magazine\",\"periodicity\":\"weekly\",\"languageCode\":\"en\",\"creationDate\":\"1500000000\","
            + "\"products\":[],\"issues\":["
            + "{\"id\":\"free1\",\"name\":\"Whales\",\"description\":\"Deep sea giants\",\"number\":\"1\",\"sku\":\"\",\"sources\":[{\"id\":\"free1-content\",\"type\":\"CONTENT\"}],"
            + "\"publicationDate\":1500000000,\"availability\":\"ReadyForSale\",\"tags\":[\"ocean\"]},"
            + "{\"id\":\"paid2\",\"name\":\"Reefs\",\"description\":\"Corals of the sea\",\"number\":\"2\",\"sku\":\"com.infostant.asanext.issue2\",\"sources\":[{\"id\":\"paid2-content\",\"type\":\"CONTENT\"}],"
            + "\"publicationDate\":1600000000,\"availability\":\"ReadyForSale\",\"tags\":[\"coral\"]}]}],"
            + "\"vouchers\":[{\"code\":\"WHALE-GIFT\",\"issueId\":\"free1\"},{\"code\":\"REEF-GIFT\",\"issueId\":\"paid2\"}],"
            + "\"featuredItems\":[{\"key\":\"phone\",\"locale\":\"en\",\"id\":\"f1\",\"itemId\":\"free1\",\"enable\":true,\"index\":0,"
            + "\"link\":{\"type\":\"issue\",\"src\":\"free1\"},\"images\":[{\"type\":\"phone-HD\",\"src\":\"http://127.0.0.1/whales.png\"}]},"
            + "{\"key\":\"phone\",\"locale\":\"fr\",\"id\":\"f2\",\"itemId\":\"paid2\",\"enable\":true,\"index\":1,\"link\":{\"type\":\"issue\",\"src\":\"paid2\"}}]}";
    /**
     * The login the account tests create, link and connect again with.
     */
    private static final String EMAIL = "reader@sea.example";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KioskPortalStandIn portal;
    private KioskKitController kiosk;
    private Application app;
    /**
     * Set by onIssueListUpdated; syncCatalogue waits on it after the titles arrive.
     */
    private final AtomicBoolean issuesUpdated = new AtomicBoolean();
    /**
     * The binder handed back when the app binds the billing service; purchases added to it with
     * addPurchase are what a restore finds.
     */
    private final IInAppBillingService.Stub billing = new IInAppBillingService.Stub();
    /**
     * Set by onLoginCompleted; the reconnect step clears it before calling connect so it waits for
     * that login only.
     */
    private final AtomicBoolean loggedIn = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        // singletons holding the context of a former test
        resetStatic(KioskKitController.class, "instance");
        // Each singleton may hold the context of an earlier test, so it is cleared and rebuilt on
        // this test's application.
        resetStatic(ConnectionHelper.class, "sInstance");
        resetStatic(ConnectionErrorFactory.class, "_instance");
        resetStatic(KioskKitProductController.class, "instance");
        // Static connection globals carry over between tests and are reset to the values these
        // tests expect.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        ConnectionGlobals.MARKET_TYPE_ID = "2";
        app = RuntimeEnvironment.getApplication();

        File data = tmp.newFolder("portal");
        Files.write(new File(data, KioskPortalStandIn.CATALOGUE_FILE).toPath(), CATALOGUE.getBytes(StandardCharsets.UTF_8));
        // The free issue's file is a zip with a single documentInfo.xml entry.
        try (ZipOutputStream zave = new ZipOutputStream(new FileOutputStream(new File(data, "free1.zave")))) {
            zave.putNextEntry(new ZipEntry("documentInfo.xml"));
            zave.write("<document id=\"free1\"/>".getBytes(StandardCharsets.UTF_8));
            zave.closeEntry();
        }
        // The paid issue's file holds plain bytes, not a zip.
        Files.write(new File(data, "paid2.zave").toPath(), "paid issue".getBytes(StandardCharsets.UTF_8));
        portal = new KioskPortalStandIn(data);
        // The port the portal listens on is read back with getPort when the certificate is
        // written.
        portal.start(0);

        // the Play billing service of the device
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // The billing service component gets declared, given an intent filter for the bind action,
        // and bound to the test's binder, so bindService with that intent reaches it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(app.getPackageManager()).addIntentFilterForService(play, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setComponent(play), play, billing);

        kiosk = KioskKitController.getInstance(app);
        AtomicReference<Boolean> initialized = new AtomicReference<Boolean>();
        // The callback gets a Boolean, so null means no answer yet and the assertion then needs
        // true.
        kiosk.isInitialized(initialized::set);
        await(() -> initialized.get() != null);
        assertTrue(initialized.get());

        // the shipped certificate points at the default port; the test portal has its own
        File certificate = new File(tmp.getRoot(), "certificat.aveapp");
        // The certificate carries the portal's own port.
        KioskPortalStandIn.writeCertificate(certificate, portal.getPort());
        AtomicReference<Boolean> pointed = new AtomicReference<Boolean>();
        // Only the arrival of the callback is awaited; its value is not checked.
        ConnectionHelper.getInstance(app).initialize(certificate.getPath(), pointed::set);
        await(() -> pointed.get() != null);

        // Records login completion and issue list updates; the other callbacks are left empty.
        kiosk.addKioskKitControllerListener(new KioskKitControllerListener() {
            public void onLoginCompleted(KioskKitController controller) {
                loggedIn.set(true);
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
        // The portal is stopped and the licence types cleared so the next test starts with
        // neither.
        portal.stop();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        // the billing binding is process-wide: let the next test bind its own service
        resetStatic(BillingService.class, "sInAppBillingService");
    }

    /** Titles, then the issues of each title, in kioskkit.db. */
    private void syncCatalogue() {
        AtomicReference<ConnectionError> titles = new AtomicReference<ConnectionError>();
        // The callback's error, of type NoError on success, is what the test waits on.
        kiosk.requestAllTitles((titleInfos, error) -> titles.set(error));
        await(() -> titles.get() != null);
        assertEquals(ConnectionErrorType.NoError, titles.get().getType());
        // The issues of each title come after the titles, announced through onIssueListUpdated.
        await(issuesUpdated::get);
    }

    @Test
    public void firstSyncStoresTheCatalogueInKioskkitDb() {
        // A fresh database holds no title before the first sync.
        assertTrue(kiosk.getTitles().isEmpty());
        AtomicBoolean titlesUpdated = new AtomicBoolean();
        kiosk.addKioskKitTitlesListener(controller -> titlesUpdated.set(true));
        syncCatalogue();
        await(titlesUpdated::get);

        // The catalogue is written to the app's kioskkit.db file.
        assertTrue(app.getDatabasePath("kioskkit.db").isFile());
        List<Title> titles = kiosk.getTitles();
        assertEquals(1, titles.size());
        assertEquals("Sea News", titles.get(0).getName());
        List<String> names = new ArrayList<String>();
        for (Issue issue : kiosk.getTitleWithId("t1").getIssues())
            names.add(issue.getName());
        assertTrue(names.contains("Whales"));
        assertTrue(names.contains("Reefs"));
        // The paid issue keeps the sku sent by the portal.
        assertEquals("com.infostant.asanext.issue2", kiosk.getIssue("paid2").getSku());
        // Being free does not make an issue acquired; it becomes acquired only once bought.
        assertFalse(kiosk.getIssue("free1").isAcquired());
    }

    @Test
    public void syncedTitleKeepsTheTypeThePortalSends() {
        syncCatalogue();
        // The title's type is stored as the portal sent it.
        assertEquals("magazine", kiosk.getTitleWithId("t1").getType());
    }

    @Test
    public void titlesSortedByNameDescendingGoFromZToA() throws Exception {
        // A title named Atlas, with no issues, is put before the existing one in the served
        // catalogue.
        Files.write(new File(tmp.getRoot(), "portal/" + KioskPortalStandIn.CATALOGUE_FILE).toPath(), CATALOGUE.replace("{\"titles\":[",
                "{\"titles\":[{\"id\":\"t0\",\"name\":\"Atlas\",\"creationDate\":\"1500000000\",\"products\":[],\"issues\":[]},").getBytes(StandardCharsets.UTF_8));
        syncCatalogue();
        // With false the titles come in descending name order, so Sea News precedes Atlas.
        List<Title> titles = kiosk.getTitlesSortedByName(false);
        assertEquals(2, titles.size());
        assertEquals("Sea News", titles.get(0).getName());
        assertEquals("Atlas", titles.get(1).getName());
    }

    @Test
    public void issuesOfManyIdsComeNewestFirstAsAWhole() throws Exception {
        StringBuilder issues = new StringBuilder();
        Set<String> ids = new TreeSet<String>();
        // Thirty issues n10 to n39, each published later than the one before, added to the title.
        for (int i = 10; i < 40; i++) {
            ids.add("n" + i);
            issues.append("{\"id\":\"n").append(i).append("\",\"name\":\"N").append(i).append("\",\"sku\":\"\",\"sources\":[],")
                    .append("\"publicationDate\":").append(1500000000 + i * 1000).append(",\"availability\":\"ReadyForSale\"},");
        }
        Files.write(new File(tmp.getRoot(), "portal/" + KioskPortalStandIn.CATALOGUE_FILE).toPath(),
                CATALOGUE.replace("\"issues\":[", "\"issues\":[" + issues).getBytes(StandardCharsets.UTF_8));
        syncCatalogue();

        // The ids are handed over as a set sorted by name, yet the result must follow publication
        // order.
        List<Issue> found = kiosk.getIssuesWithIds(ids);
        assertEquals(30, found.size());
        // Newest first: index 0 is n39 and index 29 is n10.
        for (int i = 0; i < found.size(); i++)
            assertEquals("n" + (39 - i), found.get(i).getId());
    }

    @Test
    public void freeIssueGoesToTheAccountAndTheIssuesOfTheTitleSayIt() {
        syncCatalogue();

        AtomicReference<String> added = new AtomicReference<String>();
        // Buying a free issue adds it to the account, reported through onIssueAdded with its id.
        kiosk.buyIssue(app, kiosk.getIssue("free1"), purchaseListener(added, new AtomicReference<ConnectionError>()));
        await(() -> added.get() != null);
        assertEquals("free1", added.get());

        AtomicReference<List<Issue>> issues = new AtomicReference<List<Issue>>();
        // Refreshing the title's issues from the portal makes getIssue report the new acquisition.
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
        // Both words must match: only the paid issue's description holds both sea and corals, the
        // free one holds sea only.
        kiosk.requestIssuesWithSearchTerm("sea corals");
        await(() -> found.get() != null);
        assertEquals("sea corals", term.get());
        assertEquals(1, found.get().size());
        assertEquals("paid2", found.get().get(0).getId());
        // The issue found carries its title, t1.
        assertEquals("t1", found.get().get(0).getTitle().getId());
    }

    @Test
    public void unpaidPurchaseIsRefusedAndTheIssueStaysLocked() {
        syncCatalogue();

        AtomicReference<String> added = new AtomicReference<String>();
        AtomicReference<ConnectionError> failed = new AtomicReference<ConnectionError>();
        // buyIssue answers NoError at once because the purchase has started; the outcome arrives
        // later through the listener.
        ConnectionError started = kiosk.buyIssue(app, kiosk.getIssue("paid2"), purchaseListener(added, failed));
        assertEquals(ConnectionErrorType.NoError, started.getType());
        await(() -> failed.get() != null);
        // The billing service takes no payment, so the purchase ends as a user cancel and
        // onIssueAdded is never called.
        assertEquals(ConnectionErrorType.UserCancelNoError, failed.get().getType());
        assertNull(added.get());
        assertFalse(kiosk.getIssue("paid2").isAcquired());
    }

    @Test
    public void accountIsCreatedLinkedUnlinkedAndConnectedAgainWithItsPassword() {
        syncCatalogue();
        AccountEvents events = new AccountEvents();
        kiosk.addKioskKitConnectionListener(events);

        // The map becomes the account's metadata, read back below through requestAccountMetadatas.
        kiosk.createUserAccount(EMAIL, null, "secret", Collections.<String, Object> singletonMap("plan", "weekly"), false);
        await(() -> events.created.get() != null);
        assertEquals(ConnectionErrorType.NoError, events.created.get().getType());
        // The free issue is bought on the device before the link, so linking has an issue to carry
        // over.
        kiosk.buyIssue(app, kiosk.getIssue("free1"), purchaseListener(new AtomicReference<String>(), new AtomicReference<ConnectionError>()));
        await(() -> kiosk.getIssue("free1").isAcquired());

        // the device and the account then hold the free issue, linked from the account screen
        new AccountController(app).onLinkAccount(EMAIL, "secret", false);
        await(() -> events.linked.get() != null);
        assertEquals(ConnectionErrorType.NoError, events.linked.get().getType());
        assertTrue(kiosk.isLinked());
        assertEquals(EMAIL, kiosk.getLinkedLogin());
        AtomicReference<String> metadatas = new AtomicReference<String>();
        // The error type and the data are joined into one string so a failed assertion shows both.
        kiosk.requestAccountMetadatas((data, error) -> metadatas.set(error.getType() + " " + data));
        await(() -> metadatas.get() != null);
        assertTrue(metadatas.get(), metadatas.get().startsWith("NoError") && metadatas.get().contains("weekly"));

        // unlinked, the device goes on with a session of its own
        kiosk.unlinkDeviceWithUser();
        await(() -> events.unlinked.get() != null);
        assertEquals(ConnectionErrorType.NoError, events.unlinked.get().getType());
        assertFalse(kiosk.isLinked());
        assertFalse(issuesOfSeaNews().get("free1").isAcquired());

        // a new start with the account's e-mail and password finds its issue again
        kiosk.resetUserData();
        kiosk.saveUser(EMAIL, "secret");
        loggedIn.set(false);
        kiosk.connect();
        await(loggedIn::get);
        assertTrue(kiosk.isLinked());
        // The account keeps the free issue, never the paid one.
        assertTrue(issuesOfSeaNews().get("free1").isAcquired());
        assertFalse(issuesOfSeaNews().get("paid2").isAcquired());
    }

    @Test
    public void savedSourceKeepsOnlyItsPartsInItsBlob() throws Exception {
        syncCatalogue();
        kiosk.buyIssue(app, kiosk.getIssue("free1"), purchaseListener(new AtomicReference<String>(), new AtomicReference<ConnectionError>()));
        // The issue is stored before its sources, so the test waits until its sources are there.
        await(() -> !kiosk.getIssue("free1").getForeignSources().isEmpty());

        // The database is opened read-only beside the controller's own connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("kioskkit.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT zave_parts FROM Source WHERE id = ?", new String[] { "free1-content" })) {
            assertTrue(row.moveToFirst());
            // ISO-8859-1 maps each byte to one character, so any blob decodes and can be searched
            // for a class name.
            String blob = new String(row.getBlob(0), StandardCharsets.ISO_8859_1);
            // the part list alone, without the source, its issue and its title
            assertFalse(blob.contains(Issue.class.getName()));
        } finally {
            db.close();
        }
    }

    @Test
    public void accountLinkedWhileItsScreenIsPausedGivesTheTouchBack() {
        AccountEvents events = new AccountEvents();
        kiosk.addKioskKitConnectionListener(events);
        // The overload without metadata.
        kiosk.createUserAccount(EMAIL, "secret", false);
        await(() -> events.created.get() != null);

        AccountController account = new AccountController(app);
        account.initialize(null, null);
        // The screen is resumed, so the link below locks the touch while it runs.
        account.onResume();
        account.onLinkAccount(EMAIL, "secret", false);
        assertTrue(TouchLocker.getInstance().isLocked());
        // the screen goes to the background before the answer, and comes back after it
        account.onPause();
        await(() -> events.linked.get() != null);
        account.onResume();
        assertTrue(kiosk.isLinked());
        // Once resumed after the answer, the screen has given the touch back.
        assertFalse(TouchLocker.getInstance().isLocked());
    }

    @Test
    public void wrongPasswordIsRefusedAsBadLogin() {
        AccountEvents events = new AccountEvents();
        kiosk.addKioskKitConnectionListener(events);
        kiosk.createUserAccount(EMAIL, "secret", false);
        await(() -> events.created.get() != null);

        // A wrong password must fail with BadLoginError and leave the device unlinked.
        kiosk.linkDeviceWithUser(EMAIL, "wrong");
        await(() -> events.linked.get() != null);
        assertEquals(ConnectionErrorType.BadLoginError, events.linked.get().getType());
        assertFalse(kiosk.isLinked());

        // the same e-mail cannot open a second account
        events.created.set(null);
        // The created slot was cleared just before, so the await waits for this second answer.
        kiosk.createUserAccount(EMAIL, "other", false);
        await(() -> events.created.get() != null);
        assertEquals(ConnectionErrorType.LoginAlreadeyUsedError, events.created.get().getType());
    }

    @Test
    public void voucherOpensOnlyAFreeIssueAndRestoreFindsNothingPaid() {
        syncCatalogue();

        // The free issue's voucher succeeds and makes that issue acquired.
        assertEquals(ConnectionErrorType.NoError, redeem("WHALE-GIFT"));
        assertTrue(issuesOfSeaNews().get("free1").isAcquired());
        // A voucher pointing at the paid issue is refused; an unknown code is refused with
        // BadVoucherCodeError.
        assertEquals(ConnectionErrorType.AddIssueNoProductFoundError, redeem("REEF-GIFT"));
        assertEquals(ConnectionErrorType.BadVoucherCodeError, redeem("NO-SUCH-CODE"));

        // With no store purchase the restore has nothing to do.
        assertEquals(ConnectionErrorType.NoTransactionsToRestore, restore());
        // a receipt of the store is no proof of payment for the portal
        String receipt = "{\"productId\":\"com.infostant.asanext.issue2\",\"purchaseToken\":\"token-2\",\"developerPayload\":\"{}\"}";
        // A purchase of the paid issue's sku is added to the billing service with a receipt and a
        // signature.
        billing.addPurchase("inapp", "com.infostant.asanext.issue2", "token-2", receipt, "signature-2");
        // The portal still refuses it, so the paid issue stays locked.
        assertEquals(ConnectionErrorType.AddIssueNoProductFoundError, restore());
        assertFalse(issuesOfSeaNews().get("paid2").isAcquired());
    }

    @Test
    public void voucherAnsweredAfterItsDialogIsClosedReachesTheListenerWithoutACrash() {
        AtomicReference<String> redeemed = new AtomicReference<String>();
        // The request has left when this returns, so the answer is still to come.
        RedeemDialogFragment redeem = redeemPending(Robolectric.buildActivity(FragmentActivity.class).setup().get(), redeemed);
        // back closes the dialog before any answer
        Dialog dialog = redeem.getDialog();
        // A back key down and up closes the dialog before the answer.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        // Main looper tasks are run one at a time until the fragment is removed, stopping before
        // the answer can be handled.
        while (redeem.isAdded())
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertNull(redeemed.get());

        // The answer still reaches the listener with the voucher code after the dialog is gone.
        await(() -> redeemed.get() != null);
        assertEquals("WHALE-GIFT", redeemed.get());
    }

    @Test
    public void voucherAnsweredAfterTheUserLeftTheScreenClosesItsDialog() {
        AtomicReference<String> redeemed = new AtomicReference<String>();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        RedeemDialogFragment redeem = redeemPending(screen.get(), redeemed);
        // The screen is paused, its state saved and stopped before the answer arrives.
        screen.pause().saveInstanceState(new Bundle()).stop();

        await(() -> redeemed.get() != null);
        assertEquals("WHALE-GIFT", redeemed.get());
        // The answer then removes the dialog fragment.
        assertFalse(redeem.isAdded());
    }

    /** Shows the redeem dialog on the activity, types the free issue's voucher and taps validate; returns once the request has left. */
    private RedeemDialogFragment redeemPending(FragmentActivity activity, AtomicReference<String> redeemed) {
        RedeemDialogFragment redeem = new RedeemDialogFragment();
        redeem.setKioskKitVoucherListener(new KioskKitVoucherListener() {
            public void onUseVoucherCompleted(String voucher) {
                redeemed.set(voucher);
            }

            public void onUseVoucherFailed(String voucher, ConnectionError error) {
                redeemed.set(error.getType().name());
            }
        });
        redeem.show(activity.getSupportFragmentManager(), "redeem");
        // Idling lets the fragment create and show its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = redeem.getDialog();
        View code = dialog.findViewById(com.ralvavan.dp.kioskwidgets.R.id.redeemCodeEditText);
        // The code is typed as key events from the virtual keyboard map, so it goes through the
        // dialog's key handling into the focused field.
        code.requestFocus();
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("WHALE-GIFT".toCharArray()))
            dialog.dispatchKeyEvent(key);
        shadowOf(Looper.getMainLooper()).idle();
        View validate = dialog.findViewById(com.ralvavan.dp.kioskwidgets.R.id.redeemValidateTextView);
        int[] at = new int[2];
        validate.getLocationInWindow(at);
        // The tap lands at the middle of the validate view, from its place in the window.
        float x = at[0] + validate.getWidth() / 2f, y = at[1] + validate.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down then an up 50 ms later at the same point make a tap.
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the tap's click runs and the request leaves
        View progress = dialog.findViewById(com.ralvavan.dp.kioskwidgets.R.id.redeemProgressLayout);
        // One task at a time until the progress shows, so the test holds control before the
        // portal's answer is handled.
        while (progress.getVisibility() != View.VISIBLE)
            shadowOf(Looper.getMainLooper()).runOneTask();
        return redeem;
    }

    @Test
    public void pushLocationWithoutAFixEndsAsUnavailable() {
        // With the permission granted and the network provider on, a location request can register
        // a listener.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AtomicReference<String> result = new AtomicReference<String>();
        kiosk.requestPushLocationUpdate(new KioskKitPushNotificationsUpdateListener() {
            public void onPushNotificationsUpdateFailed(ConnectionError error) {
                result.set(error.getType().name());
            }

            public void onPushNotificationsUpdateCompleted() {
                result.set("completed");
            }
        });
        // Exactly one location listener is registered while waiting for a fix.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        // the provider never gets a fix
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After a minute of looper time without a fix, the request ends as LocationUnavailable and
        // the listener is removed.
        assertEquals("LocationUnavailable", result.get());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    /** @return the result of the restore of the store's transactions */
    private ConnectionErrorType restore() {
        AtomicReference<ConnectionError> restored = new AtomicReference<ConnectionError>();
        AtomicInteger notices = new AtomicInteger();
        AtomicBoolean done = new AtomicBoolean();
        // Only onAllTransactionsRestored is used; it counts notices and keeps the error.
        kiosk.restoreInAppTransactions(new KioskKitRestoreTransactionsListener() {
            public void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError error) {
            }

            public void onTransactionRestoring(TransactionData transaction, int index, int count) {
            }

            public void onAllTransactionsRestored(ConnectionError error) {
                notices.incrementAndGet();
                restored.set(error);
            }
        });
        // the listener hears the result once, when every transaction has been handled
        await(() -> restored.get() != null && !kiosk.isTransactionsRestoring());
        // A last idle lets any second notice be delivered before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices.get());
        return restored.get().getType();
    }

    @Test
    public void pushSubscriptionIsSentToThePortal() {
        assertFalse(kiosk.isSubscribedToNotifications());
        AtomicReference<String> result = new AtomicReference<String>();
        // Subscribes with a sender id; success sets the subscribed flag checked below.
        kiosk.requestPushSubscribe("sender-1", new KioskKitPushNotificationsSubscriptionListener() {
            public void onPushNotificationsSubscriptionCompleted() {
                result.set("subscribed");
            }

            public void onPushNotificationsSubscriptionFailed(ConnectionError error) {
                result.set(error.getType().name());
            }
        });
        await(() -> result.get() != null);
        assertEquals("subscribed", result.get());
        assertTrue(kiosk.isSubscribedToNotifications());
    }

    @Test
    public void featuredItemsOfTheKeyAndLocaleAreKept() {
        AtomicReference<List<FeaturedItem>> items = new AtomicReference<List<FeaturedItem>>();
        // Two items share the key, but only one has the locale asked for.
        kiosk.requestFeaturedItems("phone", "en", (key, locale, result, error) -> items.set(result));
        await(() -> items.get() != null);
        assertEquals(1, items.get().size());
        // Only the item of that locale is kept for the key.
        List<FeaturedItem> kept = kiosk.getFeaturedItems("phone");
        assertEquals(1, kept.size());
        assertEquals("free1", kept.get(0).getLinkSource());
        // The phone HD image source comes from the image whose type is phone-HD.
        assertEquals("http://127.0.0.1/whales.png", kept.get(0).getPhoneHdImageSource());
    }

    /** A device with its storage mounted, and no download manager of a former test. */
    private static void newDownloads() throws Exception {
        // Storage is reported mounted and registered with free blocks so downloads can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Every static field whose type is its own class, the singletons of these classes, is set
        // to null so they are built again on this test's application.
        for (Class<?> type : new Class<?>[] { ZaveDownloadManager.class, TasksManagerProxy.class, TasksManagerService.class })
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        // Cleared so the download folder is worked out again for this test.
        KioskConstants.PATH_DIR = null;
    }

    @Test
    public void issueControllerDownloadsTheAcquiredIssueOnly() throws Exception {
        newDownloads();
        syncCatalogue();
        kiosk.buyIssue(app, kiosk.getIssue("free1"), purchaseListener(new AtomicReference<String>(), new AtomicReference<ConnectionError>()));
        // the issue is stored before its sources
        await(() -> {
            // Acquired alone is not enough: the download needs the stored sources.
            Issue stored = kiosk.getIssue("free1");
            return stored.isAcquired() && !stored.getForeignSources().isEmpty();
        });

        // The issue controller of the title, loaded from kioskkit.db.
        SeaNewsIssues issues = seaNewsIssues();
        IssueKiosk free = issues.getIssueKiosk("free1");
        issues.download(free, "free1-content");
        // The download runs in services the app starts, which only awaitWithServices runs.
        awaitWithServices(() -> free.getSourceKiosk("free1-content").isDownloaded());
        // The file is where IssueController.getZavePath says it is.
        assertTrue(new File(IssueController.getZavePath(app, free, "free1-content")).exists());

        // the portal gives no source of an issue not acquired
        AtomicReference<ConnectionError> refused = new AtomicReference<ConnectionError>();
        // A source of an issue not acquired is refused with IssueNotAcquiredError.
        kiosk.requestSourceForIssue(issues.getIssueKiosk("paid2"), "paid2-content", (issue, source, error) -> refused.set(error));
        await(() -> refused.get() != null);
        assertEquals(ConnectionErrorType.IssueNotAcquiredError, refused.get().getType());
        // No url is stored for the refused source.
        assertTrue(TextUtils.isEmpty(issues.getIssueKiosk("paid2").getSourceKiosk("paid2-content").getUrl()));
    }

    @Test
    public void aPaidIssueIsNeitherAddedAsAFreeOneNorGivenWithItsSource() {
        syncCatalogue();

        AtomicReference<ConnectionError> added = new AtomicReference<ConnectionError>();
        // Adding the paid issue as a free one; only the arrival of the answer is awaited.
        ConnectionHelper.getInstance(app).addFreeIssueToCurrentAccount("paid2", (issueId, error, requestId) -> added.set(error));
        await(() -> added.get() != null);
        // what a content push asks for the issue
        AtomicReference<ConnectionError> source = new AtomicReference<ConnectionError>();
        // The request a content push makes for the issue; its answer is only awaited.
        kiosk.requestIssueAndSource("paid2", "t1", (issue, sourceInfo, error) -> source.set(error));
        await(() -> source.get() != null);
        // Neither way leaves the paid issue acquired.
        assertFalse(issuesOfSeaNews().get("paid2").isAcquired());
    }

    @Test
    public void contentPushDownloadsItsIssue() throws Exception {
        newDownloads();
        syncCatalogue();
        // The activity a notification opens is set to a plain Activity.
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = Activity.class;
        // Registering the receiver creator must succeed.
        assertTrue(kiosk.addPushNotificationListenerCreator(PushReceiverCreator.class));

        // A push intent for this app, with a content-available payload naming the issue and its
        // title.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        push.putExtra("aps", "{\"alert\":\"Whales is out\",\"content-available\":true}");
        push.putExtra("issueId", "free1");
        push.putExtra("titleId", "t1");
        app.sendOrderedBroadcast(push, null);
        // Waits with the services running until the download manager has the issue's file.
        awaitWithServices(() -> ZaveDownloadManager.getInstance(app).isDownloaded(IssueController.getZaveId(kiosk.getIssue("free1"), "free1-content")));
        // The push also makes the issue acquired.
        assertTrue(kiosk.getIssue("free1").isAcquired());
    }

    @Test
    public void issuePagerShowsTheIssuesAndHandsOnTheOneSelected() {
        syncCatalogue();
        SeaNewsIssues issues = seaNewsIssues();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IssuePagerView pager = new IssuePagerView(activity);
        activity.setContentView(pager);
        AtomicReference<IssueKiosk> selected = new AtomicReference<IssueKiosk>();
        pager.addRootActionListener(selected::set);

        // Idling lets the pager lay out its cells for the model.
        pager.updateModel(issues.getIssueKioskList());
        shadowOf(Looper.getMainLooper()).idle();
        List<IssueCellView> cells = new ArrayList<IssueCellView>();
        collectCells(pager, cells);
        // Four cells are laid out for the two issues.
        assertEquals(4, cells.size());
        // Cells follow the list order, so cell 1 shows the second issue.
        assertEquals(issues.getIssueKioskList().get(1), cells.get(1).getModel());
        // The third cell, past the two issues, has no model.
        assertNull(cells.get(2).getModel());
        // Clicking a cell hands its issue to the root action listener.
        cells.get(1).performClick();
        assertEquals(issues.getIssueKioskList().get(1).getId(), selected.get().getId());
    }

    /**
     * Walks the view tree depth first, so cells are collected in child order.
     */
    private static void collectCells(View view, List<IssueCellView> cells) {
        if (view instanceof IssueCellView)
            cells.add((IssueCellView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectCells(((ViewGroup) view).getChildAt(i), cells);
    }

    /** The issue controller of the title, its issues loaded from kioskkit.db. */
    private SeaNewsIssues seaNewsIssues() {
        SeaNewsIssues issues = new SeaNewsIssues(app);
        AtomicBoolean loaded = new AtomicBoolean();
        issues.initialize(app, new IssueController.IssueControllerListener() {
            public void onIssuesUpdated(List<IssueKiosk> issuesKiosk) {
                // The flag is set only when a list with issues arrives.
                loaded.set(!issuesKiosk.isEmpty());
            }

            public void onIssuesErrorOccurred(ConnectionError error) {
            }

            public void onLockUserInterface(boolean isLock) {
            }
        }, null);
        // bindResources is what starts loading the issues.
        issues.bindResources();
        await(loaded::get);
        return issues;
    }

    /** The list of issues of the title, as the host app shows it. */
    private static class SeaNewsIssues extends IssueController {

        /**
         * Only getIssues does work: it returns the issues of title t1 from the controller; the
         * other hooks do nothing.
         */
        SeaNewsIssues(Context context) {
            super(context);
        }

        @Override
        protected void onReaderCalled(Activity activity, IssueKiosk issueKiosk, String sourceId, String zaveFileOrFolderPath, Map<String, Object> customExtras) {
        }

        @Override
        protected List<Issue> getIssues() {
            // _kkController is the controller field IssueController keeps.
            return _kkController.getTitleWithId("t1").getIssues();
        }

        @Override
        protected void updateIssues() {
        }

        @Override
        protected TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreview) {
            return null;
        }
    }

    /** Runs the looper and the services the app starts until the condition holds. */
    private void awaitWithServices(BooleanSupplier condition) throws Exception {
        // Like await, with a 15 second deadline, but it also runs services started meanwhile.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            // Robolectric records started services without running them, so each intent of this
            // app is taken and its service built, created and sent one start command.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // Services of other packages are skipped.
                if (!app.getPackageName().equals(service.getComponent().getPackageName()))
                    continue;
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            Thread.sleep(5);
        }
        // Fails with no answer when the deadline passes.
        assertTrue("no answer", condition.getAsBoolean());
    }

    private ConnectionErrorType redeem(String code) {
        AtomicReference<ConnectionError> result = new AtomicReference<ConnectionError>();
        kiosk.requestUseVoucher(code, new KioskKitVoucherListener() {
            public void onUseVoucherCompleted(String voucher) {
                // Success is turned into a NoError error so the helper returns one type.
                result.set(ConnectionErrorFactory.getInstance(app).getError(ConnectionErrorType.NoError));
            }

            public void onUseVoucherFailed(String voucher, ConnectionError error) {
                result.set(error);
            }
        });
        await(() -> result.get() != null);
        return result.get().getType();
    }

    /** The issues of the title, as the portal answers them now. */
    private Map<String, Issue> issuesOfSeaNews() {
        // A fresh request to the portal each time; issues are mapped by id.
        AtomicReference<List<Issue>> issues = new AtomicReference<List<Issue>>();
        kiosk.requestIssuesForTitleWithId("t1", (title, result, error) -> issues.set(result), false);
        await(() -> issues.get() != null);
        Map<String, Issue> byId = new HashMap<String, Issue>();
        for (Issue issue : issues.get())
            byId.put(issue.getId(), issue);
        return byId;
    }

    /**
     * Keeps the answers to account creation, linking and unlinking; the other callbacks are
     * ignored.
     */
    private static class AccountEvents implements KioskKitConnectionListener {
        final AtomicReference<ConnectionError> created = new AtomicReference<ConnectionError>();
        final AtomicReference<ConnectionError> linked = new AtomicReference<ConnectionError>();
        final AtomicReference<ConnectionError> unlinked = new AtomicReference<ConnectionError>();

        public void onAccountCreated(KioskKitController controller, ConnectionError error) {
            created.set(error);
        }

        public void onAccountFounded(KioskKitController controller, boolean founded) {
        }

        public void onAccountLinked(KioskKitController controller, String login, ConnectionError error) {
            linked.set(error);
        }

        public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {
            unlinked.set(error);
        }

        public void onAdvantageNumberTested(KioskKitController controller, ConnectionError error) {
        }

        public void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError error) {
        }

        public void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> informations) {
        }
    }

    /**
     * Keeps the id of an added issue and the error of a failed purchase; a completed purchase is
     * not recorded.
     */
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

    /**
     * Idles the main looper every 5 ms until the condition holds or 15 seconds pass, then fails
     * with no answer.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
        assertTrue("no answer", condition.getAsBoolean());
    }

    /**
     * getDeclaredField sees only fields declared by the type itself; the field is static, so the
     * instance argument is null.
     */
    public static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
