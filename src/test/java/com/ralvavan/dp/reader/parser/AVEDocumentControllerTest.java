package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * AVE document folders are read into the model through the controller the reader uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AVEDocumentControllerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String MAG_INFO = "<documentInfo><document><title>Sample</title><author>Ann</author></document>"
			+ "<readers><reader id=\"r1\" type=\"MAG\" fileName=\"document.xml\" toc=\"toc.xml\" startReader=\"1\"/></readers></documentInfo>";

	private static final String MAG_READER = "<document>"
			+ "<infos><layouts><layout id=\"L1\" width=\"1024\" height=\"768\"/></layouts></infos>"
			+ "<articles><article id=\"a1\" title=\"First\"><layouts><layout id=\"L1\">"
			+ "<page id=\"p1\" index=\"0\" width=\"1024\" height=\"768\">"
			+ "<image id=\"img1\" x=\"512\" y=\"0\" width=\"512\" height=\"384\" fileName=\"p1.jpg\">"
			+ "<actions><action name=\"goToWeb\" url=\"http://127.0.0.1/\" externMode=\"1\"/></actions></image>"
			+ "<unknownThing id=\"u1\"/>"
			+ "<frame id=\"f1\" x=\"0\" y=\"0.5\" width=\"0.5\" height=\"0.5\" color=\"#FF0000FF\" hidden=\"1\"/>"
			+ "<marker id=\"m1\" name=\"here\" x=\"0\" y=\"0\" width=\"10\" height=\"10\">"
			+ "<activateActions><action name=\"goToPage\" articleId=\"a1\" pageIndex=\"1\"/></activateActions>"
			+ "<deactivateActions><action name=\"quit\"/></deactivateActions></marker>"
			+ "<multiTrigger id=\"t1\"><trigger name=\"on\" defaultValue=\"1\"/>"
			+ "<triggeredAction><action name=\"hideElement\" targetId=\"img1\"/><action name=\"showPopup\"/></triggeredAction></multiTrigger>"
			+ "</page>"
			+ "<page id=\"p2\" index=\"1\" width=\"1024\" height=\"768\"/>"
			+ "</layout></layouts></article></articles></document>";

	private static final String GALLERY = "<gallery><layout folder=\"galleryLayout\"><fullScreen backgroundColor=\"#FFFFFFFF\"/>"
			+ "<group name=\"g1\" backgroundImage=\"bg.png\"/></layout><sort name=\"title\" title=\"By title\"/>"
			+ "<image x=\"0\" y=\"0\" width=\"384\" height=\"512\" fileName=\"g1.jpg\"/></gallery>";

	private static final String TOC = "<contents><content location=\"0/0/0\" locationType=\"0\"><title>Intro</title></content></contents>";

	private File write(File folder, String name, String content) throws Exception {
		File file = new File(folder, name);
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		return file;
	}

	private AVEDocument parse(File folder) {
		return new AVEDocumentController(RuntimeEnvironment.getApplication(), folder.getAbsolutePath()).parseDocument();
	}

	@Test
	public void magazineIsReadWithItsElementsActionsAndToc() throws Exception {
		File folder = tmp.newFolder("mag");
		write(folder, "documentInfo.xml", MAG_INFO);
		write(folder, "document.xml", MAG_READER);
		write(folder, "toc.xml", TOC);
		write(folder, "gallery.xml", GALLERY);

		AVEDocument document = parse(folder);

		assertNotNull(document);
		assertEquals(Constants.AVEDocumentType.AVEDocumentTypeMag, document.getDocumentType());
		assertEquals("Sample", document.getDocumentDescription().getTitle());
		assertEquals(1, document.getArticles().size());
		List<Page> pages = document.getArticles().get(0).getLayouts().get(0).getPages();
		assertEquals(2, pages.size());

		// The unknown element is skipped; the elements after it are still read.
		List<LayoutElementDescription> elements = pages.get(0).getLayoutElements();
		assertEquals(4, elements.size());

		LEImageDescription image = (LEImageDescription) elements.get(0);
		assertEquals("img1", image.getID());
		assertEquals(0.5, image.getRelativeFrame().origin.x, 1e-6);
		assertEquals(0.5, image.getRelativeFrame().size.height, 1e-6);
		List<AveActionDescription> clicks = image.getAveActions(AveActionDescription.TriggerType.Click);
		assertEquals(1, clicks.size());
		assertEquals("http://127.0.0.1/", ((AveActionGoToWeb) clicks.get(0)).getUrl());
		assertTrue(((AveActionGoToWeb) clicks.get(0)).isExternMode());

		// A frame given in fractions of the page is kept as it is.
		LEFrameDescription frame = (LEFrameDescription) elements.get(1);
		assertEquals(0.5, frame.getRelativeFrame().origin.y, 1e-6);
		assertTrue(frame.isHidden());
		assertFalse(image.isHidden());

		// A marker keeps its activate and leave actions apart and registers its anchor.
		LEMarkerDescription marker = (LEMarkerDescription) elements.get(2);
		assertEquals(1, marker.getAllAveActions().size());
		assertEquals(AveActionDescription.ACTION_TYPE_GOTOARTICLE, marker.getAllAveActions().get(0).getType());
		assertNotNull(document.getAnchor("here"));

		// Actions under a trigger belong to the trigger only.
		LEMultiTriggerDescription trigger = (LEMultiTriggerDescription) elements.get(3);
		assertTrue(trigger.getAllAveActions().isEmpty());

		assertNotNull(document.getTocContent());
		assertEquals("Intro", document.getTocContent().getChildren().get(0).getTitle());

		assertEquals(1, document.getGallery().getImageCollection().size());
		assertEquals(0.5, document.getGallery().getImageCollection().get(0).getRelativeFrame().size.width, 1e-6);
		assertEquals("By title", document.getGallery().getSortNamed("title").getTitle());
		assertEquals(Color.WHITE, document.getGallery().getGalleryDescription().getFullScreenBackgroundColor());
		assertTrue(document.getGallery().getGalleryDescription().getGroups().get(0).getBackgroundImagePath().endsWith("galleryLayout/bg.png"));
	}

	@Test
	public void pdfReaderGivesSpreadsWithPdfBackgrounds() throws Exception {
		File folder = tmp.newFolder("pdf");
		write(folder, "documentInfo.xml", "<documentInfo><readers><reader id=\"r1\" type=\"PDF\" fileName=\"reader.xml\" startReader=\"1\"/></readers></documentInfo>");
		write(folder, "reader.xml", "<document canZoom=\"1\" zoomMax=\"3\"><pages>"
				+ "<spread pageId=\"s1\" id=\"1\" fileName=\"doc.pdf\" indexInPdf=\"0\" width=\"600\" height=\"800\"/>"
				+ "<spread pageId=\"s2\" id=\"2\" width=\"1200\" height=\"800\">"
				+ "<page pageId=\"2\" fileName=\"doc.pdf\" indexInPdf=\"1\" width=\"600\" height=\"800\"/>"
				+ "<page pageId=\"3\" fileName=\"doc.pdf\" indexInPdf=\"2\" width=\"600\" height=\"800\"/></spread>"
				+ "</pages><structure><page pageId=\"s2\"><scene id=\"sc1\" x=\"600\" y=\"0\" width=\"600\" height=\"400\">"
				+ "<actions><action name=\"goToWeb\" url=\"http://127.0.0.1/\"/><action name=\"quit\"/></actions></scene></page></structure></document>");

		AVEDocument document = parse(folder);

		assertNotNull(document);
		assertEquals(Constants.AVEDocumentType.AVEDocumentTypePdf, document.getDocumentType());
		// Each spread makes an article of its own.
		assertEquals(2, document.getArticles().size());
		Page spread = document.getArticles().get(1).getLayouts().get(0).getPages().get(0);
		assertTrue(spread instanceof Spread);
		List<LayoutElementDescription> backgrounds = spread.getBackgroundElements();
		assertEquals(2, backgrounds.size());
		LEBackgroundPDFDescription second = (LEBackgroundPDFDescription) backgrounds.get(1);
		assertEquals(2, second.getPageIndex());
		assertTrue(second.getFileSource().getAbsoluteFilePath().endsWith("doc.pdf"));
		assertEquals(0.5, second.getRelativeFrame().origin.x, 1e-6);
		assertEquals(Color.WHITE, second.getBackgroundColor());

		// The actions of a scene make a frame over the scene, run when it is tapped.
		LEActionFrameDescription sceneActions = (LEActionFrameDescription) spread.getLayoutElements().get(0);
		assertEquals(0.5, sceneActions.getRelativeFrame().origin.x, 1e-6);
		assertEquals(0.5, sceneActions.getRelativeFrame().size.height, 1e-6);
		assertEquals(2, sceneActions.getAveActions(AveActionDescription.TriggerType.Click).size());
		assertEquals(spread, document.getScenes().get("sc1"));
	}

	@Test
	public void pdfPageOutsideSpreadMakesItsOwnSpreadAndLaterSpreadsKeepTheirPages() throws Exception {
		File folder = tmp.newFolder("pdfLoose");
		write(folder, "documentInfo.xml", "<documentInfo><readers><reader id=\"r1\" type=\"PDF\" fileName=\"reader.xml\" startReader=\"1\"/></readers></documentInfo>");
		write(folder, "reader.xml", "<document><pages>"
				+ "<page pageId=\"1\" fileName=\"doc.pdf\" indexInPdf=\"0\" width=\"600\" height=\"800\"/>"
				+ "<spread pageId=\"s2\" id=\"2\" width=\"1200\" height=\"800\">"
				+ "<page pageId=\"2\" fileName=\"doc.pdf\" indexInPdf=\"1\" width=\"600\" height=\"800\"/>"
				+ "<page pageId=\"3\" fileName=\"doc.pdf\" indexInPdf=\"2\" width=\"600\" height=\"800\"/></spread>"
				+ "</pages></document>");

		AVEDocument document = parse(folder);

		assertNotNull(document);
		assertEquals(2, document.getArticles().size());
		Spread own = (Spread) document.getArticles().get(0).getLayouts().get(0).getPages().get(0);
		assertEquals(1, own.getPages().size());
		Spread spread = (Spread) document.getArticles().get(1).getLayouts().get(0).getPages().get(0);
		assertEquals(2, spread.getPages().size());
	}

	@Test
	public void textLineBreaksReachTheShownText() throws Exception {
		File folder = tmp.newFolder("text");
		write(folder, "documentInfo.xml", MAG_INFO);
		write(folder, "document.xml", MAG_READER.replaceFirst("<image id=\"img1\".*?</image>",
				"<text id=\"t1\" x=\"0\" y=\"0\" width=\"512\" height=\"384\"><richText><span>one<br/>two</span></richText></text>"));

		AVEDocument document = parse(folder);

		LETextDescription text = (LETextDescription) document.getArticles().get(0).getLayouts().get(0).getPages().get(0).getLayoutElements().get(0);
		assertTrue(text.getContentText(), text.getContentText().contains("one<br/>two"));
	}

	@Test
	public void folderWithoutReaderGivesNoDocument() throws Exception {
		File folder = tmp.newFolder("empty");
		write(folder, "documentInfo.xml", "<documentInfo><readers/></documentInfo>");

		assertNull(parse(folder));
		assertNull(parse(new File(folder, "missing")));
	}
}
