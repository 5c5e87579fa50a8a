package com.ralvavan.dp.reader.services.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The render service draws a PDF page into a JPEG file of the size asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfRendererServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pageIsRenderedToAJpegFile() throws Exception {
		// A 200 x 100 points page whose left half is black.
		File pdf = tmp.newFile("doc.pdf");
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(200, 100));
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.addRect(0, 0, 100, 100);
				content.fill();
			}
			document.save(pdf);
		}
		File jpeg = new File(tmp.getRoot(), "page.jpg");

		PdfRendererService service = Robolectric.setupService(PdfRendererService.class);
		PdfRenderer renderer = PdfRenderer.PdfRendererStub.asInterface(service.onBind(new Intent()));
		renderer.renderPageToFile(pdf.getAbsolutePath(), jpeg.getAbsolutePath(), 0, 80, 40);

		Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getAbsolutePath());
		assertNotNull(bitmap);
		assertEquals(80, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
		assertTrue(Color.red(bitmap.getPixel(20, 20)) < 60);
		assertTrue(Color.red(bitmap.getPixel(60, 20)) > 200);

		// A missing file gives no image.
		File none = new File(tmp.getRoot(), "none.jpg");
		renderer.renderPageToFile(new File(tmp.getRoot(), "missing.pdf").getAbsolutePath(), none.getAbsolutePath(), 0, 80, 40);
		assertFalse(none.exists());
	}
}
