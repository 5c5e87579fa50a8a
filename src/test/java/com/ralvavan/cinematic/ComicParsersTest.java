/*
 * Feeds the same ComicFixture XML to two parsers, CinematicParser for the animated player and
 * ComicParser for the guided one, and compares the models they build with the values the fixture
 * writes. Altered copies of the XML, made by string replacement, cover scene transitions and
 * documents that must be rejected. A successful parse returns true and leaves its result in the
 * parser's comics list or comic field.
 */
package com.ralvavan.cinematic;

import android.app.Application;

import com.ralvavan.comics.ComicFixture;
import com.ralvavan.comics.model.ComicParser;
import com.ralvavan.comics.model.DeviceLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComicParsersTest {

	@Test
	public void animatedPlayerParserReadsTheCinematics() {
		CinematicParser parser = new CinematicParser();
		assertTrue(parser.parse(ComicFixture.xmlBytes()));
		Comic comic = parser.comics.get(0);

		assertEquals("fixture", comic.comicId);
		assertEquals("Fixture comic", comic.title);
		assertEquals(2, comic.pages.size());
		// Height 300 and version 2.1 come from xml(2, 2, 200, 300) and the version attribute of
		// aveComicsXML.
		assertEquals(300f, comic.getPage("1").size.height, 0f);
		assertEquals("cover.png", comic.metadata.get("Cover"));
		assertEquals("2", comic.metadata.get("Number of Pages"));
		assertEquals("2.1", comic.metadata.get("ave-version"));

		Cinematic landscape = comic.getCinematic("iPhone-H");
		assertNotNull(landscape);
		assertNotNull(comic.getCinematic("iPhone-V"));
		assertEquals(2, landscape.getPageCount());
		// Page and scene indices are zero-based here: page 1, scene 1 is the fixture's scene s11,
		// whose image carries this device's h_ prefix.
		CinematicPage page = landscape.getPage(1);
		assertEquals(2, page.getSceneCount());
		Scene scene = page.getScene(1);
		assertEquals("s11", scene.sceneId);
		assertEquals("h_s11.png", scene.fileName);
		assertEquals(2, scene.getShots().size());
		// the page background colour reaches the scene (black)
		assertArrayEquals(new float[] { 0f, 0f, 0f }, scene.backgroundColor, 0f);
		// the scene is found again by id as {scene, page}
		assertArrayEquals(new int[] { 1, 1 }, landscape.locateScene("s11"));
	}

	@Test
	public void animatedPlayerParserReadsTheKindAndTimeOfADisappearTransition() {
		// String.replace changes every occurrence, so all three devices receive the same
		// sceneTransitions block right after their pages.
		String xml = ComicFixture.xml().replace("</pages></device>",
				"</pages><sceneTransitions><transition type=\"disappear\" target=\"s00\"><fade_out time=\"800\" easing=\"3\"/></transition></sceneTransitions></device>");
		CinematicParser parser = new CinematicParser();
		assertTrue(parser.parse(xml.getBytes(StandardCharsets.UTF_8)));

		Transition transition = parser.comics.get(0).getCinematic("iPhone-H").getDisappearTransition("s00");
		assertNotNull(transition);
		assertEquals("fade_out", transition.getName());
		assertEquals(800f, transition.duration, 0f);
		assertEquals(3, transition.easing);
	}

	@Test
	public void guidedPlayerParserReadsTheScreenLayout() {
		ComicParser parser = new ComicParser();
		assertTrue(parser.parse(ComicFixture.xmlBytes()));
		com.ralvavan.comics.model.Comic comic = parser.comic;

		assertEquals("Fixture comic", comic.title);
		assertEquals(2, comic.pagesById.size());
		assertEquals("thumb1.png", comic.findPage("1").thumbnail);
		assertEquals(2, comic.findPage("1").index);

		DeviceLayout screen = comic.devicesByType.get("Screen");
		assertNotNull(screen);
		// Pages follow in declaration order; page 1, the last one, has no successor.
		assertEquals("1", screen.nextPage("0").pageId);
		assertNull(screen.nextPage("1"));
		com.ralvavan.comics.model.Scene scene = screen.findPage("0").findScene("s01");
		// With two scenes per page, each band is half the page, so s01 starts at y = 1/2.
		assertEquals(0.5f, scene.bounds.top, 0f);
		assertEquals(2, scene.shots.size());
		// Three devices: Screen, iPhone-H and iPhone-V.
		assertEquals(3, comic.devicesByType.size());
	}

	@Test
	public void brokenDocumentsAreRefused() {
		// The first 300 characters cut the document off well before its closing tags.
		byte[] truncated = ComicFixture.xml().substring(0, 300).getBytes(StandardCharsets.UTF_8);
		assertFalse(new CinematicParser().parse(truncated));
		assertFalse(new ComicParser().parse(truncated));
		assertFalse(new CinematicParser().parse(null));

		// a device page whose page was never declared
		String undeclared = ComicFixture.xml().replace("<page pageId=\"1\"><scenes>", "<page pageId=\"7\"><scenes>");
		// Only device pages open with this exact tag, since the shared pages also carry a name and
		// files, so every device now refers to page 7 while only pages 0 and 1 are declared.
		assertFalse(new CinematicParser().parse(undeclared.getBytes(StandardCharsets.UTF_8)));
		assertFalse(new ComicParser().parse(undeclared.getBytes(StandardCharsets.UTF_8)));
	}
}
