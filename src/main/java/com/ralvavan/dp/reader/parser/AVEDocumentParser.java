/*
 * Base SAX handler that reads one document XML file into an AVEDocument and leaves element
 * handling to subclasses. The constructor takes the document folder from the XML path's parent and
 * loads every font in its fonts subfolder, which getFontPath later matches by name. parseDocument
 * opens the file through InputStreamFactory, and startDocument creates a fresh AVEDocument for the
 * subclass callbacks to fill. registerAnchor relies on the subclass reporting its current article
 * and page position.
 */
package com.ralvavan.dp.reader.parser;

import org.apache.commons.io.IOUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AVEDocumentParser extends DefaultHandler {

	protected AVEDocument _aveDocument;

	private String _documentXMLPath;
	protected String _documentPath;
	protected Context _context;

	protected String _fontFolderPath = null;
	protected HashMap<String, Typeface> _fonts = null;

	public AVEDocumentParser(Context context, String documentXmlPath) {
		super();
		_documentXMLPath = documentXmlPath;
		// The parent folder is the base for the fonts folder and for the AVEDocument created in
		// startDocument.
		_documentPath = new File(documentXmlPath).getParent();
		_context = context.getApplicationContext();

		// Fonts are loaded during construction, so a parser created before the fonts folder exists
		// has no fonts.
		loadFonts();
	}

	/**
	 * Load the fonts into the {@link #_fonts} HashMap.
	 */
	private void loadFonts() {

		_fontFolderPath = _documentPath + "/fonts/";

		File fontFile = new File(_fontFolderPath);

		if (!fontFile.exists()) {
			_fontFolderPath = null;
		} else {
			_fonts = new HashMap<String, Typeface>();

			String[] files = fontFile.list();

			// Each loadable file is stored under its full file name; files that Typeface cannot
			// load are left out.
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					try {
						Typeface font = Typeface.createFromFile(_fontFolderPath + files[i]);
						_fonts.put(files[i], font);
					} catch (Exception exception) {
						// unreadable font files are skipped
					}
				}
			}
		}
	}

	/**
	 * Find a font file path by matching the {@link #_fonts} stored fonts names
	 * with the one passed as parameter.
	 * 
	 * @param fontName
	 *            The name of the font to look for in the fonts folder.
	 * @return The font file path.
	 */
	@SuppressLint("DefaultLocale")
	protected String getFontPath(String fontName) {

		// Strips ".ttf", ".otf", "-Pro" and "-pro" wherever they occur in each file name, and
		// returns at once on a case-insensitive exact match. Otherwise the first prefix match in
		// the key set's iteration order wins. For example, "Body" matches "Body-Pro.otf" exactly,
		// or "BodyBold.ttf" as a prefix match. It returns "" with no fonts folder or no match.
		if (_fonts != null) {

			String result = "";
			List<String> partialResults = new ArrayList<String>();

			Set<String> keys = _fonts.keySet();
			Iterator<String> it = keys.iterator();

			String fontPossibleNames;

			while (it.hasNext()) {

				String fileName = it.next();

				fontPossibleNames = fileName.replace(".ttf", "");
				fontPossibleNames = fontPossibleNames.replace(".otf", "");
				fontPossibleNames = fontPossibleNames.replace("-Pro", "");
				fontPossibleNames = fontPossibleNames.replace("-pro", "");

				if (fontPossibleNames.equalsIgnoreCase(fontName)) {
					result = _fontFolderPath + fileName;
					break;
				} else {
					if (fontPossibleNames.toLowerCase().startsWith(fontName.toLowerCase())) {
						partialResults.add(fileName);
					}
				}
			}

			if (TextUtils.isEmpty(result) && !partialResults.isEmpty()) {
				if (partialResults.size() == 1) {
					result = _fontFolderPath + partialResults.get(0);
				} else {
					// We systematically return the first one
					result = _fontFolderPath + partialResults.get(0);
				}
			}

			return result;
		}

		return "";
	}

	public AVEDocument parseDocument() {

		InputStream inputStream = null;

		try {
			inputStream = InputStreamFactory.getInstance().createInputStream(_documentXMLPath);
			return parseDocument(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Any parse exception is swallowed. The result is null if the parse fails before
	 * startDocument, and otherwise the document as filled up to the failure.
	 */
	private AVEDocument parseDocument(InputStream inputStream) {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, this);

		} catch (Exception e) {
			// the document parsed so far is returned
		}

		return _aveDocument;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// Each parse starts from a new AVEDocument rooted at the folder that holds the XML file.
		_aveDocument = new AVEDocument(_documentPath);
	}

	/**
	 * Stamps the anchor with the subclass's current article and page indices, then stores it by
	 * name, replacing any earlier anchor with the same name.
	 */
	public void registerAnchor(Anchor anchor) {

		anchor.setArticleIndex(getCurrentArticleIndex());
		anchor.setPageIndexInArticle(getCurrentPageInArticleIndex());
		_aveDocument.getAnchors().put(anchor.getName(), anchor);
	}

	public abstract int getCurrentArticleIndex();

	public abstract int getCurrentPageInArticleIndex();

	public abstract Page getCurrentPage();
}
