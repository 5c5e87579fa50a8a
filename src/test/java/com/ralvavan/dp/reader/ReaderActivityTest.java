package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ClippingToolListener;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.MenuView;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.MD5;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The reader opened on an AVE document folder made here, the way the reader factory's intent opens
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h600dp")
public class ReaderActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String INFO = "<documentInfo><document><title>Sample</title></document>"
			+ "<readers><reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" startReader=\"1\"/></readers></documentInfo>";

	private static final String DOCUMENT = "<document>"
			+ "<infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos>"
			+ "<articles><article id=\"a1\" title=\"First\"><layouts><layout id=\"L1\">"
			+ "<page id=\"p1\" index=\"0\" width=\"1024\" height=\"768\">"
			+ "<frame id=\"go\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" color=\"#FF0000FF\">"
			+ "<actions><action name=\"goToPage\" articleId=\"a1\" pageIndex=\"2\"/></actions></frame></page>"
			+ "<page id=\"p2\" index=\"1\" width=\"1024\" height=\"768\"/>"
			+ "<page id=\"p3\" index=\"2\" width=\"1024\" height=\"768\"/>"
			+ "</layout></layouts></article></articles></document>";

	private File document() throws Exception {
		File folder = tmp.newFolder("issue");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"), INFO, StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "document.xml"), DOCUMENT, StandardCharsets.UTF_8);
		return folder;
	}

	private static final String PDF_INFO = "<documentInfo><readers><reader id=\"r1\" type=\"PDF\" fileName=\"reader.xml\" startReader=\"1\"/></readers></documentInfo>";

	private static final String PDF_READER = "<document canZoom=\"1\" zoomMax=\"3\"><pages>"
			+ "<spread pageId=\"s1\" id=\"1\" fileName=\"doc.pdf\" indexInPdf=\"0\" width=\"600\" height=\"800\"/>"
			+ "<spread pageId=\"s2\" id=\"2\" fileName=\"doc.pdf\" indexInPdf=\"1\" width=\"600\" height=\"800\"/>"
			+ "</pages></document>";

	private File pdfDocument() throws Exception {
		File folder = tmp.newFolder("pdf");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"), PDF_INFO, StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "reader.xml"), PDF_READER, StandardCharsets.UTF_8);
		PDDocument pdf = new PDDocument();
		try {
			pdf.addPage(new PDPage(new PDRectangle(600, 800)));
			pdf.addPage(new PDPage(new PDRectangle(600, 800)));
			pdf.save(new File(folder, "doc.pdf"));
		} finally {
			pdf.close();
		}
		return folder;
	}

	/**
	 * The hash a publisher gives for the folder: each descriptor hashed whole, in file order.
	 */
	private String hashOf(File folder, String salt) throws Exception {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		StringBuilder hashes = new StringBuilder();
		for (File file : files) {
			hashes.append(CryptoUtils.md5(FileUtils.readFileToByteArray(file)));
		}
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		return MD5.getHashString(packageName + salt + MD5.getHashString(hashes.toString()));
	}

	private ActivityController<? extends ReaderActivity> open(Class<? extends ReaderActivity> reader, File folder, String hash) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), reader);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_ISSUE_ID, "issue-1");
		if (hash != null) {
			intent.putExtra(IReaderFactory.READER_EXTRA_ANDROID_HASH, hash);
		}
		return Robolectric.buildActivity(reader, intent).setup().visible();
	}

	/**
	 * Background work (integrity check, parsing) runs on real threads; meanwhile the main looper's
	 * clock moves on and the screen is drawn, so that scrolls and animations go on and end.
	 */
	private static void waitFor(ReaderActivity activity, Callable<Boolean> condition) throws Exception {
		Bitmap screen = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(new Canvas(screen));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForFirstPage(final ReaderActivity activity) throws Exception {
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ReaderView view = activity.getReaderView();
				return view != null && view.getCurrentLayoutContainer() != null && view.getCurrentLayoutContainer().loaded;
			}
		});
	}

	@Test
	public void readerWithTheRightHashShowsTheFirstPageOfTheDocument() throws Exception {
		File folder = document();
		ReaderActivity activity = open(ReaderActivity.class, folder, hashOf(folder, "issue-1")).get();
		waitForFirstPage(activity);

		ReaderView view = activity.getReaderView();
		assertNotNull(view);
		assertEquals(0, view.getCurrentArticleIndex());
		assertEquals(0, view.getCurrentPageIndex());
		LayoutContainer page = view.getCurrentLayoutContainer();
		assertEquals("p1", page.getPageModel().getId());
		assertEquals(1, page.getLayoutElements().size());
		// the page fits the reader: a 1024x768 page in the view at scale 1
		assertEquals(1.0, page.getScale(), 1e-6);
		assertTrue(page.getBounds().size.width <= page.getWidth() + 1);
	}

	@Test
	public void readerWithAWrongHashRefusesTheDocument() throws Exception {
		File folder = document();
		final ReaderActivity activity = open(ReaderActivity.class, folder, "0123456789abcdef").get();
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});

		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertNull(activity.getReaderView());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pdfPagesAreZoomedAroundThePinch() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, pdfDocument(), null).get();
		waitForFirstPage(activity);
		LayoutContainer page = activity.getReaderView().getCurrentLayoutContainer();
		assertEquals("1", page.getPageModel().getId());

		// a pinch scales the page around its focus: the middle of the page stays in the middle
		double middleX = page.getBounds().origin.x + page.getBounds().size.width / 2;
		assertTrue(page.isInZoomArea(2f, page.getWidth() / 2f, page.getHeight() / 2f, true));
		assertEquals(2.0, page.getScale(), 1e-6);
		assertEquals(middleX, page.getBounds().origin.x + page.getBounds().size.width / 2, 1.0);
		assertTrue(page.getBounds().size.width > page.getWidth());
		// zooming out stops at the page fitting the screen, zooming in at the maximum zoom
		assertEquals(0.5, page.clampScaleFactor(0.1), 1e-6);
		assertEquals(Math.max(page.getZoomMax(), 1.0), page.getScale() * page.clampScaleFactor(100), 1e-6);
		page.resetZoom();
		assertEquals(1.0, page.getScale(), 1e-6);
	}

	@Test
	public void pagesAreTurnedAndReachedThroughActions() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, document(), null).get();
		waitForFirstPage(activity);
		final ReaderView view = activity.getReaderView();

		view.goToPage(0, 1);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentPageIndex() == 1;
			}
		});
		assertEquals(1, view.getCurrentPageIndex());
		assertEquals("p2", view.getCurrentLayoutContainer().getPageModel().getId());

		// the frame's action on the first page goes to the third one
		view.goToPage(0, 0);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentPageIndex() == 0;
			}
		});
		LayoutElement<?> frame = view.getCurrentLayoutContainer().getLayoutElements().get(0);
		AveActionDescription action = frame.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click).get(0);
		frame.dispatchAction(action);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentPageIndex() == 2;
			}
		});
		assertEquals(2, view.getCurrentPageIndex());
	}

	@Test
	public void barsShowAndHideOnTaps() throws Exception {
		final ReaderActivity activity = open(ReaderPrivateActivity.class, document(), null).get();
		waitForFirstPage(activity);
		final ReaderBarsController bars = activity.getBarsController();
		assertFalse(bars.currentState.isMenuVisible());

		// a tap on the page (away from its frame) shows the menu bar, a second one hides it
		tap(activity, 600, 450);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bars.currentState.isMenuVisible();
			}
		});
		assertTrue(bars.currentState.isMenuVisible());
		assertNotNull(bars.menuBar.getParent());

		tap(activity, 600, 450);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !bars.currentState.isMenuVisible();
			}
		});
		assertFalse(bars.currentState.isMenuVisible());
	}

	private static void tap(ReaderActivity activity, float x, float y) {
		View well = activity.getReaderView().getEventWellLayout();
		long time = SystemClock.uptimeMillis();
		well.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		well.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}


	@Test
	public void clippingPageGridAndQuitRequestsReachTheReader() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, document(), null).get();
		waitForFirstPage(activity);
		final ReaderView view = activity.getReaderView();

		// a selection gesture on the page opens the clipping tool on it
		DispatchListenersManager.getInstance().perform(new DispatchEvent<ClippingToolListener>(ClippingToolListener.class) {
			@Override
			public void dispatch(ClippingToolListener listener) {
				listener.requestClippingTool(new Rect(10, 10, 100, 100));
			}
		});
		assertEquals(ClippingToolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the page grid gives back the chosen article, shown from its first page
		view.goToPage(0, 1);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentPageIndex() == 1;
			}
		});
		activity.showPageGrid();
		Intent grid = shadowOf(activity).getNextStartedActivity();
		assertEquals(MatriceViewActivity.class.getName(), grid.getComponent().getClassName());
		shadowOf(activity).receiveResult(grid, Activity.RESULT_OK, new Intent().putExtra(MatriceViewActivity.INTENT_EXTRA_ARTICLE_INDEX, 0));
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentPageIndex() == 0;
			}
		});
		assertEquals(0, view.getCurrentPageIndex());

		// a quit action closes the reader
		view.getAveActionController().onAction(null, new AveActionQuit());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void glasspaneBarsAreMadeFromTheirClassNames() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, document().getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_OPTION_GLASSPANE_BARS, new String[] {
				"com.ralvavan.dp.reader.glasspane.MenuBar", "com.ralvavan.dp.reader.glasspane.SearchBar", "no.such.Bar" });
		ReaderActivity activity = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible().get();
		waitForFirstPage(activity);

		// the old interface replaces the bars: the menu bar is made, the search bar (no search
		// index) and the unknown class are left out
		assertNull(activity.getBarsController());
		Glasspane glasspane = find(activity.getWindow().getDecorView(), Glasspane.class);
		assertNotNull(glasspane);
		assertEquals(1, glasspane.getChildCount());
		assertTrue(glasspane.getChildAt(0) instanceof MenuView);
	}

	@Test
	public void theDebugOptionOfTheFactoryWritesTheLogToTheFileGiven() throws Exception {
		File log = new File(tmp.getRoot(), "logs/reader.log");
		ReaderFactory factory = new ReaderFactory(RuntimeEnvironment.getApplication(), document().getAbsolutePath());
		factory.putExtraDebug(log.getAbsolutePath());
		final Intent[] started = new Intent[1];
		factory.start(new IReaderFactory.EventsListener<Intent>() {
			@Override
			public void onDocTypeDetermined(Intent intent) {
				started[0] = intent;
			}

			@Override
			public void onDocTypeDeterminationException(Exception exception) {
			}
		});
		for (int i = 0; i < 300 && started[0] == null; i++) {
			Thread.sleep(10);
		}
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			started[0].setClass(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
			Robolectric.buildActivity(ReaderPrivateActivity.class, started[0]).setup();
			assertTrue(log.exists());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aMagazinePinchedBeyondItsMaximumSpringsBack() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, document(), null).get();
		waitForFirstPage(activity);
		final LayoutContainer page = activity.getReaderView().getCurrentLayoutContainer();
		GestureListener gestures = page.getEventWellListener();
		Constants.Point middle = page.getParentBoundsInScreenUpdate().getCenter();

		// the gesture calls the event well makes for a pinch
		assertTrue(gestures.handleGesture(GestureListener.GestureType.Scale, GestureListener.SwipeDirection.None, middle));
		gestures.hitTestZone(2f, (float) middle.x, (float) middle.y);
		assertEquals(2.0, page.getScale(), 1e-6);
		gestures.canHandleGesture(GestureListener.GestureType.Scale, GestureListener.SwipeDirection.None);

		// magazines do not zoom beyond the page fitting the screen
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.zoomBackAnimation == null;
			}
		});
		assertEquals(1.0, page.getScale(), 1e-3);
	}
}
