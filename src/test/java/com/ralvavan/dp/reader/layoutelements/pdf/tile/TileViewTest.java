package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactoryRegistry;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void thePdfPageOfAnElementIsRenderedInTiles() throws Exception {
		// A 200 x 100 pt page whose left half is black
		File pdf = folder.newFile("page.pdf");
		PDDocument document = new PDDocument();
		PDPage page = new PDPage(new PDRectangle(200, 100));
		document.addPage(page);
		PDPageContentStream content = new PDPageContentStream(document, page);
		content.setNonStrokingColor(0f, 0f, 0f);
		content.addRect(0, 0, 100, 100);
		content.fill();
		content.close();
		document.save(pdf);
		document.close();

		LEPDFDescription description = new LEPDFDescription();
		description.setFileSource(new FileSource(Constants.FileSourceType.File, "page.pdf", pdf.getAbsolutePath()));
		description.setPageIndex(0);
		description.setPdfPageSize(new Constants.Size(200, 100));
		LayoutElement<?> element = LayoutElementFactoryRegistry.createElement(description, RuntimeEnvironment.getApplication());

		TileView tileView = null;
		for (int i = 0; i < ((ViewGroup) element).getChildCount(); i++) {
			if (element.getChildAt(i) instanceof TileView) {
				tileView = (TileView) element.getChildAt(i);
			}
		}
		// Shown twice as large as the page: 400 x 200 pixels, 2 x 1 tiles of 256 pixels
		element.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		element.layout(0, 0, 400, 200);

		for (int i = 0; i < 200 && tileView.grid.visibleTiles.size() < 2; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}

		PageTile left = tileView.grid.tiles[0][0];
		PageTile right = tileView.grid.tiles[0][1];
		assertTrue(left.visible && right.visible);
		assertTrue(isBlack(left.bitmap.getPixel(100, 100)));
		// The page is white past its middle (200 pixels): 300 and 350 pixels from its left edge
		assertFalse(isBlack(right.bitmap.getPixel(44, 100)));
		assertFalse(isBlack(right.bitmap.getPixel(94, 100)));

		tileView.release();
		assertTrue(tileView.grid == null && !left.visible && left.bitmap == null);
	}

	private static boolean isBlack(int color) {
		return Color.red(color) < 32 && Color.green(color) < 32 && Color.blue(color) < 32;
	}
}
