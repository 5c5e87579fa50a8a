package com.ralvavan.dp.reader.services.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.reader.engine.search.SearchManager;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The indexing service reads the text of a PDF document's pages into the search index, where the
 * search bar's query finds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentsIndexManagerServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void writePdf(File file, String... pageTexts) throws Exception {
		try (PDDocument document = new PDDocument()) {
			for (String text : pageTexts) {
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(PDType1Font.HELVETICA, 14);
					content.newLineAtOffset(72, 700);
					content.showText(text);
					content.endText();
				}
			}
			document.save(file);
		}
	}

	@Test
	public void indexedPagesAreFoundByTheirWords() throws Exception {
		File folder = tmp.newFolder("doc");
		writePdf(new File(folder, "doc.pdf"), "Cover of the issue", "The lighthouse keeper");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"),
				"<documentInfo><readers><reader id=\"r1\" type=\"PDF\" fileName=\"reader.xml\" startReader=\"1\"/></readers></documentInfo>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "reader.xml"), "<document><pages>"
				+ "<spread pageId=\"s1\" id=\"1\" name=\"1\" thumbnail=\"t1.jpg\" fileName=\"doc.pdf\" indexInPdf=\"0\" width=\"612\" height=\"792\"/>"
				+ "<spread pageId=\"s2\" id=\"2\" name=\"2\" thumbnail=\"t2.jpg\" fileName=\"doc.pdf\" indexInPdf=\"1\" width=\"612\" height=\"792\"/>"
				+ "</pages></document>", StandardCharsets.UTF_8);

		DocumentsIndexManagerService service = Robolectric.setupService(DocumentsIndexManagerService.class);
		ISearchService binder = ISearchService.SearchServiceStub.asInterface(service.onBind(new Intent()));
		binder.indexDocument(folder.getAbsolutePath());

		AVEDocument document = new AVEDocumentController(RuntimeEnvironment.getApplication(), folder.getAbsolutePath()).parseDocument();
		SearchManager index = new SearchManager(RuntimeEnvironment.getApplication(), document);
		long end = System.currentTimeMillis() + 20000;
		while (!new File(document.getLocalSearchDBPath()).exists() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		index.open();
		assertTrue(indexedBefore(index, end));

		List<SearchResult> results = index.search(RuntimeEnvironment.getApplication(), document, "LIGHTHOUSE");
		assertEquals(1, results.size());
		assertEquals(1, results.get(0).indexInPdf);
		assertEquals(1, results.get(0).articleId);
		assertTrue(results.get(0).pdfPath.endsWith("doc.pdf"));
		assertEquals("LIGHTHOUSE", results.get(0).query);

		assertTrue(index.search(RuntimeEnvironment.getApplication(), document, "submarine").isEmpty());
		// LIKE wildcards in the query are taken as plain characters.
		assertTrue(index.search(RuntimeEnvironment.getApplication(), document, "%").isEmpty());
		index.database.close();
	}

	@Test
	public void anInterruptedIndexingGoesOnAfterTheLastStoredPage() throws Exception {
		File folder = tmp.newFolder("doc");
		writePdf(new File(folder, "doc.pdf"), "Cover of the issue", "The lighthouse keeper", "The harbour master", "The anchor chain");
		FileUtils.writeStringToFile(new File(folder, "documentInfo.xml"),
				"<documentInfo><readers><reader id=\"r1\" type=\"PDF\" fileName=\"reader.xml\" startReader=\"1\"/></readers></documentInfo>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "reader.xml"), "<document><pages>"
				+ "<spread pageId=\"s1\" id=\"1\" name=\"1\" thumbnail=\"t1.jpg\" fileName=\"doc.pdf\" indexInPdf=\"0\" width=\"612\" height=\"792\"/>"
				+ "<spread pageId=\"s2\" id=\"2\" width=\"1224\" height=\"792\">"
				+ "<page pageId=\"2\" thumbnail=\"t2.jpg\" fileName=\"doc.pdf\" indexInPdf=\"1\" width=\"612\" height=\"792\"/>"
				+ "<page pageId=\"3\" thumbnail=\"t3.jpg\" fileName=\"doc.pdf\" indexInPdf=\"2\" width=\"612\" height=\"792\"/></spread>"
				+ "<spread pageId=\"s4\" id=\"4\" name=\"4\" thumbnail=\"t4.jpg\" fileName=\"doc.pdf\" indexInPdf=\"3\" width=\"612\" height=\"792\"/>"
				+ "</pages></document>", StandardCharsets.UTF_8);

		// an earlier indexing stopped after both pages of the second spread, before the last one
		AVEDocument document = new AVEDocumentController(RuntimeEnvironment.getApplication(), folder.getAbsolutePath()).parseDocument();
		SearchManager index = new SearchManager(RuntimeEnvironment.getApplication(), document);
		index.open();
		String pdf = new File(folder, "doc.pdf").getAbsolutePath();
		index.insertPage(0, "B", 0, 0, pdf, "", "1", 0, "Cover of the issue");
		index.insertPage(1, "B", 0, 0, pdf, "", "2", 1, "The lighthouse keeper");
		index.insertPage(1, "B", 0, 1, pdf, "", "3", 2, "The harbour master");

		DocumentsIndexManagerService service = Robolectric.setupService(DocumentsIndexManagerService.class);
		ISearchService binder = ISearchService.SearchServiceStub.asInterface(service.onBind(new Intent()));
		binder.indexDocument(folder.getAbsolutePath());
		assertTrue(indexedBefore(index, System.currentTimeMillis() + 20000));

		// the last page is added once, the stored pages are not added again
		List<SearchResult> results = index.search(RuntimeEnvironment.getApplication(), document, "anchor");
		assertEquals(1, results.size());
		assertEquals(3, results.get(0).indexInPdf);
		assertEquals(1, index.search(RuntimeEnvironment.getApplication(), document, "harbour").size());
		index.database.close();
	}

	/** @return whether the index reads as indexed before the given time, the main looper running meanwhile */
	private static boolean indexedBefore(SearchManager index, long end) throws InterruptedException {
		while (!index.isIndexed()) {
			if (System.currentTimeMillis() >= end)
				return false;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}
}
