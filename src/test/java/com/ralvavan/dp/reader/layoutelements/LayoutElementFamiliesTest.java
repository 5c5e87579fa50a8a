/*
 * Builds one element of each layout family from an XML snippet the same way a page does. The
 * snippet is parsed by the parser chosen from its tag, turned into an element by the registry,
 * placed on a FrameLayout in a Robolectric activity, and then loaded while the main looper runs.
 * Files are written into the TemporaryFolder that is also the AVEDocument root, so relative
 * fileSource paths resolve against it. Loads that finish later are awaited by loops that sleep and
 * idle the looper. tearDown drains the task thread so that no load outlives the test that started
 * it.
 */
package com.ralvavan.dp.reader.layoutelements;

import static com.ralvavan.dp.reader.ReaderActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.ralvavan.dp.reader.engine.ActionController;
import com.ralvavan.dp.reader.engine.LayoutElementUtils;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEHighlight;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEKaraoke;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.utils.os.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWebView;
import org.xml.sax.InputSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutElementFamiliesTest {

	/**
	 * The 300 by 200 frame matches the bounds that create() gives every element.
	 */
	private static final String FRAME = " x=\"0\" y=\"0\" width=\"300\" height=\"200\"";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	private AVEDocument document;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new document is rooted at this test's temporary folder; for example, clip.mp4 resolves
		// to the root plus /clip.mp4 in the video test.
		document = new AVEDocument(folder.getRoot().getAbsolutePath());
	}

	/**
	 * Lets the loads still queued on the shared task thread end, so that none of them waits on
	 * this test's main thread once it is gone.
	 */
	@After
	public void tearDown() throws Exception {
		// The empty task is queued behind the earlier loads, so when it counts down, those loads
		// have passed through the task thread.
		final CountDownLatch done = new CountDownLatch(1);
		new Task<Void, Void>(null) {
			public Void doInBackground() {
				done.countDown();
				return null;
			}

			public void postExecute(Void result) {
			}
		}.execute();
		// The main looper keeps running while the test waits, so that a task waiting on the main
		// thread can still go on.
		while (!done.await(20, TimeUnit.MILLISECONDS)) {
			idle();
		}
		// Runs whatever the last tasks posted to the main thread.
		idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageDecodesItsFile() throws Exception {
		writeImage("photo.png", 6, 4);
		LEImage image = (LEImage) load("<image id=\"i1\"" + FRAME + "><fileSource path=\"photo.png\"/></image>");

		Bitmap bitmap = ((BitmapDrawable) image.getKenBurnsImageView().getDrawable()).getBitmap();
		// A decoded size of 6 by 4, the same as the written file, shows that the bitmap was not
		// scaled.
		assertEquals(6, bitmap.getWidth());
		assertEquals(4, bitmap.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void panZoomImageDecodesTheImageInsideItsFolder() throws Exception {
		folder.newFolder("map");
		// The image sits inside the map folder and carries the folder's name plus the
		// realImageFormat extension, which is the layout this panZoom element is given.
		writeImage("map/map.png", 6, 4);
		LEImage image = (LEImage) load("<image id=\"i1\"" + FRAME + " panZoom=\"1\" realImageFormat=\"png\"><fileSource path=\"map\"/></image>");

		Bitmap bitmap = ((BitmapDrawable) image.getKenBurnsImageView().getDrawable()).getBitmap();
		assertEquals(6, bitmap.getWidth());
	}

	@Test
	public void imageCollectionMovesToTheNextImage() throws Exception {
		// Neither a.png nor b.png exists; the test only checks the pager and the index.
		LEImagesCollection collection = (LEImagesCollection) load("<imageCollection id=\"c1\"" + FRAME + " showPageControl=\"1\">"
				+ "<image id=\"a\"><fileSource path=\"a.png\"/></image><image id=\"b\"><fileSource path=\"b.png\"/></image></imageCollection>");
		assertEquals(2, collection.getPager().getChildCount());
		assertEquals("a", collection.getCurrentLEImageDescription().getID());

		collection.showNext();
		// The move to the next image only takes effect once the main looper runs.
		idle();

		assertEquals(1, collection.getContentIndex());
		assertEquals("b", collection.getCurrentLEImageDescription().getID());
	}

	@Test
	public void webViewLoadsTheIndexOfItsFolder() throws Exception {
		File site = folder.newFolder("site");
		write(new File(site, "index.html"), "<html><body>Hi</body></html>");
		LEWebView element = (LEWebView) load("<webView id=\"w1\"" + FRAME + "><fileSource path=\"site\"/></webView>");

		// The expected URL is the folder's absolute path with /index.html added, loaded through
		// the file scheme.
		assertEquals("file://" + site.getAbsolutePath() + "/index.html", shadowOf(element.webView).getLastLoadedUrl());
		// the local page reads no other file and reaches no other origin
		assertFalse(element.webView.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(element.webView.getSettings().getAllowUniversalAccessFromFileURLs());
	}

	@Test
	public void textShowsItsRichTextAndTakesANewText() throws Exception {
		LEText text = (LEText) create("<text id=\"t1\"" + FRAME + "><richText><span>Hello</span></richText></text>");
		// create() gives no layout container, so one is set here before loading starts.
		text.setLayoutContainerParent(new LayoutContainer(activity));
		start(text);
		WebView webView = find(text, WebView.class);
		assertTrue(loadedHtml(webView).contains("Hello"));

		AveGenAction setText = new AveGenAction("setText");
		setText.setActionXml("<action name=\"setText\"><actionData text=\"Bye\"/></action>");
		text.onViewAction(null, setText);
		// The new text reaches the WebView later, so the loop polls for up to about two seconds.
		for (int i = 0; i < 100 && !loadedHtml(webView).contains("Bye"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(loadedHtml(webView).contains("Bye"));
	}

	@Test
	public void motionComposerRunsEachActionItIsSent() throws Exception {
		write(new File(folder.newFolder("mc"), "index.html"), "<html><body></body></html>");
		LayoutElement<?> composer = load("<motionComposer id=\"mc\"" + FRAME + "><fileSource path=\"mc\"/><compositionActions>"
				+ "<actionList id=\"a\"><action name=\"goToWeb\" url=\"http://127.0.0.1/a\"/></actionList>"
				+ "<actionList id=\"b\"><action name=\"goToWeb\" url=\"http://127.0.0.1/b\"/></actionList></compositionActions></motionComposer>");
		List<AveActionDescription> dispatched = recordActions(composer);

		AveGenAction calls = new AveGenAction("callAction");
		// Two callAction entries sit in one action XML string. Each id names one actionList whose
		// single goToWeb action should be dispatched, so two dispatches are expected.
		calls.setActionXml("<action name=\"callAction\" id=\"a\"/><action name=\"callAction\" id=\"b\"/>");
		((GenActionListener<?>) composer).onViewAction(null, calls);
		for (int i = 0; i < 100 && dispatched.size() < 2; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(2, dispatched.size());
	}

	@Test
	public void videoPlaysItsSourceOnItsChannel() throws Exception {
		LEVideo video = (LEVideo) load("<video id=\"v1\"" + FRAME + " autoPlay=\"1\" channel=\"2\"><fileSource path=\"clip.mp4\"/></video>");

		VideoView videoView = find(video, VideoView.class);
		assertEquals(new File(folder.getRoot(), "clip.mp4").getAbsolutePath(), shadowOf(videoView).getVideoURIString());
		// With autoPlay set, loading registers the video on channel 2.
		assertTrue(LayoutElementMedia.isRegistered(2, video));
	}

	@Test
	public void videoStopsOnAStopAction() throws Exception {
		LEVideo video = (LEVideo) load("<video id=\"v1\"" + FRAME + " autoPlay=\"1\" channel=\"2\"><fileSource path=\"clip.mp4\"/></video>");
		assertTrue(LayoutElementMedia.isRegistered(2, video));

		video.onViewAction(null, new AveGenAction("stop"));
		idle();

		// The stop action frees the channel once the looper has run.
		assertFalse(LayoutElementMedia.isRegistered(2, video));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageComparatorMovesItsSplitToATap() throws Exception {
		writeImage("before.png", 6, 4);
		writeImage("after.png", 6, 4);
		LEImageComparator comparator = (LEImageComparator) load("<imageComparator id=\"ic\"" + FRAME + ">"
				+ "<comparatorBefore><image><fileSource path=\"before.png\"/></image></comparatorBefore>"
				+ "<comparatorAfter><image><fileSource path=\"after.png\"/></image></comparatorAfter></imageComparator>");
		// Both sides load later, so the loop waits for the Loaded state before it reads the
		// cursor.
		for (int i = 0; i < 100 && comparator.getLayoutElementDescription().getStatus().getState() != Status.LoadState.Loaded; i++) {
			Thread.sleep(20);
			idle();
		}
		// The cursor starts at 5000, the middle. A tap at 0.25 of the width should move it to
		// 2500, which implies a full width of 10000; the tolerance of 10 allows for pixel
		// rounding.
		assertEquals(5000, ((LEImageComparatorState) comparator.createElementState()).getCursorPosition());

		tap(comparator, 0.25f);

		assertEquals(2500, ((LEImageComparatorState) comparator.createElementState()).getCursorPosition(), 10);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageComparatorEndsItsLoadWithOneSideOrAnImageThatFails() throws Exception {
		writeImage("before.png", 6, 4);
		LayoutElement<?> oneSide = load("<imageComparator id=\"ic1\"" + FRAME + ">"
				+ "<comparatorBefore><image><fileSource path=\"before.png\"/></image></comparatorBefore></imageComparator>");
		LayoutElement<?> broken = load("<imageComparator id=\"ic2\"" + FRAME + ">"
				+ "<comparatorBefore><image><fileSource path=\"before.png\"/></image></comparatorBefore>"
				+ "<comparatorAfter><image><fileSource path=\"missing.png\"/></image></comparatorAfter></imageComparator>");
		// Only the broken element is polled; the one-sided element is also expected to be Loaded
		// once that loop ends.
		for (int i = 0; i < 100 && broken.getLayoutElementDescription().getStatus().getState() != Status.LoadState.Loaded; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(Status.LoadState.Loaded, oneSide.getLayoutElementDescription().getStatus().getState());
		assertEquals(Status.LoadState.Loaded, broken.getLayoutElementDescription().getStatus().getState());
	}

	@Test
	public void menuOpensOnATapAndItsHomeItemGoesHome() throws Exception {
		// A type 0 menu is expected to show two items when tapped.
		LEMenu menu = (LEMenu) load("<menu id=\"m1\"" + FRAME + " type=\"0\"/>");
		List<AveActionDescription> dispatched = recordActions(menu);

		tap(menu, 0.5f);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		LinearLayout items = find(dialog.getWindow().getDecorView(), LinearLayout.class);
		assertEquals(2, items.getChildCount());

		items.getChildAt(0).performClick();
		idle();
		// The first item dispatches an action of type -24, and clicking it must also dismiss the
		// dialog.
		assertEquals(-24, dispatched.get(0).getType());
		assertFalse(dialog.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void popupActionOpensItsActivityWithTheContent() throws Exception {
		writeImage("zoom.png", 6, 4);
		LEImage button = (LEImage) load("<image id=\"b1\"" + FRAME + "><actions><action name=\"showPopup\" popupType=\"1\"><parameter name=\"content\">"
				+ "<image id=\"p1\"" + FRAME + "><fileSource path=\"zoom.png\"/></image></parameter></action></actions></image>");
		// With a real ActionController behind the button, the showPopup action starts an activity
		// instead of only being recorded.
		LayoutElementUtils.setActionListener(button, new ActionController(activity, document));

		tap(button, 0.5f);

		// Robolectric records the started intent instead of launching it, so the popup activity is
		// built by hand from that intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LEPopupActivity.class.getName(), intent.getComponent().getClassName());
		LEPopupActivity popup = Robolectric.buildActivity(LEPopupActivity.class, intent).setup().get();
		idle();
		LEImage content = find(popup.getWindow().getDecorView(), LEImage.class);
		assertEquals("p1", content.getLayoutElementDescription().getID());
		assertNotNull(content.getKenBurnsImageView().getDrawable());
	}

	@Test
	public void karaokeHighlightFollowsTheAudio() throws Exception {
		// The timing file holds two timecodes, at 0 ms and 1000 ms.
		write(new File(folder.getRoot(), "song.ktp"), "<Karaoke><Timecodes><Time>0</Time></Timecodes><Timecodes><Time>1000</Time></Timecodes></Karaoke>");
		File song = new File(folder.getRoot(), "song.mp3");
		// ShadowMediaPlayer can only prepare a source it has media info for; this registers a
		// duration of 3000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(song.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(3000, 0));
		LEKaraoke karaoke = (LEKaraoke) load("<karaoke id=\"k1\"" + FRAME + " autoPlay=\"1\" channel=\"4\" version=\"2.0\"><audio><fileSource path=\"song.mp3\"/></audio>"
				+ "<highlight><animation apparitionDuration=\"0\" fadeDuration=\"0\" margin=\"0\"/><solidColor color=\"#FFFF0080\"/></highlight>"
				+ "<wordTiming><fileSource path=\"song.ktp\"/></wordTiming>"
				+ "<words><word><rect x=\"0\" y=\"0\" width=\"50\" height=\"20\"/></word><word><rect x=\"60\" y=\"0\" width=\"50\" height=\"20\"/></word></words>"
				+ "<pdf" + FRAME + "><fileSource path=\"page.pdf\"/></pdf></karaoke>");
		LEHighlight highlight = find(karaoke, LEHighlight.class);
		assertTrue(LayoutElementMedia.isRegistered(4, karaoke));
		// At time 0, only the first word's highlight is visible.
		assertEquals(View.VISIBLE, highlight.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, highlight.getChildAt(1).getVisibility());

		// Moving the looper clock forward by 1100 ms passes the 1000 ms timecode, which should
		// show the second word.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		assertEquals(View.VISIBLE, highlight.getChildAt(1).getVisibility());
	}

	@Test
	public void karaokeKeepsTimingsThatTheParserHandsOnInPieces() throws Exception {
		// the parser hands on a text in pieces around a character reference (and, on a device, at
		// its read buffer's end)
		write(new File(folder.getRoot(), "song.ktp"), "<Karaoke><Timecodes><Time>1&#53;00</Time><SweepTime>2&#48;0</SweepTime></Timecodes></Karaoke>");
		LEKaraokeDescription karaoke = (LEKaraokeDescription) parse("<karaoke id=\"k1\"" + FRAME + " channel=\"4\" version=\"2.0\"><wordTiming><fileSource path=\"song.ktp\"/></wordTiming>"
				+ "<words><word><rect x=\"0\" y=\"0\" width=\"50\" height=\"20\"/></word></words><pdf" + FRAME + "><fileSource path=\"page.pdf\"/></pdf></karaoke>");
		assertEquals(1500, karaoke.getHighlightTimes().get(0).getTime());
		assertEquals(200, karaoke.getHighlightTimes().get(0).getSweepTime());
	}

	/**
	 * Reads an element as the document parser does: the parser chosen by the element's name gets
	 * the element's events.
	 */
	private LayoutElementDescription parse(String xml) throws Exception {
		// The tag is taken by dropping the first character and cutting at the first space, slash
		// or '>'. For example, "<menu id=..." gives "menu".
		String tag = xml.substring(1).split("[ />]")[0];
		LEParser<?> parser = LEParserFactory.getLayoutElementParser(document, tag);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness on, SAX fills in the local name of each element for the
		// parser's callbacks.
		factory.setNamespaceAware(true);
		// The element parser is itself the SAX handler, and its description is read once the parse
		// has ended.
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), parser);
		return parser.getLayoutElementDescription();
	}

	/**
	 * Creates the element of a parsed description and places it on a page as a layout container
	 * does.
	 */
	private LayoutElement<?> create(String xml) throws Exception {
		LayoutElement<?> element = LayoutElementFactoryRegistry.createElement(parse(xml), activity);
		FrameLayout page = new FrameLayout(activity);
		page.addView(element);
		// The bounds are set directly, with the same size as FRAME.
		element.setBounds(new Constants.Rect(0, 0, 300, 200));
		// Setting the page as the content view puts the element in the activity's window, which
		// gives it a position for getLocationOnScreen in tap().
		activity.setContentView(page);
		return element;
	}

	private LayoutElement<?> start(LayoutElement<?> element) {
		element.startLoading();
		// Runs the work that loading posted to the main thread.
		idle();
		return element;
	}

	private LayoutElement<?> load(String xml) throws Exception {
		return start(create(xml));
	}

	/**
	 * A confirmed single tap, at the given share of the element's width, through the element's
	 * touch listener as the event well hands it on.
	 */
	private static void tap(LayoutElement<?> element, float widthShare) {
		int[] location = new int[2];
		element.getLocationOnScreen(location);
		// The x is the left edge plus width times share, and the y is the vertical middle. For a
		// width of 300 and a share of 0.25, the point is 75 px from the left edge.
		Constants.Point point = new Constants.Point(location[0] + element.getWidth() * widthShare, location[1] + element.getHeight() / 2);
		// Both events are sent, as a real single tap produces both, so an element that reacts to
		// either one sees the tap.
		element.getEventWellListener().handleGesture(GestureType.SingleTapUp, null, point);
		element.getEventWellListener().handleGesture(GestureType.SingleTapUpConfirmed, null, point);
		idle();
	}

	private static String loadedHtml(WebView webView) {
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
		// Gives an empty string before anything is loaded, so the polling loops can call
		// contains() right away.
		return loaded == null ? "" : loaded.data;
	}

	private static List<AveActionDescription> recordActions(LayoutElement<?> element) {
		final List<AveActionDescription> dispatched = new ArrayList<AveActionDescription>();
		element.setOnActionListener(new ActionListener() {
			public void onAction(View sender, AveActionDescription action) {
				dispatched.add(action);
			}

			public void onActions(View sender, List<AveActionDescription> actions) {
				dispatched.addAll(actions);
			}
		});
		return dispatched;
	}

	private void writeImage(String name, int width, int height) throws Exception {
		// A name may hold a subfolder, which must already exist, as map does in the pan-zoom test.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), name));
	}

	private static void write(File file, String content) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
	}

	private static void idle() {
		// Runs every task that is already due on the main looper, without moving the clock
		// forward; idleFor does that in the karaoke test.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
