/*
 * Runs KioskKitTestActivity against a KioskPortalStandIn that serves a catalogue file written to a
 * temporary folder. setUp clears the singletons a former test may have bound to its context. It
 * writes the catalogue and starts the portal, then waits for the kiosk to initialize. Last, it
 * points ConnectionHelper at a certificate that carries the portal's real port. Each test builds
 * the activity and waits with await until the titles list fills, reading rows through the list
 * adapters. The screen's three lists sit in one container, in the order issues, products, titles.
 */
package com.ralvavan.dp.kioskkit.test;

import static org.junit.Assert.assertEquals;
import static com.ralvavan.dp.kioskkit.KioskKitControllerTest.await;
import static com.ralvavan.dp.kioskkit.KioskKitControllerTest.resetStatic;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.portal.KioskPortalStandIn;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The kiosk's test screen against the portal stand-in: on start it connects, syncs the catalogue
 * and shows the titles, issues and products of the first title in its three lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskKitTestActivityTest {

    /**
     * One title with one subscription product and one issue; the issue's publicationDate is in
     * seconds, and the test expects it back in milliseconds.
     */
    private static final String CATALOGUE = "{\"titles\":[{\"id\":\"t1\",\"name\":\"Sea News\",\"description\":\"A weekly\","
            + "\"type\":\"magazine\",\"periodicity\":\"weekly\",\"languageCode\":\"en\",\"creationDate\":\"1500000000\","
            + "\"products\":[{\"id\":\"p1\",\"object\":\"com.infostant.asanext.year\",\"type\":\"subscription\",\"kind\":\"year\",\"label\":\"One year\"}],"
            + "\"issues\":[{\"id\":\"free1\",\"name\":\"Whales\",\"description\":\"Deep sea giants\",\"number\":\"1\",\"sku\":\"\","
            + "\"sources\":[{\"id\":\"free1-content\",\"type\":\"CONTENT\"}],\"publicationDate\":1500000000,\"availability\":\"ReadyForSale\",\"tags\":[]}]}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KioskPortalStandIn portal;

    @Before
    public void setUp() throws Exception {
        // singletons holding the context of a former test
        resetStatic(KioskKitController.class, "instance");
        resetStatic(ConnectionHelper.class, "sInstance");
        resetStatic(ConnectionErrorFactory.class, "_instance");
        resetStatic(KioskKitProductController.class, "instance");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        // Static connection settings shared with every other test, set here to known values.
        ConnectionGlobals.MARKET_TYPE_ID = "2";
        Application app = RuntimeEnvironment.getApplication();

        File data = tmp.newFolder("portal");
        // Written before the portal starts, under the file name the portal reads the catalogue
        // from.
        Files.write(new File(data, KioskPortalStandIn.CATALOGUE_FILE).toPath(), CATALOGUE.getBytes(StandardCharsets.UTF_8));
        portal = new KioskPortalStandIn(data);
        // Started with port 0; the port actually used is read back with getPort for the
        // certificate.
        portal.start(0);

        // the shipped certificate points at the default port; the test portal has its own
        KioskKitController kiosk = KioskKitController.getInstance(app);
        AtomicReference<Boolean> initialized = new AtomicReference<Boolean>();
        // isInitialized answers through a callback, so the reference stays null until the answer
        // comes, which is what await polls for.
        kiosk.isInitialized(initialized::set);
        await(() -> initialized.get() != null);
        File certificate = new File(tmp.getRoot(), "certificat.aveapp");
        KioskPortalStandIn.writeCertificate(certificate, portal.getPort());
        AtomicReference<Boolean> pointed = new AtomicReference<Boolean>();
        // The callback reports whether the helper could point at the portal named in the
        // certificate; true is required before any test runs.
        ConnectionHelper.getInstance(app).initialize(certificate.getPath(), pointed::set);
        await(() -> pointed.get() != null);
        assertTrue(pointed.get());
    }

    @After
    public void tearDown() {
        // Stops the portal and empties the static licence list again, so the next test class
        // starts without them.
        portal.stop();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
    }

    @Test
    public void startShowsTheTitlesIssuesAndProductsOfTheCatalogue() {
        KioskKitTestActivity activity = Robolectric.buildActivity(KioskKitTestActivity.class).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup columns = (ViewGroup) container.getChildAt(0);
        // Found by index among the children of the first content view, issues at 0, products at 1
        // and titles at 2; a change in this order breaks the lookups.
        ListView issues = (ListView) columns.getChildAt(0);
        ListView products = (ListView) columns.getChildAt(1);
        ListView titles = (ListView) columns.getChildAt(2);

        // The sync runs in the background, so the lists stay empty until the titles adapter fills;
        // issues and products are asserted once titles have arrived.
        await(() -> titles.getAdapter().getCount() > 0);
        assertEquals("Sea News", row(titles, 0));
        assertEquals(1, issues.getAdapter().getCount());
        assertEquals("Whales", row(issues, 0));
        assertEquals(1, products.getAdapter().getCount());
        assertEquals("One year", row(products, 0));

        // the queries the screen runs on kioskkit.db: the issue is for sale and dated by the portal
        KioskKitController kiosk = KioskKitController.getInstance(activity);
        assertEquals("free1", kiosk.getLastIssue().getId());
        // The catalogue's publicationDate of 1500000000 seconds is stored as 1500000000000
        // milliseconds.
        assertEquals(1500000000000L, kiosk.getFirstDate().getTime());
        // The range from 1331078624000 ms to now holds the one issue, dated 1500000000000 ms.
        assertEquals(1, kiosk.getIssuesBetweenDates(new Date(1331078624000L), new Date()).size());
        // The only issue is ReadyForSale, so a SoldOut query finds nothing; 2 and null are passed
        // as they stand.
        assertTrue(kiosk.getIssues(2, null, ConnectionGlobals.IssueAvailability.SoldOut).isEmpty());
    }

    @Test
    public void aScreenDestroyedOnRotationIsNoLongerCalledBack() {
        ActivityController<KioskKitTestActivity> screen = Robolectric.buildActivity(KioskKitTestActivity.class).setup();
        // Read right after setup, before the sync has delivered anything, so this list starts
        // empty.
        ListView before = titles(screen.get());
        assertEquals(0, before.getAdapter().getCount());
        // recreate destroys this activity and builds a new instance with a new view tree, as a
        // rotation does.
        screen.recreate();

        ListView after = titles(screen.get());
        await(() -> after.getAdapter().getCount() > 0);
        assertEquals("Sea News", row(after, 0));
        // The old list is still empty after the new one filled: the sync's result reached only the
        // live screen.
        assertEquals(0, before.getAdapter().getCount());
    }

    @Test
    public void aTitleWithoutProductsIsShownWithItsIssues() throws Exception {
        // Replaces the products array with an empty one in the catalogue file; this happens after
        // the portal started in setUp but before the activity syncs.
        Files.write(new File(tmp.getRoot(), "portal/" + KioskPortalStandIn.CATALOGUE_FILE).toPath(),
                CATALOGUE.replace("[{\"id\":\"p1\",\"object\":\"com.infostant.asanext.year\",\"type\":\"subscription\",\"kind\":\"year\",\"label\":\"One year\"}]", "[]")
                        .getBytes(StandardCharsets.UTF_8));
        KioskKitTestActivity activity = Robolectric.buildActivity(KioskKitTestActivity.class).setup().get();
        ViewGroup columns = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView issues = (ListView) columns.getChildAt(0);

        await(() -> titles(activity).getAdapter().getCount() > 0);
        assertEquals("Sea News", row(titles(activity), 0));
        assertEquals("Whales", row(issues, 0));
        // The products list is present but empty, while titles and issues still fill.
        assertEquals(0, ((ListView) columns.getChildAt(1)).getAdapter().getCount());
    }

    /**
     * Looks the list up again from the given activity each time, which is needed once recreate has
     * built a new view tree.
     */
    private static ListView titles(KioskKitTestActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        return (ListView) ((ViewGroup) container.getChildAt(0)).getChildAt(2);
    }

    /**
     * Builds the row through the adapter with no recycled view and returns the text of its first
     * child, so each row must be a ViewGroup whose first child is a TextView.
     */
    private static String row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        ViewGroup item = (ViewGroup) adapter.getView(position, null, list);
        return ((TextView) item.getChildAt(0)).getText().toString();
    }
}
