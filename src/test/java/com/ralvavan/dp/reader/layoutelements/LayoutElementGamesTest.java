package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.PhotoCaptureListener;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.dp.reader.parser.AVEDocumentController;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The game elements, each described in a page of a document, created and loaded by the page
 * container the reader uses and played through their touch handlers and actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutElementGamesTest {

	private static final String FOUND = "<action name=\"goToWeb\" url=\"http://127.0.0.1/found\"/>";

	private static final String PAD = "<draw id=\"pad\" x=\"100\" y=\"0\" width=\"200\" height=\"200\" colorChannel=\"2\" defaultTool=\"0\">"
			+ "<color>#0000FFFF</color><brush brushSize=\"10\"><fileSource path=\"brush.png\"/></brush></draw>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File documentFolder;

	/** Every action the elements of the page dispatched, in order. */
	private final List<AveActionDescription> dispatched = new ArrayList<AveActionDescription>();

	private LayoutContainer container;

	@Before
	public void setUp() throws Exception {
		// No reader of an earlier test takes the actions of the page or the games' events
		DispatchListenersManager.releaseInstance();
		documentFolder = folder.newFolder("doc");
	}

	@Test
	public void hideAndSeekCountsTheSpotsFoundThenRunsItsFinishedActions() throws Exception {
		bindPage("<hideAndSeek id=\"has\" x=\"0\" y=\"0\" width=\"400\" height=\"300\">"
				+ "<page width=\"400\" height=\"300\"><frame id=\"s1\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"/></page>"
				+ "<hiddenThings><item name=\"keys\"><spot><objectReference id=\"s1\"/></spot><spot><objectReference id=\"s2\"/></spot></item></hiddenThings>"
				+ "<spotCount><objectReference id=\"count\"/></spotCount>"
				+ "<finishedActions>" + FOUND + "</finishedActions></hideAndSeek>");
		GenActionListener<?> game = (GenActionListener<?>) element("has");
		assertEquals("0 / 2", textSetOn("count"));

		// The reader runs the tap actions given to a spot: their notification comes back to the game
		game.onViewAction(null, notification("s1"));
		waitFor(() -> textSetOn("count").equals("1 / 2"));
		game.onViewAction(null, notification("s2"));
		waitFor(() -> last() instanceof AveActionGoToWeb);
	}

	@Test
	public void spotTheDifferencesCountsADifferenceOnceOnEitherPicture() throws Exception {
		bindPage("<spotDifferences id=\"sd\" x=\"0\" y=\"0\" width=\"400\" height=\"300\"><page width=\"400\" height=\"300\">"
				+ "<subLayout x=\"0\" y=\"0\" width=\"200\" height=\"300\"><page width=\"200\" height=\"300\"><frame id=\"d1\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"/></page></subLayout>"
				+ "<subLayout x=\"200\" y=\"0\" width=\"200\" height=\"300\"><page width=\"200\" height=\"300\"><frame id=\"d2\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"/></page></subLayout>"
				+ "</page><hiddenThings><item name=\"diffs\"><spot><objectReference id=\"d1\"/></spot></item></hiddenThings>"
				+ "<diffCount><objectReference id=\"count\"/></diffCount><finishedActions>" + FOUND + "</finishedActions></spotDifferences>");
		GenActionListener<?> game = (GenActionListener<?>) element("sd");
		assertEquals("1", textSetOn("count"));

		// Both pictures show side by side, the second with the copy of the difference
		LayoutContainer pictures = ((LESubLayout) element("sd")).getCurrentLayoutContainer();
		LESubLayout first = (LESubLayout) pictures.getChildrenCollection().get("sd-LAYOUT1");
		LESubLayout second = (LESubLayout) pictures.getChildrenCollection().get("sd-LAYOUT2");
		LayoutElement<?> copy = second.getCurrentLayoutContainer().getChildrenCollection().get("d1-CLONE");
		assertTrue(first.getWidth() > 0);
		assertEquals(first.getRight(), second.getLeft());
		assertTrue(copy.isShown());

		// The copy of the difference on the other picture was tapped
		AveGenAction found = notification("d1-CLONE");
		game.onViewAction(copy, found);
		waitFor(() -> last() instanceof AveActionGoToWeb);
		assertEquals("0", textSetOn("count"));

		// The same difference tapped on the first picture is not counted again
		int count = dispatched.size();
		game.onViewAction(first.getCurrentLayoutContainer().getChildrenCollection().get("d1"), found);
		Thread.sleep(100);
		idle();
		assertEquals(count, dispatched.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theColourPickedOnThePickerPaintsTheNextStroke() throws Exception {
		png("palette.png", 0xFFFF0000);
		png("brush.png", 0xFF000000);
		bindPage("<colorPicker id=\"picker\" x=\"0\" y=\"0\" width=\"40\" height=\"40\" channel=\"2\"><fileSource path=\"palette.png\"/></colorPicker>"
				+ PAD);
		LayoutElement<?> picker = element("picker");
		LayoutElement<?> pad = element("pad");
		waitFor(() -> pad.getLayoutElementDescription().getStatus().getState() == Status.LoadState.Loaded
				&& picker.getLayoutElementDescription().getStatus().getState() == Status.LoadState.Loaded);

		picker.getEventWellListener().handleGesture(GestureType.SingleTapUpConfirmed, null, onScreen(picker, 10, 10));
		// A dab of the brush in the middle of the pad
		pad.getEventWellListener().handleGesture(GestureType.SingleTapUp, null, onScreen(pad, pad.getWidth() / 2, pad.getHeight() / 2));

		Bitmap drawing = ((BitmapDrawable) ((ImageView) ((ViewGroup) pad.getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(0xFFFF0000, drawing.getPixel(drawing.getWidth() / 2, drawing.getHeight() / 2));
		assertEquals(0, drawing.getPixel(10, 10));
	}

	@Test
	public void slicePuzzleRunsItsFinishedActionsOnceEveryStripeIsBackInPlace() throws Exception {
		png("a.png", 0xFF00FF00);
		png("b.png", 0xFF0000FF);
		bindPage("<slice id=\"slice\" x=\"0\" y=\"0\" width=\"200\" height=\"200\" orientation=\"1\"><chronometer><objectReference id=\"chrono\"/></chronometer>"
				+ "<score><objectReference id=\"score\"/></score><images><fileSource path=\"a.png\"/><fileSource path=\"b.png\"/></images>"
				+ "<gameSettings id=\"g\" sliceNumber=\"2\" imageCount=\"2\" sliceMode=\"2\"/><finishedActions>" + FOUND + "</finishedActions></slice>");
		LayoutElement<?> slice = element("slice");
		// The reader shows the picture chosen, then hands back to the game
		LESlice.SliceActionListener transition = (area, model, bitmap, done) -> done.run();
		DispatchListenersManager.getInstance().addListener(LESlice.SliceActionListener.class, transition);
		((GenActionListener<?>) slice).onViewAction(null, new AveGenAction("start"));
		waitFor(() -> last() != null && "chrono".equals(last().getContentID()));

		// Two stripes start swapped: a tap on the lower half of each moves it to the next place
		slice.getEventWellListener().handleGesture(GestureType.SingleTapUp, null, onScreen(slice, slice.getWidth() / 4, slice.getHeight() * 3 / 4));
		slice.getEventWellListener().handleGesture(GestureType.SingleTapUp, null, onScreen(slice, slice.getWidth() * 3 / 4, slice.getHeight() * 3 / 4));
		waitFor(() -> last() instanceof AveActionGoToWeb);
		DispatchListenersManager.getInstance().removeListener(LESlice.SliceActionListener.class, transition);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoCaptureOnADrawingOpensTheCameraScreenWhichTakesThePictureOn() throws Exception {
		png("brush.png", 0xFF000000);
		bindPage(PAD);
		AveActionPhotoCapture capture = new AveActionPhotoCapture();
		capture.addOrientationRatio(1, 0.75f);
		((PhotoCaptureListener) element("pad")).handlePhotoCapture(capture);

		// The camera screen is told where the picture for the drawing goes
		Intent intent = shadowOf((Activity) container.getContext()).getNextStartedActivity();
		assertEquals(CameraCaptureActivity.class.getName(), intent.getComponent().getClassName());
		String path = intent.getStringExtra("VerticalLayoutElementImagePath");
		assertTrue(path.endsWith(File.separator + "LEDraw" + File.separator + "pad0.75.jpg"));
		assertEquals(path, LayoutElementStore.getInstance().getLayoutElementValue("pad", "vertical_screenshot_path", ""));

		// The picture the camera took is shown to be cut to the drawing's shape
		CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, intent).setup().get();
		assertTrue(camera.isCameraViewShown());
		png("photo.png", 0xFF808080);
		camera.onPictureTaken(new File(documentFolder, "photo.png").getAbsolutePath());
		assertFalse(camera.isCameraViewShown());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSubLayoutGamesShowAtTheirSize() throws Exception {
		bindPage("<hideAndSeek id=\"has\" x=\"0\" y=\"0\" width=\"200\" height=\"150\"><page width=\"200\" height=\"150\">"
				+ "<frame id=\"s1\" x=\"0\" y=\"0\" width=\"200\" height=\"150\" color=\"#FF0000FF\"/></page>"
				+ "<hiddenThings><item name=\"keys\"><spot><objectReference id=\"s1\"/></spot></item></hiddenThings></hideAndSeek>"
				+ "<spotDifferences id=\"sd\" x=\"200\" y=\"0\" width=\"200\" height=\"150\"><page width=\"200\" height=\"150\">"
				+ "<subLayout x=\"0\" y=\"0\" width=\"100\" height=\"150\"><page width=\"100\" height=\"150\"><frame id=\"d1\" x=\"0\" y=\"0\" width=\"100\" height=\"150\" color=\"#0000FFFF\"/></page></subLayout>"
				+ "<subLayout x=\"100\" y=\"0\" width=\"100\" height=\"150\"><page width=\"100\" height=\"150\"><frame id=\"d2\" x=\"0\" y=\"0\" width=\"100\" height=\"150\" color=\"#0000FFFF\"/></page></subLayout>"
				+ "</page><hiddenThings><item name=\"diffs\"><spot><objectReference id=\"d1\"/></spot></item></hiddenThings></spotDifferences>"
				+ "<subLayout id=\"sub\" x=\"0\" y=\"150\" width=\"200\" height=\"150\"><page width=\"200\" height=\"150\">"
				+ "<frame id=\"green\" x=\"0\" y=\"0\" width=\"200\" height=\"150\" color=\"#00FF00FF\"/></page></subLayout>");
		waitFor(() -> element("sub").getWidth() > 0);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		idle();

		// each game takes a quarter of the page and shows its picture there
		View screen = container.getRootView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		assertEquals(container.getWidth() / 2, element("has").getWidth(), 1);
		assertEquals(0xFFFF0000, middlePixel(shot, element("has")));
		assertEquals(0xFF0000FF, middlePixel(shot, element("sd")));
		assertEquals(0xFF00FF00, middlePixel(shot, element("sub")));
	}

	private static int middlePixel(Bitmap shot, View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return shot.getPixel(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
	}

	/**
	 * Writes a one-page magazine holding the given elements, reads it as the reader does and binds
	 * its page to a container shown in an activity.
	 */
	private void bindPage(String elements) throws Exception {
		write("documentInfo.xml", "<documentInfo><readers><reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" startReader=\"1\"/></readers></documentInfo>");
		write("document.xml", "<document><infos><layouts><layout id=\"L1\" width=\"400\" height=\"300\"/></layouts></infos>"
				+ "<articles><article id=\"a1\" title=\"A\"><layouts><layout id=\"L1\"><page id=\"p1\" index=\"0\" width=\"400\" height=\"300\">"
				+ elements + "</page></layout></layouts></article></articles></document>");
		Page page = new AVEDocumentController(RuntimeEnvironment.getApplication(), documentFolder.getAbsolutePath()).parseDocument()
				.getArticles().get(0).getLayouts().get(0).getPages().get(0);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new LayoutContainer(activity);
		activity.setContentView(container);
		container.setLayoutContainerListener(new LayoutContainer.LayoutContainerListener() {
			public void onFinishedLECreated(LayoutContainer c, List<LayoutElement<? extends LayoutElementDescription>> elements) {
				for (LayoutElement<?> element : elements) {
					element.setOnActionListener(new ActionListener() {
						public void onAction(View sender, AveActionDescription action) {
							dispatched.add(action);
						}

						public void onActions(View sender, List<AveActionDescription> actions) {
							dispatched.addAll(actions);
						}
					});
				}
			}

			public void onFinishedLELoading(LayoutContainer c, List<LayoutElement<? extends LayoutElementDescription>> elements) {
			}
		});
		container.bindPage(page);
		idle();
	}

	/** A square image of one colour in the document folder. */
	private void png(String name, int argb) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				image.setRGB(x, y, argb);
			}
		}
		ImageIO.write(image, "png", new File(documentFolder, name));
	}

	/** A point of the element, in screen coordinates as the touch handlers get them. */
	private static Constants.Point onScreen(View view, int x, int y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Constants.Point(location[0] + x, location[1] + y);
	}

	private void write(String name, String content) throws Exception {
		FileUtils.writeStringToFile(new File(documentFolder, name), content, StandardCharsets.UTF_8);
	}

	private LayoutElement<?> element(String id) {
		return container.getChildrenCollection().get(id);
	}

	private AveActionDescription last() {
		return dispatched.isEmpty() ? null : dispatched.get(dispatched.size() - 1);
	}

	/** The text last sent to the element with the given id. */
	private String textSetOn(String id) {
		String text = "";
		for (AveActionDescription action : dispatched) {
			if (action instanceof AveGenAction && id.equals(action.getContentID()) && "setText".equals(((AveGenAction) action).getActionName())) {
				String xml = ((AveGenAction) action).getActionXml();
				text = xml.substring(xml.indexOf("text=\"") + 6, xml.indexOf("\"/>"));
			}
		}
		return text;
	}

	/** The notification among the tap actions the game gave to a spot. */
	private AveGenAction notification(String spotId) {
		for (AveActionDescription action : dispatched) {
			if (action instanceof AveActionSetTapActions && spotId.equals(action.getContentID())) {
				for (AveActionDescription tap : ((AveActionSetTapActions) action).getTapActions()) {
					if (tap instanceof AveGenAction && ((AveGenAction) tap).getActionName().startsWith("notify")) {
						return (AveGenAction) tap;
					}
				}
			}
		}
		throw new AssertionError("no tap actions for " + spotId);
	}

	/** Runs the tasks due on the main looper; the elements' worker threads may keep posting more. */
	private static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 200 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** Runs the main looper until the condition holds, for at most 4 seconds. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(20);
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			idle();
		}
		assertTrue(condition.call());
	}
}
