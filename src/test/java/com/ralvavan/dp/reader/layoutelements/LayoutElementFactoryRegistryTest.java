/*
 * Checks how LayoutElementFactoryRegistry.createElement turns descriptions into element classes.
 * It then uses the created elements to test the media channel registry, the multi-trigger and the
 * animated image. The channel registry is reached through static LayoutElementMedia methods, so
 * its entries outlive a single test, and the channel test frees channel 3 before it ends. Actions
 * and media events are caught by small anonymous listeners that add to local lists.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.listeners.MediaListener;
import com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.widgets.AnimatedImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutElementFactoryRegistryTest {

	/**
	 * Elements are built on the application context, with no activity or window behind them.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void descriptionsBecomeTheirElementsOrTheDefaultOnes() {
		LayoutElementDescription frame = new LEFrameDescription();
		LayoutElement<?> element = LayoutElementFactoryRegistry.createElement(frame, context);
		assertTrue(element instanceof LEFrame);
		assertSame(frame, element.getLayoutElementDescription());

		// Not registered: the default element
		assertTrue(LayoutElementFactoryRegistry.createElement(new LayoutElementDescription(), context) instanceof LEDefault);

		// Not version managed: always a frame
		LESoundDescription sound = new LESoundDescription();
		// Once version management is turned off, the registry returns a frame whatever the type of
		// the description.
		sound.setIsVersionManaged(false);
		assertTrue(LayoutElementFactoryRegistry.createElement(sound, context) instanceof LEFrame);
	}

	@Test
	public void aSecondSoundOnAChannelStopsTheFirst() {
		LESoundDescription description = new LESoundDescription();
		description.setChannel(3);
		LESound first = (LESound) LayoutElementFactoryRegistry.createElement(description, context);
		LESoundDescription other = new LESoundDescription();
		other.setChannel(3);
		LESound second = (LESound) LayoutElementFactoryRegistry.createElement(other, context);
		final List<LayoutElementMedia<?>> stopped = new ArrayList<LayoutElementMedia<?>>();
		// The listener is attached before either registration, so the stop caused by the second
		// registration is recorded.
		first.listeners.add(LayoutElementMedia.MediaListener.class, new LayoutElementMedia.MediaListener() {
			public void onMediaStarted(LayoutElementMedia<?> media) {
			}

			public void onMediaPaused(LayoutElementMedia<?> media) {
			}

			public void onMediaStopped(LayoutElementMedia<?> media) {
				stopped.add(media);
			}
		});

		// The first element takes channel 3. Registering the second on the same channel stops the
		// first, fires onMediaStopped once with the first element, and hands the channel to the
		// second.
		LayoutElementMedia.register(3, first);
		LayoutElementMedia.register(3, second);

		assertEquals(Collections.singletonList(first), stopped);
		assertFalse(LayoutElementMedia.isRegistered(3, first));
		assertTrue(LayoutElementMedia.isRegistered(3, second));

		// Only the owner of the channel frees it
		LayoutElementMedia.unregister(3, first);
		assertTrue(LayoutElementMedia.isRegistered(3, second));
		LayoutElementMedia.unregister(3, second);
		assertFalse(LayoutElementMedia.isRegistered(3, second));

		// The element hands itself to a media listener
		final List<LayoutElementMedia<?>> seen = new ArrayList<LayoutElementMedia<?>>();
		// The callback runs while addMediaListener is still running, which is why seen is already
		// filled at the next assertion.
		second.addMediaListener(new MediaListener() {
			public void onMedia(LayoutElementMedia<?> le) {
				seen.add(le);
			}
		});
		assertEquals(Collections.singletonList(second), seen);
	}

	@Test
	public void multiTriggerRunsItsActionsOnceEveryTriggerIsSet() throws Exception {
		LEMultiTriggerDescription description = new LEMultiTriggerDescription();
		// Both triggers start unset, and the open action should be dispatched only once both are
		// set.
		description.addTrigger("door", false);
		description.addTrigger("key", false);
		AveGenAction open = new AveGenAction("open");
		description.addTriggeredAction(open);
		LEMultiTrigger trigger = (LEMultiTrigger) LayoutElementFactoryRegistry.createElement(description, context);
		final List<AveActionDescription> dispatched = recordActions(trigger);

		// A generic action of the page: its actionData reach the trigger
		AveGenAction setDoor = new AveGenAction("setTrigger");
		// The actionData names the door trigger with value 1. The change shows up later, so the
		// loop polls for up to 100 × 20 ms while it runs the main looper.
		setDoor.setActionXml("<action name=\"setTrigger\"><actionData name=\"door\" value=\"1\"/></action>");
		trigger.onViewAction(null, setDoor);
		for (int i = 0; i < 100 && !description.getTriggers().get("door"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(description.getTriggers().get("door"));
		// One trigger set out of two must not dispatch anything yet.
		assertTrue(dispatched.isEmpty());
		// Index 1 is the second trigger added, key. With door already set, both are now true, and
		// open is dispatched once.
		trigger.onResult(new AveGenAction("setTrigger"), values("index", "1", "value", "1"));
		assertEquals(Collections.singletonList(open), dispatched);

		// After a reset, setting key by name leaves door unset again, so nothing more is
		// dispatched and the count stays at 1.
		trigger.onResult(new AveGenAction("resetTriggers"), new ArrayList<Map<String, String>>());
		trigger.onResult(new AveGenAction("setTrigger"), values("name", "key", "value", "1"));
		assertEquals(1, dispatched.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void animatedImageDecodesTheFramesOfItsSourceFolder() throws Exception {
		File frames = folder.newFolder("frames");
		// The frames are written in reverse name order; the test only checks that two frames are
		// decoded.
		for (String name : new String[] { "frame2.png", "frame1.png" }) {
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(frames, name));
		}
		LEAnimatedImageDescription description = new LEAnimatedImageDescription();
		description.setFileSource(new FileSource(null, "frames", frames.getAbsolutePath()));
		LEAnimatedImage element = (LEAnimatedImage) LayoutElementFactoryRegistry.createElement(description, context);

		// The drawable is read right after startLoading with no looper idle, so the frames must
		// already be decoded when this call returns.
		element.startLoading();

		AnimatedImageView imageView = null;
		// If there is no AnimatedImageView child, imageView stays null and the assertion below
		// fails with a NullPointerException.
		for (int i = 0; i < element.getChildCount(); i++) {
			if (element.getChildAt(i) instanceof AnimatedImageView) {
				imageView = (AnimatedImageView) element.getChildAt(i);
			}
		}
		assertEquals(2, ((AnimationDrawable) imageView.getDrawable()).getNumberOfFrames());
	}

	/**
	 * Collects single and list dispatches into one list, in the order they arrive.
	 */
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

	/**
	 * Pairs alternating keys and values into one map; for example ("index","1","value","1") gives
	 * [{index=1, value=1}]. An odd count of arguments throws ArrayIndexOutOfBoundsException.
	 */
	private static List<Map<String, String>> values(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return Collections.singletonList(map);
	}
}
