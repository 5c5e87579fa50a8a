/*
 * Stand-in for EMBJavaSupport, the Java side of Foxit's Embedded PDF SDK (native library
 * fpdfembedsdk). Documents, rendering and text pages are handed on to Apache PDFBox; handles are
 * plain numbers given out by this class. Coordinates are PDF page space (points, origin at the
 * bottom left), as in the SDK.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public final class EMBJavaSupport {

	/**
	 * A rectangle of floats; for a character box, top is above bottom (page space).
	 */
	public static class RectangleF extends RectF {
	}

	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Map<Long, PDDocument> documents = new ConcurrentHashMap<Long, PDDocument>();
	private static final Map<Long, TextPage> textPages = new ConcurrentHashMap<Long, TextPage>();

	private static final class TextPage {
		final StringBuilder text = new StringBuilder();
		final List<float[]> boxes = new ArrayList<float[]>();
	}

	private EMBJavaSupport() {
	}

	/**
	 * Opens a PDF file; 0 when it cannot be read.
	 */
	public static long FPDFDocLoad(String path, String password) {
		try {
			PDDocument document = PDDocument.load(new File(path), password == null ? "" : password);
			long handle = nextHandle.getAndIncrement();
			documents.put(handle, document);
			return handle;
		} catch (IOException e) {
			return 0;
		}
	}

	public static void FPDFDocClose(long document) {
		PDDocument pdDocument = documents.remove(document);
		if (pdDocument != null) {
			try {
				pdDocument.close();
			} catch (IOException e) {
			}
		}
	}

	public static int FPDFDocGetPageCount(long document) {
		PDDocument pdDocument = documents.get(document);
		return pdDocument == null ? 0 : pdDocument.getNumberOfPages();
	}

	/**
	 * Size of the page in points, as shown (rotation applied); null for an unknown page.
	 */
	public static RectangleF FPDFPageGetSize(long document, int pageIndex) {
		PDPage page = getPage(document, pageIndex);
		if (page == null) {
			return null;
		}
		PDRectangle box = page.getCropBox();
		boolean turned = page.getRotation() % 180 != 0;
		RectangleF size = new RectangleF();
		size.right = turned ? box.getHeight() : box.getWidth();
		size.bottom = turned ? box.getWidth() : box.getHeight();
		return size;
	}

	/**
	 * Renders a page into ARGB pixels of a width x height bitmap, the whole page being drawn in the
	 * rectangle (startX, startY, sizeX, sizeY) of the bitmap, which may go past its edges. The
	 * bitmap is first filled with the background color.
	 */
	public static boolean FPDFRenderPageBitmap(long document, int pageIndex, int[] pixels, int width, int height, int startX, int startY, int sizeX,
			int sizeY, int backgroundColor) {
		PDDocument pdDocument = documents.get(document);
		RectangleF pageSize = FPDFPageGetSize(document, pageIndex);
		if (pdDocument == null || pageSize == null || width <= 0 || height <= 0) {
			return false;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		try {
			graphics.setBackground(new Color(backgroundColor, true));
			graphics.clearRect(0, 0, width, height);
			graphics.translate(startX, startY);
			new PDFRenderer(pdDocument).renderPageToGraphics(pageIndex, graphics, sizeX / pageSize.width(), sizeY / pageSize.height());
		} catch (IOException e) {
			return false;
		} finally {
			graphics.dispose();
		}
		image.getRGB(0, 0, width, height, pixels, 0, width);
		return true;
	}

	/**
	 * Loads the text of a page; 0 for an unknown page.
	 */
	public static long FPDFTextLoadPage(long document, int pageIndex) {
		final PDDocument pdDocument = documents.get(document);
		final PDPage page = getPage(document, pageIndex);
		if (page == null) {
			return 0;
		}
		final float pageHeight = page.getCropBox().getHeight();
		final TextPage textPage = new TextPage();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String string, List<TextPosition> positions) throws IOException {
					for (TextPosition position : positions) {
						String unicode = position.getUnicode();
						for (int i = 0; i < unicode.length(); i++) {
							textPage.text.append(unicode.charAt(i));
							float left = position.getXDirAdj();
							float top = pageHeight - position.getYDirAdj() + position.getHeightDir();
							textPage.boxes.add(new float[] { left, top, left + position.getWidthDirAdj(), pageHeight - position.getYDirAdj() });
						}
					}
				}

				@Override
				protected void writeWordSeparator() throws IOException {
					addSeparator(textPage, ' ');
				}

				@Override
				protected void writeLineSeparator() throws IOException {
					addSeparator(textPage, '\n');
				}
			};
			stripper.setSortByPosition(true);
			stripper.setStartPage(pageIndex + 1);
			stripper.setEndPage(pageIndex + 1);
			stripper.writeText(pdDocument, new StringWriter());
		} catch (IOException e) {
			return 0;
		}
		long handle = nextHandle.getAndIncrement();
		textPages.put(handle, textPage);
		return handle;
	}

	public static void FPDFTextCloseTextPage(long textPage) {
		textPages.remove(textPage);
	}

	public static int FPDFTextCountChars(long textPage) {
		TextPage page = textPages.get(textPage);
		return page == null ? 0 : page.text.length();
	}

	/**
	 * Text of count characters from start; "" for an unknown page or range.
	 */
	public static String FPDFTextGetText(long textPage, int start, int count) {
		TextPage page = textPages.get(textPage);
		if (page == null || start < 0 || count <= 0 || start >= page.text.length()) {
			return "";
		}
		return page.text.substring(start, Math.min(page.text.length(), start + count));
	}

	/**
	 * The characters of the page; null for an unknown page.
	 */
	public static long[] FPDFTextGetUnicodeArray(long textPage) {
		TextPage page = textPages.get(textPage);
		if (page == null) {
			return null;
		}
		long[] unicodes = new long[page.text.length()];
		for (int i = 0; i < unicodes.length; i++) {
			unicodes[i] = page.text.charAt(i);
		}
		return unicodes;
	}

	/**
	 * Index of the character at a point of the page, within the tolerances; -1 when none.
	 */
	public static int FPDFTextGetCharIndexAtPos(long textPage, double x, double y, double xTolerance, double yTolerance) {
		TextPage page = textPages.get(textPage);
		if (page == null) {
			return -1;
		}
		int found = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < page.boxes.size(); i++) {
			float[] box = page.boxes.get(i);
			if (box == null) {
				continue;
			}
			double dx = x < box[0] ? box[0] - x : (x > box[2] ? x - box[2] : 0);
			double dy = y > box[1] ? y - box[1] : (y < box[3] ? box[3] - y : 0);
			if (dx <= xTolerance && dy <= yTolerance && dx + dy < best) {
				best = dx + dy;
				found = i;
			}
		}
		return found;
	}

	/**
	 * Fills box with the box of a character (empty for a separator); false for an unknown one.
	 */
	public static boolean FPDFTextGetCharBoxF(long textPage, int index, RectangleF box) {
		TextPage page = textPages.get(textPage);
		if (page == null || index < 0 || index >= page.boxes.size()) {
			return false;
		}
		float[] charBox = page.boxes.get(index);
		if (charBox == null) {
			box.set(0, 0, 0, 0);
		} else {
			box.set(charBox[0], charBox[1], charBox[2], charBox[3]);
		}
		return true;
	}

	private static void addSeparator(TextPage page, char separator) {
		page.text.append(separator);
		page.boxes.add(null);
	}

	private static PDPage getPage(long document, int pageIndex) {
		PDDocument pdDocument = documents.get(document);
		if (pdDocument == null || pageIndex < 0 || pageIndex >= pdDocument.getNumberOfPages()) {
			return null;
		}
		return pdDocument.getPage(pageIndex);
	}
}
