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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.VideoView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.ActionBarContextView;
import com.ralvavan.dp.reader.engine.ClippingToolListener;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.glasspane.TocView;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadSeekBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.persistence.CacheHolder;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.draw.SimpleDrawActivity;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEKaraoke;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.motion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.reflow.ReflowWebViewActivity;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.services.search.DocumentsIndexManagerService;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.stats.StatEventType;
import com.ralvavan.stats.StatOperationListener;
import com.ralvavan.stats.StatsController;
import com.ralvavan.utils.R;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.MD5;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The reader opened on an AVE document folder made here, the way the reader factory's intent opens
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h600dp")
public class ReaderActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The readers of the tests before are not closed: they stay registered with the process-wide
	 * dispatcher and keep the guided reading where they left it with its zoom limit, and the
	 * annotation store keeps the application it was first opened with. Each test starts without
	 * them.
	 */
	@Before
	public void setUp() {
		DispatchListenersManager.releaseInstance();
		ReadingMotionNavigator.releaseInstance();
		ReadingMotionNavigator.maxZoom = 1.0f;
		CacheHolder.instance = null;
	}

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

	/**
	 * Two articles of two pages; the first page holds a button going to the second article's
	 * second page and an action frame opening a web page.
	 */
	private static final String ELEMENTS = "<document>"
			+ "<infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos>"
			+ "<articles><article id=\"a1\"><layouts><layout id=\"L1\"><page id=\"p1\" index=\"0\" width=\"1024\" height=\"768\">"
			+ "<image id=\"button\" x=\"0\" y=\"0\" width=\"200\" height=\"200\" isButton=\"1\"><fileSource path=\"button.png\"/>"
			+ "<actions><action name=\"goToPage\" articleId=\"a2\" pageIndex=\"1\"/></actions></image>"
			+ "<actionFrame id=\"web\" x=\"400\" y=\"0\" width=\"200\" height=\"200\"><actions><action name=\"goToWeb\" url=\"http://127.0.0.1/web\"/></actions></actionFrame>"
			+ "</page><page id=\"p2\" index=\"1\" width=\"1024\" height=\"768\"/></layout></layouts></article>"
			+ "<article id=\"a2\"><layouts><layout id=\"L1\"><page id=\"q1\" index=\"0\" width=\"1024\" height=\"768\"/>"
			+ "<page id=\"q2\" index=\"1\" width=\"1024\" height=\"768\"/></layout></layouts></article></articles></document>";

	private File elementsDocument(String document) throws Exception {
		File folder = tmp.newFolder("elements");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"), INFO, StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "document.xml"), document, StandardCharsets.UTF_8);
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
	 * A PDF issue of five spreads with text, the fourth one landscape, a contents file (one nested
	 * entry), a menu bar, reading zones read by a guided reader (711): four on the first spread,
	 * two on the third, one on the fourth; and a reflow reader linked to each zone of the first
	 * spread but the last and to the first zone of the third.
	 */
	private File pdfIssue() throws Exception {
		return pdfIssue("pdfissue", 680);
	}

	/**
	 * The same issue in the given folder, with each headline at y points from the page bottom.
	 */
	private File pdfIssue(String name, float y) throws Exception {
		File folder = tmp.newFolder(name);
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"), "<documentInfo><readers>"
				+ "<reader id=\"r1\" type=\"PDF\" fileName=\"reader.xml\" toc=\"toc.xml\" startReader=\"1\"><link target=\"r2\"><item source=\"sc1\" target=\"art1\"/><item source=\"sc2\" target=\"art2\"/><item source=\"sc3\" target=\"art3\"/><item source=\"sc5\" target=\"art4\"/></link></reader>"
				+ "<reader id=\"r2\" type=\"reflowHTML\" fileName=\"reflow.json\" templateName=\"template\"/></readers></documentInfo>", StandardCharsets.UTF_8);
		StringBuilder spreads = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			spreads.append("<spread pageId=\"s" + (i + 1) + "\" id=\"" + (i + 1) + "\" fileName=\"doc.pdf\" indexInPdf=\"" + i + "\" width=\"" + (i == 3 ? 800 : 600) + "\" height=\"" + (i == 3 ? 600 : 800) + "\"/>");
		}
		FileUtils.writeStringToFile(new File(folder, "reader.xml"), "<document canZoom=\"1\" zoomMax=\"3\"><pages>" + spreads + "</pages><structure>"
				+ "<page pageId=\"s1\"><scene id=\"sc1\" x=\"0.1\" y=\"0.3\" width=\"0.8\" height=\"0.2\"><shot id=\"sh1\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" type=\"0\"/></scene>"
				+ "<scene id=\"sc2\" x=\"0.1\" y=\"0.6\" width=\"0.8\" height=\"0.25\"><shot id=\"sh2\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" type=\"0\"/></scene>"
				+ "<scene id=\"sc3\" x=\"0.1\" y=\"0.17\" width=\"0.8\" height=\"0.11\"><shot id=\"sh3\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" type=\"0\"/></scene>"
				+ "<scene id=\"sc4\" x=\"0.1\" y=\"0.52\" width=\"0.8\" height=\"0.06\"><shot id=\"sh4\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" type=\"0\"/></scene></page>"
				+ "<page pageId=\"s3\"><scene id=\"sc5\" x=\"0.1\" y=\"0.2\" width=\"0.8\" height=\"0.2\"><shot id=\"sh5\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" type=\"0\"/></scene>"
				+ "<scene id=\"sc6\" x=\"0.1\" y=\"0.55\" width=\"0.8\" height=\"0.25\"><shot id=\"sh6\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" type=\"0\"/></scene></page>"
				+ "<page pageId=\"s4\"><scene id=\"sc7\" x=\"0.1\" y=\"0.3\" width=\"0.8\" height=\"0.3\"><shot id=\"sh7\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" type=\"0\"/></scene></page>"
				+ "<reader type=\"711\" scene_list=\"sc1,sc2,sc3,sc4,sc5,sc6,sc7\"><smartReading/></reader></structure></document>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "toc.xml"), "<contents>"
				+ "<content location=\"0/0/0\" locationType=\"0\"><title>Cover</title></content>"
				+ "<content location=\"2/0/0\" locationType=\"0\"><title>Part</title><content location=\"2/0/0\" locationType=\"0\"><title>Last</title></content></content>"
				+ "</contents>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "gui.xml"), "<gui><topToolbar enable=\"1\"><menuBar>"
				+ "<item type=\"1\"/><item type=\"20\"/><item type=\"16\"/><item type=\"14\"/><item type=\"24\"/><item type=\"11\"/><item type=\"13\"/>"
				+ "</menuBar></topToolbar><guidedReading mode=\"1\"/></gui>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "reflow.json"),
				"{\"sections\":[{\"articles\":[{\"id\":\"art1\",\"texts\":{\"title\":\"First story\"}},{\"id\":\"art2\",\"texts\":{\"title\":\"Second story\"}},{\"id\":\"art3\",\"texts\":{\"title\":\"Third story\"}},{\"id\":\"art4\",\"texts\":{\"title\":\"Fourth story\"}}]}]}", StandardCharsets.UTF_8);
		PDDocument pdf = new PDDocument();
		try {
			for (int i = 0; i < 5; i++) {
				PDPage page = new PDPage(i == 3 ? new PDRectangle(800, 600) : new PDRectangle(600, 800));
				pdf.addPage(page);
				PDPageContentStream text = new PDPageContentStream(pdf, page);
				text.beginText();
				text.setFont(PDType1Font.HELVETICA_BOLD, 36);
				text.newLineAtOffset(80, y);
				text.showText("Page " + (i + 1) + " headline");
				text.endText();
				text.close();
			}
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

	public static ReaderView waitForFirstPage(final ReaderActivity activity) throws Exception {
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ReaderView view = find(activity.getWindow().getDecorView(), ReaderView.class);
				return view != null && view.getCurrentLayoutContainer() != null && view.getCurrentLayoutContainer().loaded;
			}
		});
		return find(activity.getWindow().getDecorView(), ReaderView.class);
	}

	@Test
	public void readerWithTheRightHashShowsTheFirstPageOfTheDocument() throws Exception {
		File folder = document();
		ReaderActivity activity = open(ReaderActivity.class, folder, hashOf(folder, "issue-1")).get();
		ReaderView view = waitForFirstPage(activity);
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
		assertNull(find(activity.getWindow().getDecorView(), ReaderView.class));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pdfPagesAreZoomedAroundThePinch() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, pdfDocument(), null).get();
		LayoutContainer page = waitForFirstPage(activity).getCurrentLayoutContainer();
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
		final ReaderView view = waitForFirstPage(activity);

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
		final View screen = activity.getWindow().getDecorView();
		assertNull(find(screen, MenuBar.class));

		// a tap on the page (away from its frame) shows the menu bar, a second one hides it
		tap(activity, 600, 450);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(screen, MenuBar.class) != null;
			}
		});
		assertTrue(find(screen, MenuBar.class).isShown());

		tap(activity, 600, 450);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(screen, MenuBar.class) == null;
			}
		});
		assertNull(find(screen, MenuBar.class));
	}

	private static void tap(ReaderActivity activity, float x, float y) {
		View well = find(activity.getWindow().getDecorView(), ReaderView.class).getEventWellLayout();
		long time = SystemClock.uptimeMillis();
		well.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		well.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}


	@Test
	public void fingerTapsOnThePageRunTheActionsOfItsElements() throws Exception {
		final ReaderActivity activity = open(ReaderPrivateActivity.class, elementsDocument(ELEMENTS), null).get();
		final ReaderView view = waitForFirstPage(activity);

		// the page fits the 800x600 screen: the action frame opens its web page
		fingerTap(activity, 390, 50);
		assertEquals(LEWebViewFullScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the button goes to the second page of the other article, which is then the one shown
		fingerTap(activity, 50, 50);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentArticleIndex() == 1 && view.getCurrentLayoutContainer().loaded;
			}
		});
		assertEquals(1, view.getCurrentPageIndex());
		assertEquals("q2", view.getCurrentLayoutContainer().getPageModel().getId());
	}

	@Test
	public void aClosedReaderReportsNoActionOfTheReaderOpenedAfterIt() throws Exception {
		File folder = elementsDocument(ELEMENTS);
		ActivityController<? extends ReaderActivity> first = open(ReaderPrivateActivity.class, folder, null);
		waitForFirstPage(first.get());
		final List<String> reported = new ArrayList<String>();
		StatsController.getInstance(first.get()).addStatOperationListener(new StatOperationListener() {
			public void isAtPage(StatsController controller, String pageId, String templateId, String title) {}
			public void isAtSubPage(StatsController controller, String subPageId) {}
			public void watchVideo(StatsController controller, String media, long duration, double rate, String statsInfo) {}
			public void listenPodcast(StatsController controller, String media, long duration, double rate, String statsInfo) {}
			public void selectLink(StatsController controller, String item, String type) {}
			public void triggerAction(StatsController controller, StatEventType type, String info) {
				reported.add(type.toString());
			}
		});
		first.pause().stop().destroy();

		// the button of the next reader's page runs its action: the closed reader's stats do not hear of it
		ReaderActivity second = open(ReaderPrivateActivity.class, folder, null).get();
		waitForFirstPage(second);
		fingerTap(second, 50, 50);
		assertTrue(reported.isEmpty());
	}

	@Test
	public void theQuizPageGetsTheActorOfTheHostsConnectionAsItIsWritten() throws Exception {
		File folder = quizDocument();
		QuizzConnectionData connection = new QuizzConnectionData();
		connection.setActorName("Ann \"Jo\" Lee & Co");
		connection.setActorMail("ann+jo@example.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_ISSUE_ID, "issue-1");
		intent.putExtra(IReaderFactory.READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL, connection);
		ReaderActivity activity = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible().get();
		String loaded = quizUrl(activity);

		// the page reads its query as a browser does
		Uri url = Uri.parse(loaded);
		JsonObject actor = JsonParser.parseString(url.getQueryParameter("actor")).getAsJsonObject();
		assertEquals("Ann \"Jo\" Lee & Co", actor.getAsJsonArray("name").get(0).getAsString());
		assertEquals("mailto:ann+jo@example.com", actor.getAsJsonArray("mbox").get(0).getAsString());
		assertEquals("http://localhost:1510/", url.getQueryParameter("endpoint"));
	}

	@Test
	public void aQuizPageOpensWhenTheHostGivesNoConnection() throws Exception {
		File folder = quizDocument();
		ReaderActivity activity = open(ReaderPrivateActivity.class, folder, null).get();
		String loaded = quizUrl(activity);

		assertEquals("file://" + new File(folder, "quiz/index.html").getAbsolutePath(), loaded);
	}

	/** The elements document with a quiz page (type com.ralvavan.quizz2) on its first page. */
	private File quizDocument() throws Exception {
		File folder = elementsDocument(ELEMENTS.replace("</page><page id=\"p2\"", "<webView id=\"quiz\" typeId=\"com.ralvavan.quizz2\" x=\"0\" y=\"300\" width=\"400\" height=\"300\">"
				+ "<fileSource path=\"quiz\"/></webView></page><page id=\"p2\""));
		FileUtils.writeStringToFile(new File(folder, "quiz/index.html"), "<html><body>Quiz</body></html>", StandardCharsets.UTF_8);
		return folder;
	}

	/** @return the url the reader's quiz page loaded */
	private static String quizUrl(ReaderActivity activity) throws Exception {
		final LEWebView quiz = find(waitForFirstPage(activity), LEWebView.class);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return quiz.webView != null && shadowOf(quiz.webView).getLastLoadedUrl() != null;
			}
		});
		return shadowOf(quiz.webView).getLastLoadedUrl();
	}

	/**
	 * Three articles: the first of two wide pages, shown with bands above and below them, the
	 * others of one tall page, shown with bands beside it.
	 */
	private static final String ARTICLES = "<document>"
			+ "<infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos><articles>"
			+ "<article id=\"a1\"><layouts><layout id=\"L1\"><page id=\"p1\" index=\"0\" width=\"1024\" height=\"500\"/>"
			+ "<page id=\"p2\" index=\"1\" width=\"1024\" height=\"500\"/></layout></layouts></article>"
			+ "<article id=\"a2\"><layouts><layout id=\"L1\"><page id=\"q1\" index=\"0\" width=\"600\" height=\"800\"/></layout></layouts></article>"
			+ "<article id=\"a3\"><layouts><layout id=\"L1\"><page id=\"r1\" index=\"0\" width=\"600\" height=\"800\"/></layout></layouts></article>"
			+ "</articles></document>";

	@Test
	public void swipesTurnThePagesAndTheArticles() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, elementsDocument(ARTICLES), null).get();
		ReaderView view = waitForFirstPage(activity);

		// an upward swipe turns the first article's page, a downward one brings it back
		swipe(activity, 0, -300);
		assertEquals(1, view.getCurrentPageIndex());
		swipe(activity, 0, 300);
		assertEquals(0, view.getCurrentPageIndex());

		// left swipes go from article to article and stop at the last, right swipes come back
		for (int article : new int[] { 1, 2, 2 }) {
			swipe(activity, -300, 0);
			assertEquals(article, view.getCurrentArticleIndex());
		}
		swipe(activity, 300, 0);
		swipe(activity, 300, 0);
		assertEquals(0, view.getCurrentArticleIndex());
	}

	@Test
	public void anArticleReachedBySwipesShowsItsOwnPages() throws Exception {
		String fourArticles = ARTICLES.replace("</articles>", "<article id=\"a4\"><layouts><layout id=\"L1\"><page id=\"s1\" index=\"0\" width=\"1024\" height=\"500\"/>"
				+ "<page id=\"s2\" index=\"1\" width=\"1024\" height=\"500\"/></layout></layouts></article></articles>");
		ReaderActivity activity = open(ReaderPrivateActivity.class, elementsDocument(fourArticles), null).get();
		ReaderView view = waitForFirstPage(activity);

		// the fourth article takes the view the first one left, with the pages of its own
		swipeTo(activity, view, 3);
		assertEquals("s1", view.getCurrentLayoutContainer().getPageModel().getId());
		swipe(activity, 0, -300);
		assertEquals("s2", view.getCurrentLayoutContainer().getPageModel().getId());
	}

	/**
	 * A finger dragged by (dx, dy) from the middle of the reader's view and lifted; the screen is
	 * then drawn for a second.
	 */
	private static void swipe(ReaderActivity activity, float dx, float dy) throws Exception {
		View well = find(activity.getWindow().getDecorView(), ReaderView.class).getEventWellLayout();
		long time = SystemClock.uptimeMillis();
		well.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400, 300, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			well.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, 400 + dx * i / 10, 300 + dy * i / 10, 0));
		}
		well.dispatchTouchEvent(MotionEvent.obtain(time, time + 210, MotionEvent.ACTION_UP, 400 + dx, 300 + dy, 0));
		waitFor(activity, new Callable<Boolean>() {
			private int frames;

			@Override
			public Boolean call() {
				return ++frames > 20;
			}
		});
	}

	@Test
	public void theDrawActionOpensItsPadAndTheStartActionPlaysTheVideo() throws Exception {
		String page = "<page id=\"p1\" index=\"0\" width=\"1024\" height=\"768\">"
				+ "<actionFrame id=\"draw\" x=\"0\" y=\"0\" width=\"200\" height=\"200\"><actions><action name=\"809\"><simpleDraw/></action></actions></actionFrame>"
				+ "<actionFrame id=\"play\" x=\"400\" y=\"0\" width=\"200\" height=\"200\"><actions><action name=\"812\" contentId=\"v1\"/></actions></actionFrame>"
				+ "<video id=\"v1\" x=\"0\" y=\"300\" width=\"320\" height=\"300\" channel=\"3\" fullscreen=\"1\" caption=\"A caption\"><fileSource path=\"clip.mp4\"/></video>"
				+ "<video id=\"v2\" x=\"64\" y=\"610\" width=\"896\" height=\"158\" caption=\"A caption\"><fileSource path=\"clip.mp4\"/></video></page>";
		File folder = elementsDocument(ELEMENTS.replaceFirst("<page id=\"p1\".*?</page>", page));
		final ReaderActivity activity = open(ReaderPrivateActivity.class, folder, null).get();
		LayoutElement<?> video = waitForFirstPage(activity).getCurrentLayoutContainer().getChildrenCollection().get("v1");

		fingerTap(activity, 50, 50);
		Intent draw = shadowOf(activity).getNextStartedActivity();
		assertEquals(SimpleDrawActivity.class.getName(), draw.getComponent().getClassName());
		SimpleDrawActivity pad = Robolectric.buildActivity(SimpleDrawActivity.class, draw).setup().get();
		assertTrue(find(pad.getWindow().getDecorView(), LEDraw.class).isShown());

		fingerTap(activity, 350, 50);
		VideoView player = find(video, VideoView.class);
		assertTrue(player.isShown());
		assertEquals(new File(folder, "clip.mp4").getAbsolutePath(), shadowOf(player).getVideoURIString());
		assertTrue(LayoutElementMedia.isRegistered(3, (LayoutElementMedia<?>) video));

		// once prepared, a tap shows the 250 px wide video's controls: beside the caption, fullscreen stays on them
		String clip = new File(folder, "clip.mp4").getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer media = new MediaPlayer();
		media.setDataSource(clip);
		media.prepare();
		shadowOf(player).getOnPreparedListener().onPrepared(media);
		fingerTap(activity, 100, 300);
		View fullscreen = video.findViewById(R.id.fullscreen);
		int[] at = new int[2];
		fullscreen.getLocationOnScreen(at);
		fingerTap(activity, at[0] + fullscreen.getWidth() / 2f, at[1] + fullscreen.getHeight() / 2f);
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(LEVideoFullScreenActitvity.class.getName(), full.getComponent().getClassName());
		assertEquals("A caption", full.getStringExtra("ExtraCaption"));

		// the 700 px wide video, started and prepared, shows its whole caption beside its controls
		LayoutElement<?> wide = waitForFirstPage(activity).getCurrentLayoutContainer().getChildrenCollection().get("v2");
		fingerTap(activity, 400, 500);
		shadowOf(find(wide, VideoView.class)).getOnPreparedListener().onPrepared(media);
		fingerTap(activity, 400, 500);
		TextView caption = wide.findViewById(R.id.caption);
		assertTrue(caption.isShown() && caption.getHeight() >= caption.getLayout().getHeight());
	}

	/**
	 * Three games on the second page: a hide-and-seek with two spots, a spot-the-differences
	 * with one difference, and a sub layout of two pages turned by horizontal swipes, under the
	 * middle of the screen; a frame showing its first page, and a karaoke.
	 */
	private static final String GAMES = "<page id=\"p3\" index=\"2\" width=\"1024\" height=\"768\">"
			+ "<hideAndSeek id=\"has\" x=\"0\" y=\"0\" width=\"500\" height=\"380\"><page width=\"500\" height=\"380\">"
			+ "<actionFrame id=\"s1\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"/>"
			+ "<actionFrame id=\"s2\" x=\"300\" y=\"0\" width=\"100\" height=\"100\"/></page>"
			+ "<hiddenThings><item name=\"keys\"><spot><objectReference id=\"s1\"/></spot><spot><objectReference id=\"s2\"/></spot></item></hiddenThings>"
			+ "<spotCount><objectReference id=\"count\"/></spotCount><finishedActions><action name=\"goToWeb\" url=\"http://127.0.0.1/found\"/></finishedActions></hideAndSeek>"
			+ "<spotDifferences id=\"sd\" x=\"524\" y=\"0\" width=\"500\" height=\"380\"><page width=\"500\" height=\"380\">"
			+ "<subLayout x=\"0\" y=\"0\" width=\"250\" height=\"380\"><page width=\"250\" height=\"380\"><image id=\"d1\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"><fileSource path=\"d1.png\"/></image></page></subLayout>"
			+ "<subLayout x=\"250\" y=\"0\" width=\"250\" height=\"380\"><page width=\"250\" height=\"380\"><frame id=\"d2\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"/></page></subLayout>"
			+ "</page><hiddenThings><marker><fileSource path=\"mark.png\"/></marker><item name=\"diffs\"><spot><objectReference id=\"d1\"/></spot></item></hiddenThings>"
			+ "<finishedActions><action name=\"goToWeb\" url=\"http://127.0.0.1/different\"/></finishedActions></spotDifferences>"
			+ "<subLayout id=\"sub\" x=\"262\" y=\"380\" width=\"500\" height=\"300\" scrollDirection=\"2\" showArrows=\"1\"><page width=\"500\" height=\"300\">"
			+ "<frame id=\"green\" x=\"0\" y=\"0\" width=\"500\" height=\"300\"/></page><page width=\"500\" height=\"300\"/></subLayout>"
			+ "<actionFrame id=\"first\" x=\"800\" y=\"600\" width=\"200\" height=\"150\"><actions><action name=\"802\" targetId=\"sub\" index=\"0\"/></actions></actionFrame>"
			+ "<karaoke id=\"k1\" x=\"0\" y=\"420\" width=\"250\" height=\"200\" channel=\"4\" version=\"2.0\"><audio><fileSource path=\"song.mp3\"/></audio>"
			+ "<highlight><solidColor color=\"#FFFF0080\"/></highlight><words><word><rect x=\"0\" y=\"0\" width=\"250\" height=\"100\"/></word></words>"
			+ "<pdf x=\"0\" y=\"0\" width=\"250\" height=\"200\"><fileSource path=\"page.pdf\"/></pdf></karaoke>"
			+ "<text id=\"count\" x=\"800\" y=\"400\" width=\"200\" height=\"100\"><richText><span>count</span></richText></text></page>";

	@Test
	public void theSubLayoutGamesShowAtTheirSizePlayAndLeaveWithTheirPage() throws Exception {
		File folder = elementsDocument(ELEMENTS.replaceFirst("768\"/></layout>", "768\"/>" + GAMES + "</layout>").replace("a2\" pageIndex=\"1", "a1\" pageIndex=\"2"));
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "mark.png"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(new File(folder, "song.mp3").getAbsolutePath())),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		final ReaderActivity activity = open(ReaderPrivateActivity.class, folder, null).get();
		final ReaderView view = waitForFirstPage(activity);
		fingerTap(activity, 50, 50);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentPageIndex() == 2 && view.getCurrentLayoutContainer().loaded;
			}
		});

		// the first page's button lands on the games: the two pictures are the same size side by side
		LayoutContainer game = ((LESubLayout) view.getCurrentLayoutContainer().getChildrenCollection().get("sd")).getCurrentLayoutContainer();
		LESubLayout first = (LESubLayout) game.getChildrenCollection().get("sd-LAYOUT1"), second = (LESubLayout) game.getChildrenCollection().get("sd-LAYOUT2");
		assertEquals(first.getWidth(), second.getWidth(), 1);
		assertEquals(first.getHeight(), second.getHeight());
		assertEquals(first.getRight(), second.getLeft());

		// both spots found, then the difference on its copy in the second picture, marked in both:
		// each game runs its finished actions
		fingerTap(activity, 20, 20);
		fingerTap(activity, 254, 20);
		waitForStartedActivity(activity);
		assertEquals("http://127.0.0.1/found", shadowOf(activity).getNextStartedActivity().getStringExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK));
		fingerTap(activity, 620, 20);
		waitForStartedActivity(activity);
		assertEquals("http://127.0.0.1/different", shadowOf(activity).getNextStartedActivity().getStringExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK));
		assertEquals(4, find(first.getCurrentLayoutContainer().getChildrenCollection().get("d1"), ImageView.class).getDrawable().getIntrinsicWidth());
		assertEquals(4, find(second.getCurrentLayoutContainer().getChildrenCollection().get("d1-CLONE"), ImageView.class).getDrawable().getIntrinsicWidth());

		// a tap on the karaoke's word plays its song
		final LEKaraoke karaoke = (LEKaraoke) view.getCurrentLayoutContainer().getChildrenCollection().get("k1");
		fingerTap(activity, 50, 350);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return karaoke.getMediaPlayerCurrentPosition() > 0;
			}
		});
		assertTrue(karaoke.getMediaPlayerCurrentPosition() > 0);

		// a swipe on the sub layout turns its page and not the article's; the frame turns it back
		final LESubLayout sub = (LESubLayout) view.getCurrentLayoutContainer().getChildrenCollection().get("sub");
		swipe(activity, -300, 0);
		assertEquals(2, view.getCurrentPageIndex());
		assertEquals(sub.getLayoutElementDescription().getPages().get(1), sub.getCurrentLayoutContainer().getPageModel());
		fingerTap(activity, 700, 520);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sub.getCurrentLayoutContainer().getPageModel() == sub.getLayoutElementDescription().getPages().get(0);
			}
		});
		assertEquals(sub.getLayoutElementDescription().getPages().get(0), sub.getCurrentLayoutContainer().getPageModel());

		view.goToPage(1, 0);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentArticleIndex() == 1 && view.getCurrentLayoutContainer().loaded;
			}
		});
		assertEquals("q1", view.getCurrentLayoutContainer().getPageModel().getId());
	}

	@Test
	public void aTapOnAPdfSceneRunsItsActions() throws Exception {
		File folder = pdfDocument();
		FileUtils.writeStringToFile(new File(folder, "reader.xml"), PDF_READER.replace("</pages>", "</pages><structure><page pageId=\"s1\">"
				+ "<scene id=\"sc1\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\"><actions><action name=\"goToWeb\" url=\"http://127.0.0.1/scene\"/></actions></scene>"
				+ "</page></structure>"), StandardCharsets.UTF_8);
		ReaderActivity activity = open(ReaderPrivateActivity.class, folder, null).get();
		waitForFirstPage(activity);

		// the 600x800 page is shown 450x600 in the middle of the screen, its scene on the upper left quarter
		fingerTap(activity, 250, 100);
		assertEquals("http://127.0.0.1/scene", shadowOf(activity).getNextStartedActivity().getStringExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK));
	}

	@Test
	public void theMenuBarOpensTheGalleryAndResizesTheText() throws Exception {
		File folder = elementsDocument(ELEMENTS.replace("</actionFrame>", "</actionFrame><textResizable id=\"text\" x=\"0\" y=\"300\" width=\"400\" height=\"200\"><fileSource path=\"site\"/></textResizable>"));
		FileUtils.writeStringToFile(new File(folder, "site/index.html"), "<html><body>Text</body></html>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "gallery.xml"), "<gallery><image id=\"g1\"><fileSource path=\"g1.png\"/></image></gallery>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "magazine.xml"), "<gui><topToolbar enable=\"1\"><menuBar>"
				+ "<item type=\"19\"/><item type=\"5\"/><item type=\"6\"/></menuBar></topToolbar></gui>", StandardCharsets.UTF_8);
		final ReaderActivity activity = open(ReaderPrivateActivity.class, folder, null).get();
		LETextResizable text = (LETextResizable) waitForFirstPage(activity).getCurrentLayoutContainer().getChildrenCollection().get("text");
		fingerTap(activity, 600, 450);
		final View menuBar = find(activity.getWindow().getDecorView(), MenuBar.class);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return menuBar.isShown();
			}
		});

		tap(menuItem(menuBar, "Gallery"));
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, ((AVEGallery) gallery.getSerializableExtra(GalleryActivity.EXTRA_GALLERY)).getImageCollection().size());

		// A+ makes the text bigger by a tenth, A- smaller
		tap(menuItem(menuBar, "A+"));
		assertEquals(1.1, text.textScale, 1e-4);
		tap(menuItem(menuBar, "A-"));
		assertEquals(1.0, text.textScale, 1e-4);
	}

	private static View menuItem(View view, String title) {
		if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = menuItem(((ViewGroup) view).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void framesPlayAndStopTheSoundOfThePage() throws Exception {
		File folder = elementsDocument("<document><infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos>"
				+ "<articles><article id=\"a1\"><layouts><layout id=\"L1\"><page id=\"p1\" index=\"0\" width=\"1024\" height=\"768\">"
				+ "<sound id=\"song\" x=\"0\" y=\"400\" width=\"200\" height=\"100\" channel=\"5\"><fileSource path=\"song.mp3\"/></sound>"
				+ "<actionFrame id=\"play\" x=\"0\" y=\"0\" width=\"200\" height=\"200\"><actions><action name=\"813\" targetId=\"song\"/></actions></actionFrame>"
				+ "<actionFrame id=\"stop\" x=\"400\" y=\"0\" width=\"200\" height=\"200\"><actions><action name=\"814\" targetId=\"song\"/></actions></actionFrame>"
				+ "</page><page id=\"p2\" index=\"1\" width=\"1024\" height=\"768\"/></layout></layouts></article></articles></document>");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(new File(folder, "song.mp3").getAbsolutePath())),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ReaderActivity activity = open(ReaderPrivateActivity.class, folder, null).get();
		final ReaderView view = waitForFirstPage(activity);
		LESound song = find(view, LESound.class);

		fingerTap(activity, 50, 50);
		assertTrue(song.isMediaPlaying());
		assertTrue(LayoutElementMedia.isRegistered(5, song));

		// stopping frees the channel of the sound
		fingerTap(activity, 350, 50);
		assertFalse(song.isMediaPlaying());
		assertFalse(LayoutElementMedia.isRegistered(5, song));

		// played again, the sound stops when its page is left
		fingerTap(activity, 50, 50);
		assertTrue(song.isMediaPlaying());
		view.goToPage(0, 1);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentPageIndex() == 1;
			}
		});
		assertFalse(song.isMediaPlaying());
	}

	@Test
	public void theMazeBallDraggedByTheFingerIntoTheGoalRunsItsActions() throws Exception {
		File folder = elementsDocument(ELEMENTS.replaceFirst("<page id=\"p1\".*?</page>", "<page id=\"p1\" index=\"0\" width=\"1024\" height=\"768\">"
				+ "<frame id=\"ball\" x=\"100\" y=\"100\" width=\"60\" height=\"60\"/><frame id=\"goal\" x=\"760\" y=\"460\" width=\"160\" height=\"160\"/>"
				+ "<simpleMaze2 id=\"maze\" x=\"0\" y=\"0\" width=\"1024\" height=\"768\"><cursor><objectReference id=\"ball\"/></cursor><actionZone mode=\"0\">"
				+ "<objectReference id=\"goal\"/><actions><action name=\"goToWeb\" url=\"http://127.0.0.1/goal\"/></actions></actionZone></simpleMaze2></page>"));
		// The maze's world steps on its own timer, in real time, and moves the ball on the screen:
		// frames are drawn only as the clock is moved on, with the time that passes
		ShadowChoreographer.setPaused(true);
		ActivityController<? extends ReaderActivity> reader = open(ReaderPrivateActivity.class, folder, null);
		final ReaderActivity activity = reader.get();
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(activity.getWindow().getDecorView(), ReaderView.class) != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		final LayoutContainer page = waitForFirstPage(activity).getCurrentLayoutContainer();
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.getChildrenCollection().get("maze").getLayoutElementDescription().getStatus().getState() == Status.LoadState.Loaded;
			}
		});
		// the ball is drawn the way up of its picture
		View ball = page.getChildrenCollection().get("ball"), goal = page.getChildrenCollection().get("goal");
		assertEquals(0, ball.getRotation(), 0);

		// once a frame has laid the ball out where the world puts it, the finger drags it from its
		// place on the screen to the goal's
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		View screen = activity.getWindow().getDecorView();
		int[] from = new int[2], to = new int[2];
		ball.getLocationOnScreen(from);
		goal.getLocationOnScreen(to);
		float x = from[0] + ball.getWidth() / 2f, y = from[1] + ball.getHeight() / 2f;
		float dx = (to[0] + goal.getWidth() / 2f - x) / 40, dy = (to[1] + goal.getHeight() / 2f - y) / 40;
		long time = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			Thread.sleep(16);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx * 40, y + dy * 40, 0));
		waitForStartedActivity(activity);
		assertEquals("http://127.0.0.1/goal", shadowOf(activity).getNextStartedActivity().getStringExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK));
		// closed, the reader stops the world's timer, which would go on posting to the next tests' looper
		reader.pause().stop().destroy();
	}

	/**
	 * Game results come back from the tasks' background thread to the main looper: waits for the
	 * activity they start.
	 */
	private static void waitForStartedActivity(final ReaderActivity activity) throws Exception {
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
	}

	/**
	 * A finger tap on the reader's view, left alone long enough to be confirmed as a single tap.
	 */
	public static void fingerTap(ReaderActivity activity, float x, float y) throws Exception {
		tap(activity, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void clippingPageGridAndQuitRequestsReachTheReader() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, document(), null).get();
		final ReaderView view = waitForFirstPage(activity);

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
	public void thePageGridAndTheClippingToolOpenFromTheMenuBar() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, pdfIssue(), null).get();
		ReaderView view = waitForFirstPage(activity);

		// "Clip" opens the clipping tool on the page, "Pages" the grid of the document's pages
		tap(shownMenuItem(activity, MenuBarItemDescription.TYPE_SCREENSHOT));
		ClippingToolActivity clipping = Robolectric.buildActivity(ClippingToolActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertFalse(clipping.isFinishing());
		// a tap on the last page goes to it
		tapPageGridCell(activity, 2);
		waitForArticle(activity, view, 2);
	}

	@Test
	public void aPageGridCellGoesToItsPageAmongThePagesOfEveryArticle() throws Exception {
		File folder = elementsDocument(ARTICLES);
		FileUtils.writeStringToFile(new File(folder, "magazine.xml"), "<gui><topToolbar enable=\"1\"><menuBar><item type=\"14\"/></menuBar></topToolbar></gui>", StandardCharsets.UTF_8);
		ReaderActivity activity = open(ReaderPrivateActivity.class, folder, null).get();
		ReaderView view = waitForFirstPage(activity);

		// the first article has two pages: the third cell is the page of the second article
		tapPageGridCell(activity, 2);
		waitForArticle(activity, view, 1);
		assertEquals(0, view.getCurrentPageIndex());
	}

	/**
	 * The menu bar's item of the given type, once a tap on the page has shown the bar.
	 */
	public static View shownMenuItem(final ReaderActivity activity, final int type) throws Exception {
		tap(activity, 60, 300);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View item = menuItem(activity.getWindow().getDecorView(), type);
				return item != null && item.isShown();
			}
		});
		return menuItem(activity.getWindow().getDecorView(), type);
	}

	/**
	 * Opens the page grid from the menu bar, taps the given cell and hands the grid's answer back
	 * to the reader.
	 */
	private static void tapPageGridCell(ReaderActivity activity, int cell) throws Exception {
		tap(shownMenuItem(activity, MenuBarItemDescription.TYPE_SHOW_ALL_PAGES));
		Intent pages = shadowOf(activity).getNextStartedActivity();
		MatriceViewActivity grid = Robolectric.buildActivity(MatriceViewActivity.class, pages).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView cells = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
		View tapped = cells.getChildAt(cell);
		long time = SystemClock.uptimeMillis();
		cells.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, tapped.getLeft() + tapped.getWidth() / 2f, tapped.getTop() + tapped.getHeight() / 2f, 0));
		cells.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, tapped.getLeft() + tapped.getWidth() / 2f, tapped.getTop() + tapped.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		shadowOf(activity).receiveResult(pages, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
	}

	@Test
	public void glasspaneBarsAreMadeFromTheirClassNames() throws Exception {
		File folder = document();
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"), INFO.replace("fileName=\"document.xml\"", "fileName=\"document.xml\" toc=\"toc.xml\""), StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "toc.xml"), "<contents><content location=\"0/2/0\" locationType=\"0\"><title>Last</title></content></contents>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "magazine.xml"), "<gui><topToolbar enable=\"1\"><menuBar>"
				+ "<item type=\"20\" title=\"Contents\"/></menuBar></topToolbar></gui>", StandardCharsets.UTF_8);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_OPTION_GLASSPANE_BARS, new String[] {
				"com.ralvavan.dp.reader.glasspane.OldMenuBar", "com.ralvavan.dp.reader.glasspane.SearchBar", "com.ralvavan.dp.reader.glasspane.TocBar", "no.such.Bar" });
		ReaderActivity activity = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible().get();
		waitForFirstPage(activity);

		// the old interface replaces the bars: the menu bar and the contents are made, the search
		// bar (no search index) and the unknown class are left out
		Glasspane glasspane = find(activity.getWindow().getDecorView(), Glasspane.class);
		assertNotNull(glasspane);
		assertEquals(glasspane, find(activity.getWindow().getDecorView(), MenuBar.class).getParent());
		assertEquals(2, glasspane.getChildCount());
		TocView contents = (TocView) glasspane.getChildAt(1);

		// a tap on the page shows the glasspane, hidden at the start, with the contents closed
		// until its Contents item opens them
		assertEquals(View.GONE, glasspane.getVisibility());
		fingerTap(activity, 400, 300);
		assertEquals(View.VISIBLE, glasspane.getVisibility());
		assertFalse(contents.isShown());
		tap(menuItem(activity.getWindow().getDecorView(), MenuBarItemDescription.TYPE_TOC));
		assertTrue(contents.isShown());
	}

	@Test
	public void glasspaneSearchBarFindsThePagesOfTheIndex() throws Exception {
		File folder = document();
		FileUtils.writeStringToFile(new File(folder, "magazine.xml"), "<gui><topToolbar enable=\"1\"><menuBar>"
				+ "<item type=\"16\" title=\"Search\"/></menuBar></topToolbar></gui>", StandardCharsets.UTF_8);
		SQLiteDatabase index = SQLiteDatabase.openOrCreateDatabase(new File(folder, "search.db"), null);
		index.execSQL("CREATE TABLE Page (ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, Rendition INTEGER, PdfUrl TEXT, Thumbnail TEXT, Caption TEXT, PageId INTEGER, Text TEXT)");
		index.execSQL("INSERT INTO Page (ArticleId, LayoutCode, SpreadId, Rendition, PageId, Text) VALUES (0, 'L1', 2, 0, 0, 'Whales of the deep sea')");
		index.close();
		// the search service the reader binds, as the system gives it
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), DocumentsIndexManagerService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.setupService(DocumentsIndexManagerService.class).onBind(bind));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
		intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, folder.getAbsolutePath());
		intent.putExtra(IReaderFactory.READER_EXTRA_OPTION_GLASSPANE_BARS, new String[] {
				"com.ralvavan.dp.reader.glasspane.OldMenuBar", "com.ralvavan.dp.reader.glasspane.SearchBar" });
		ReaderActivity activity = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().visible().get();
		final ReaderView view = waitForFirstPage(activity);

		// a tap shows the glasspane, its Search item opens the search bar
		fingerTap(activity, 400, 300);
		SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
		assertFalse(search.isShown());
		tap(menuItem(activity.getWindow().getDecorView(), MenuBarItemDescription.TYPE_SEARCH));
		assertTrue(search.isShown());

		// a word typed in the search bar lists the page that holds it, a tap on it goes there
		tap(find(search, EditText.class));
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("whales".toCharArray())) {
			activity.dispatchKeyEvent(key);
		}
		final ListView results = find(search, ListView.class);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.getChildCount() > 0;
			}
		});
		assertEquals(1, results.getAdapter().getCount());
		long time = SystemClock.uptimeMillis();
		results.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, results.getChildAt(0).getHeight() / 2f, 0));
		results.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, results.getChildAt(0).getHeight() / 2f, 0));
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentPageIndex() == 2 && view.getCurrentLayoutContainer().loaded;
			}
		});
		assertEquals(2, view.getCurrentPageIndex());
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

	public static <T> T find(View view, Class<T> type) {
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
		final LayoutContainer page = waitForFirstPage(activity).getCurrentLayoutContainer();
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

	/**
	 * A finger tap on a view of the screen, in its middle.
	 */
	public static void tap(View view) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The item of the menu bar of the given type.
	 */
	private static View menuItem(View view, int type) {
		if (view.getTag() instanceof MenuBarItemDescription && ((MenuBarItemDescription) view.getTag()).getType() == type) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = menuItem(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Shows the menu bar with a tap beside the page, opens the contents from it and taps the
	 * entries of the given titles, in turn.
	 */
	private static void goThroughContents(final ReaderActivity activity, String... titles) throws Exception {
		tap(activity, 60, 300);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View contents = menuItem(activity.getWindow().getDecorView(), MenuBarItemDescription.TYPE_TOC);
				return contents != null && contents.isShown();
			}
		});
		tap(menuItem(activity.getWindow().getDecorView(), MenuBarItemDescription.TYPE_TOC));
		for (final String title : titles) {
			waitFor(activity, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return row(activity, title) != null;
				}
			});
			View row = row(activity, title);
			ListView entries = (ListView) row.getParent();
			long time = SystemClock.uptimeMillis();
			entries.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
			entries.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View row(ReaderActivity activity, String title) {
		TocView contents = find(activity.getWindow().getDecorView(), TocView.class);
		ListView entries = contents != null ? find(contents, ListView.class) : null;
		for (int i = 0; entries != null && entries.isShown() && i < entries.getChildCount(); i++) {
			TextView text = find(entries.getChildAt(i), TextView.class);
			if (text != null && title.equals(text.getText().toString())) {
				return entries.getChildAt(i);
			}
		}
		return null;
	}

	private static void waitForArticle(ReaderActivity activity, final ReaderView view, final int article) throws Exception {
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentArticleIndex() == article && view.getCurrentLayoutContainer() != null && view.getCurrentLayoutContainer().loaded;
			}
		});
		assertEquals(article, view.getCurrentArticleIndex());
	}

	@Test
	public void theContentsGoToTheLastPageAndBackToTheFirst() throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, pdfIssue(), null).get();
		ReaderView view = waitForFirstPage(activity);

		// the nested entry goes to the third page, the first one back to the cover
		goThroughContents(activity, "Part", "Last");
		waitForArticle(activity, view, 2);
		// the contents close on the jump; the spread bar under them numbers the five spreads
		assertFalse(find(activity.getWindow().getDecorView(), TocView.class).isShown());
		assertEquals(5, find(activity.getWindow().getDecorView(), SpreadSeekBar.class).get_maxDisplay());
		// a tap beside the page hides the bars
		fingerTap(activity, 60, 300);
		goThroughContents(activity, "Cover");
		waitForArticle(activity, view, 0);
		assertEquals("1", view.getCurrentLayoutContainer().getPageModel().getId());
	}

	private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && view.isShown()) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			findAll(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	/**
	 * Opens the PDF issue, waits for its first page and taps the reading zone at the height y.
	 */
	private ReaderActivity tapReadingZone(float y) throws Exception {
		ReaderActivity activity = open(ReaderPrivateActivity.class, pdfIssue(), null).get();
		waitForFirstPage(activity);
		tapReadingZone(activity, y);
		return activity;
	}

	/**
	 * Taps the reading zone at the height y of the whole page and waits for the guided reading to
	 * frame it.
	 */
	private static void tapReadingZone(final ReaderActivity activity, float y) throws Exception {
		tap(activity, 400, y);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RMNavigationBar bar = find(activity.getWindow().getDecorView(), RMNavigationBar.class);
				return bar != null && bar.isShown() && !find(activity.getWindow().getDecorView(), ReaderView.class).isAnimating();
			}
		});
	}

	@Test
	public void aTapOnAReadingZoneStartsTheGuidedReading() throws Exception {
		ReaderActivity activity = tapReadingZone(430);
		final ReaderView view = find(activity.getWindow().getDecorView(), ReaderView.class);

		// the page is zoomed under the navigation bar of the guided reading, which is on the lowest
		// zone: the bar's reflow button opens the article of that zone
		RMNavigationBar bar = find(activity.getWindow().getDecorView(), RMNavigationBar.class);
		assertTrue(bar.isShown());
		assertFramed(view.getCurrentLayoutContainer(), 0.6, 0.85);
		List<ImageView> buttons = findAll(bar, ImageView.class, new ArrayList<ImageView>());
		tap(buttons.get(2));
		assertEquals("art2", shadowOf(activity).getNextStartedActivity().getStringExtra("ExtraTargetId"));

		// its previous button frames the first zone, its next button the lowest again
		String[] articles = {"art1", "art2"};
		double[][] zones = {{0.3, 0.5}, {0.6, 0.85}};
		for (int i = 0; i < 2; i++) {
			tap(buttons.get(i == 0 ? 0 : buttons.size() - 1));
			waitForStill(activity, view);
			assertFramed(view.getCurrentLayoutContainer(), zones[i][0], zones[i][1]);
			tap(buttons.get(2));
			assertEquals(articles[i], shadowOf(activity).getNextStartedActivity().getStringExtra("ExtraTargetId"));
		}

		// next runs the guided reading on to the third page's first zone
		for (int i = 0; i < 2; i++) {
			tap(buttons.get(buttons.size() - 1));
			waitForStill(activity, view);
		}
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getCurrentArticleIndex() == 2 && view.getCurrentLayoutContainer().getScale() > 1 && !view.isAnimating();
			}
		});
		assertFramed(view.getCurrentLayoutContainer(), 0.2, 0.4);
		// closed, the page is shown whole again, as high as the screen
		tap(buttons.get(buttons.size() - 2));
		waitForStill(activity, view);
		assertEquals(view.getCurrentLayoutContainer().getHeight(), view.getCurrentLayoutContainer().getBounds().size.height, 1.0);

		// closed, it starts again from the zone tapped on the page shown next, whichever page it
		// was on: the first, the fourth (its single zone, which a second tap zooms out of), the
		// third, the first again; next and previous go on from the tapped zone
		int[] pages = {0, 3, 2, 0};
		double[][] frames = {{0.3, 0.5, 0.6, 0.85}, {0.3, 0.6}, {0.2, 0.4, 0.55, 0.8}, {0.3, 0.5, 0.6, 0.85}};
		for (int i = 0; i < pages.length; i++) {
			swipeTo(activity, view, pages[i]);
			float y = (float) (frames[i][0] + frames[i][1]) * 300;
			fingerTap(activity, 400, y);
			for (int step = 0; step < (frames[i].length > 2 ? 3 : 1); step++) {
				if (step > 0) {
					tap(buttons.get(step == 1 ? buttons.size() - 1 : 0));
				}
				waitForStill(activity, view);
				assertFramed(view.getCurrentLayoutContainer(), frames[i][step % 2 * 2], frames[i][step % 2 * 2 + 1]);
			}
			if (frames[i].length > 2) {
				tap(buttons.get(buttons.size() - 2));
			} else {
				fingerTap(activity, 400, y);
			}
			waitForStill(activity, view);
			assertEquals(1.0, view.getCurrentLayoutContainer().getScale(), 1e-6);
		}
	}

	/**
	 * The page is zoomed on the zone between the heights top and bottom (fractions of the page),
	 * centred across the page: the zone is in the middle of the screen, as far as the page's edges
	 * let it.
	 */
	private static void assertFramed(LayoutContainer page, double top, double bottom) {
		Constants.Rect bounds = page.getBounds();
		assertTrue(page.getScale() > 1.0);
		assertEquals(page.getWidth() / 2.0, bounds.origin.x + bounds.size.width / 2, 1.0);
		assertEquals(page.getHeight() / 2.0, bounds.origin.y + (top + bottom) / 2 * bounds.size.height, 40.0);
	}

	@Test
	public void aDoubleTapOnAReadingZoneOffersTheGuidedReading() throws Exception {
		final ReaderActivity activity = open(ReaderPrivateActivity.class, pdfIssue(), null).get();
		final ReaderView view = waitForFirstPage(activity);

		// a double tap on the second zone of page 1, of page 3, then of page 1 after the guided
		// reading of page 3 (closed before turning the pages), shows the detector bar of the
		// guided reading; its begin button starts the guided reading on the first zone of that
		// page's motion: the page is zoomed with that zone whole above the guided reading's bar
		int[] pages = {0, 2, 0};
		double[][] zones = {{0.3, 0.5}, {0.2, 0.4}, {0.3, 0.5}};
		for (int i = 0; i < pages.length; i++) {
			if (i > 0) {
				List<ImageView> buttons = findAll(find(activity.getWindow().getDecorView(), RMNavigationBar.class), ImageView.class, new ArrayList<ImageView>());
				tap(buttons.get(buttons.size() - 2));
				waitForStill(activity, view);
				swipeTo(activity, view, pages[i]);
			}
			doubleTap(activity, 400, 420);
			waitFor(activity, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					RMDetectorBar bar = find(activity.getWindow().getDecorView(), RMDetectorBar.class);
					return bar != null && bar.isShown();
				}
			});
			RMDetectorBar detector = find(activity.getWindow().getDecorView(), RMDetectorBar.class);
			assertTrue(detector.isShown());
			tap(findAll(detector, ImageView.class, new ArrayList<ImageView>()).get(1));
			waitFor(activity, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					RMNavigationBar bar = find(activity.getWindow().getDecorView(), RMNavigationBar.class);
					return bar != null && bar.isShown() && !view.isAnimating();
				}
			});
			RMNavigationBar bar = find(activity.getWindow().getDecorView(), RMNavigationBar.class);
			assertTrue(bar.isShown());
			assertFalse(detector.isShown());
			LayoutContainer page = view.getCurrentLayoutContainer();
			Constants.Rect bounds = page.getBounds();
			assertTrue(page.getScale() > 1.0);
			assertTrue(bounds.origin.y + zones[i][0] * bounds.size.height >= 0);
			assertTrue(bounds.origin.y + zones[i][1] * bounds.size.height <= page.getHeight() - bar.getHeight());
		}
	}

	/**
	 * Two finger taps in quick succession on the reader's view.
	 */
	private static void doubleTap(ReaderActivity activity, float x, float y) {
		View well = find(activity.getWindow().getDecorView(), ReaderView.class).getEventWellLayout();
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			well.dispatchTouchEvent(MotionEvent.obtain(time, time + 100 * i, MotionEvent.ACTION_DOWN, x, y, 0));
			well.dispatchTouchEvent(MotionEvent.obtain(time, time + 100 * i + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	@Test
	public void theReflowPopupOfAReadingZoneOpensItsText() throws Exception {
		final ReaderActivity activity = tapReadingZone(430);
		final ReaderView view = find(activity.getWindow().getDecorView(), ReaderView.class);
		List<ImageView> buttons = findAll(find(activity.getWindow().getDecorView(), RMNavigationBar.class), ImageView.class, new ArrayList<ImageView>());

		// the guided reading's bar opens the article of the zone it is on, the second one, then
		// the first one
		tap(buttons.get(2));
		assertEquals("art2", shadowOf(activity).getNextStartedActivity().getStringExtra("ExtraTargetId"));
		tap(buttons.get(0));
		tap(buttons.get(2));
		assertEquals("art1", shadowOf(activity).getNextStartedActivity().getStringExtra("ExtraTargetId"));

		// with the guided reading closed, the popup's button, beside the title of the tapped zone's
		// article, opens that article: the second zone's, the third's, none for the last zone, then
		// the first zone's of page 3
		float[] heights = {430, 135, 330, 180};
		String[][] opened = {{"Second story", "art2", "sc2"}, {"Third story", "art3", "sc3"}, {"", null, "sc4"}, {"Fourth story", "art4", "sc5"}};
		double[] tops = {0.6, 0.17, 0.52, 0.2};
		for (int i = 0; i < heights.length; i++) {
			if (i == 3) {
				// page 3's first zone begins the next reading motion; the bar opens its article too
				swipeTo(activity, view, 2);
				tapReadingZone(activity, heights[i]);
				tap(buttons.get(2));
				Intent guided = shadowOf(activity).getNextStartedActivity();
				assertEquals("art4", guided.getStringExtra("ExtraTargetId"));
				assertEquals("sc5", guided.getStringExtra("ExtraSceneId"));
			} else if (i > 0) {
				tapReadingZone(activity, heights[i]);
			}
			tap(buttons.get(buttons.size() - 2));
			waitForStill(activity, view);
			ImageView button = null;
			for (ImageView image : findAll(activity.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>())) {
				if (((ViewGroup) image.getParent()).getChildAt(0) instanceof TextView) {
					button = image;
				}
			}
			assertEquals(opened[i][0], ((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText().toString());
			// the popup stands on top of the zone, centred across it
			View popup = (View) button.getParent().getParent();
			Constants.Rect page = view.getCurrentLayoutContainer().getBounds();
			assertEquals(page.origin.x + page.size.width / 2, (popup.getLeft() + popup.getRight()) / 2.0, 2.0);
			assertEquals(page.origin.y + tops[i] * page.size.height, popup.getBottom(), 2.0);
			tap(button);
			Intent reflow = shadowOf(activity).getNextStartedActivity();
			assertEquals(ReflowWebViewActivity.class.getName(), reflow.getComponent().getClassName());
			assertEquals(opened[i][1], reflow.getStringExtra("ExtraTargetId"));
			assertEquals(opened[i][2], reflow.getStringExtra("ExtraSceneId"));
		}

		// on page 4, a tap on the one zone of the last reading motion shows the guided reading's bar
		swipeTo(activity, view, 3);
		tapReadingZone(activity, 270);
		RMNavigationBar bar = find(activity.getWindow().getDecorView(), RMNavigationBar.class);
		assertTrue(bar != null && bar.isShown());
	}

	/**
	 * Waits until the reader's view has ended its animations.
	 */
	private static void waitForStill(ReaderActivity activity, final ReaderView view) throws Exception {
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !view.isAnimating();
			}
		});
	}

	/**
	 * Swipes one page at a time, to the left or to the right, until the reader shows the given
	 * article.
	 */
	private static void swipeTo(ReaderActivity activity, ReaderView view, int article) throws Exception {
		for (int turns = Math.abs(article - view.getCurrentArticleIndex()); turns > 0; turns--) {
			swipe(activity, article < view.getCurrentArticleIndex() ? 300 : -300, 0);
		}
		waitForArticle(activity, view, article);
	}

	/**
	 * A finger held on the reader's view until it is a long press.
	 */
	private static void longPress(ReaderActivity activity, float x, float y) {
		View well = find(activity.getWindow().getDecorView(), ReaderView.class).getEventWellLayout();
		long time = SystemClock.uptimeMillis();
		well.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		well.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The text view of the screen showing the given text.
	 */
	private static TextView text(ReaderActivity activity, String text) {
		for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
			if (text.equalsIgnoreCase(view.getText().toString())) {
				return view;
			}
		}
		return null;
	}

	private static AnnotationOverlay firstPageAnnotations(ReaderActivity activity) {
		return find(find(activity.getWindow().getDecorView(), ReaderView.class).getCurrentLayoutContainer(), AnnotationOverlay.class);
	}

	/**
	 * A long press on the first page, once its annotations are loaded, until the selection bar shows.
	 */
	private static void selectText(final ReaderActivity activity, float x, float y) throws Exception {
		waitForFirstPage(activity);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return firstPageAnnotations(activity) != null && firstPageAnnotations(activity).annotationsLoaded;
			}
		});
		longPress(activity, x, y);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(activity, "Blue") != null;
			}
		});
	}

	@Test
	public void aHighlightMadeOnPdfTextIsStoredAndShownAgainAfterReopening() throws Exception {
		File folder = pdfIssue();
		ActivityController<? extends ReaderActivity> first = open(ReaderPrivateActivity.class, folder, null);
		final ReaderActivity activity = first.get();

		// a long press on the headline selects a word of it; the highlight colour of the selection
		// bar marks it, and closing the bar keeps it
		selectText(activity, 300, 80);
		tap(text(activity, "Blue"));
		tap(find(activity.getWindow().getDecorView(), ActionBarContextView.class).getChildAt(0));
		SQLiteDatabase database = SQLiteDatabase.openDatabase(activity.getDatabasePath("ralvavan_pdf_text_annotation.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor stored = database.rawQuery("select pdf_path from annotations", null);
		assertEquals(1, stored.getCount());
		assertTrue(stored.moveToFirst() && stored.getString(0).endsWith("doc.pdf"));
		stored.close();
		database.close();
		first.pause().stop().destroy();

		// the reader opened again shows it on the page
		final ReaderActivity second = open(ReaderPrivateActivity.class, folder, null).get();
		waitForFirstPage(second);
		waitFor(second, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return firstPageAnnotations(second) != null && firstPageAnnotations(second).annotations.size() == 1
						&& ((SelectableAnnotation) firstPageAnnotations(second).annotations.get(0)).getRects() != null;
			}
		});
		assertTrue(firstPageAnnotations(second).annotations.get(0) instanceof HighlightAnnotation);

		// a tap on it shows the selection bar, whose Delete (among more options) takes it off the
		// page and the store
		fingerTap(second, 300, 80);
		ActionMenuView bar = find(find(second.getWindow().getDecorView(), ActionBarContextView.class), ActionMenuView.class);
		tap(bar.getChildAt(bar.getChildCount() - 1));
		ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		for (int i = 0; i < options.getChildCount(); i++) {
			View option = options.getChildAt(i);
			if (menuItem(option, "Delete") != null) {
				long time = SystemClock.uptimeMillis();
				options.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, option.getWidth() / 2f, option.getTop() + option.getHeight() / 2f, 0));
				options.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, option.getWidth() / 2f, option.getTop() + option.getHeight() / 2f, 0));
			}
		}
		waitFor(second, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return firstPageAnnotations(second).getWorkingAnnotation() == null;
			}
		});
		assertTrue(firstPageAnnotations(second).annotations.isEmpty());
		assertNull(firstPageAnnotations(second).getWorkingAnnotation());
		database = SQLiteDatabase.openDatabase(second.getDatabasePath("ralvavan_pdf_text_annotation.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		stored = database.rawQuery("select pdf_path from annotations", null);
		assertEquals(0, stored.getCount());
		stored.close();
		database.close();
	}

	@Test
	public void aReaderLeftWithASelectionOpenLetsTheNextReaderSelectText() throws Exception {
		// a word of the headline at the top of a first issue is selected, and the reader left while
		// its selection bar shows
		ActivityController<? extends ReaderActivity> first = open(ReaderPrivateActivity.class, pdfIssue("first", 680), null);
		selectText(first.get(), 300, 80);
		assertNotNull(text(first.get(), "Blue"));
		first.pause().stop().destroy();

		// a word of the headline at the bottom of a second issue is selected in the next reader
		ActivityController<? extends ReaderActivity> second = open(ReaderPrivateActivity.class, pdfIssue("second", 80), null);
		selectText(second.get(), 300, 520);
		assertNotNull(text(second.get(), "Blue"));
		second.pause().stop().destroy();
	}

	@Test
	public void aReaderBackOnTopAfterANestedOneSelectsTextAndReadsItsZones() throws Exception {
		// a second issue is opened over the reader, then closed, in the order Android follows
		ActivityController<? extends ReaderActivity> first = open(ReaderPrivateActivity.class, pdfIssue(), null);
		ReaderActivity activity = first.get();
		ReaderView view = waitForFirstPage(activity);
		first.pause().stop();
		ActivityController<? extends ReaderActivity> nested = open(ReaderPrivateActivity.class, pdfIssue("nested", 680), null);
		waitForFirstPage(nested.get());
		nested.pause();
		first.restart().resume();
		nested.stop().destroy();

		// a long press on the headline of the last spread, first shown since, selects a word of it
		swipeTo(activity, view, 4);
		selectText(activity, 300, 80);
		assertNotNull(text(activity, "Blue"));
		tap(find(activity.getWindow().getDecorView(), ActionBarContextView.class).getChildAt(0));

		// a long press on the first spread's second reading zone shows the popup of its article,
		// and a tap on the zone starts the guided reading there
		swipeTo(activity, view, 0);
		longPress(activity, 400, 430);
		assertNotNull(text(activity, "Second story"));
		tapReadingZone(activity, 430);
		assertFramed(view.getCurrentLayoutContainer(), 0.6, 0.85);
		assertTrue(find(activity.getWindow().getDecorView(), RMNavigationBar.class).isShown());
	}

	/**
	 * Two fingers spread apart around (x, y) on the reader's view, then lifted.
	 */
	private static void pinch(ReaderActivity activity, float x, float y) {
		View well = find(activity.getWindow().getDecorView(), ReaderView.class).getEventWellLayout();
		long time = SystemClock.uptimeMillis();
		well.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - 40, y, 0));
		well.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 40));
		for (int spread = 50; spread <= 120; spread += 10) {
			well.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_MOVE, x, y, spread));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		well.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 120));
		well.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 120, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MotionEvent fingers(long downTime, int action, float x, float y, float spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x - spread : x + spread;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void aLongPressAfterAPinchStillSelectsPdfText() throws Exception {
		final ReaderActivity activity = open(ReaderPrivateActivity.class, pdfIssue(), null).get();
		final LayoutContainer page = waitForFirstPage(activity).getCurrentLayoutContainer();
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return firstPageAnnotations(activity) != null && firstPageAnnotations(activity).annotationsLoaded;
			}
		});

		// the page is zoomed around the headline, which stays under the fingers
		pinch(activity, 300, 80);
		assertTrue(page.getScale() > 1.0);
		longPress(activity, 300, 80);
		waitFor(activity, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(activity, "Blue") != null;
			}
		});
		assertNotNull(text(activity, "Blue"));
	}
}
