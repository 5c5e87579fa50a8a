/*
 * Loads a reader document from a path on disk and fills an AVEDocument from it; the path is either
 * a PDF file or a folder holding documentInfo.proj or documentInfo.xml. parseDocument and
 * parseDocumentAsync both run buildDocumentFromFile. For a folder, that method picks the start
 * reader from the document info and has the factory's parser read that reader's document XML. It
 * then adds the description, gallery, GUI file, table of contents, default browse and menu bars,
 * and stats settings. The document info DOM is parsed once and passed to each step that needs it,
 * while the static helpers can also be called on their own.
 */
package com.ralvavan.dp.reader.parser;

import org.apache.commons.io.IOUtils;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.FlurryStatSettings;
import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.parser.gallery.AVEGalleryParser;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AVEDocumentController {

	/**
	 * Receives the outcome of parseDocumentAsync: true with the built document, or false with null
	 * when any step of the build threw.
	 */
	public interface OnAVEDocumentParsedListener {
		void onAVEDocumentParsed(boolean success, AVEDocument document);
	}

	/**
	 * parseDocumentAsync posts the listener callback through this handler instead of calling it
	 * directly on its worker thread.
	 */
	private Handler _handler = SafeHandler.getInstance().createHandler();

	/**
	 * Filled only when a folder document is built; getReaders returns null before that or for a
	 * PDF file.
	 */
	private List<Reader> _readers;
	private AVEDocument _document;
	/**
	 * Decided by the start reader's type or by a .pdf path; it selects the parser, the default GUI
	 * file name, the browse bars, the menu bar and the magazine-only reader settings.
	 */
	private Constants.AVEDocumentType _currentDocumentType;

	private String _documentPath;
	/**
	 * Set through setGuiXmlPath; when present and the document is not a magazine, this file is
	 * parsed with no existence check.
	 */
	private String _guiXmlPath;
	private OnAVEDocumentParsedListener _onAVEDocumentParsedListener;
	private Context _context;

	/**
	 * Maps the type attribute of a stats element to the code that builds its StatSettings;
	 * getStatSettings skips stats elements whose type is missing or not a key here. The static
	 * block fills it once, with the keys "2", "4" and "5".
	 */
	protected static HashMap<String, ProcessSettings> sMapStatSettings;
	static {
		sMapStatSettings = new HashMap<String, AVEDocumentController.ProcessSettings>();

		// AT Internet Stat Settings
		ProcessSettings atInternetProcessSetting = new ProcessSettings() {
			
			// Missing attributes become empty strings, so the settings constructors are never
			// handed null from here.
			public StatSettings process(Element element) {
				
				String subdomain = element.hasAttribute("subDomain") ? element.getAttribute("subDomain") : "";
				String siteId = element.hasAttribute("siteId") ? element.getAttribute("siteId") : "";
				String subSiteId = element.hasAttribute("subsiteId") ? element.getAttribute("subsiteId") : "";
				String pagePattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";
				
				ATXitiStatSettings settings = new ATXitiStatSettings(subdomain, siteId, subSiteId, pagePattern);

				parseCommon(settings, element);

				return settings;
			}
		};
		sMapStatSettings.put("2", atInternetProcessSetting);

		// Google Stat Settings
		ProcessSettings googleProcessSetting = new ProcessSettings() {

			public StatSettings process(Element element) {

				String accountId = element.hasAttribute("accountId") ? element.getAttribute("accountId") : "";
				String pagePattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";
				String issueId = element.hasAttribute("issueId") ? element.getAttribute("issueId") : "";
				
				GoogleStatSettings settings = new GoogleStatSettings(accountId, pagePattern);
				settings.setIssueId(issueId);

				parseCommon(settings, element);

				return settings;
			}
		};
		sMapStatSettings.put("4", googleProcessSetting);

		// Flurry Stats Settings
		ProcessSettings flurryProcessSetting = new ProcessSettings() {

			public StatSettings process(Element element) {

				String apiKey = element.hasAttribute("apiKey") ? element.getAttribute("apiKey") : "";
				String pagePattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";

				FlurryStatSettings settings = new FlurryStatSettings(apiKey, pagePattern);

				parseCommon(settings, element);

				return settings;
			}
		};
		sMapStatSettings.put("5", flurryProcessSetting);
	}


	/**
	 * Only stores the arguments; no file is read until parseDocument or parseDocumentAsync runs.
	 */
	public AVEDocumentController(Context context, String documentPath) {
		_context = context;
		this._documentPath = documentPath;
	}

	/**
	 * Runs the build on the calling thread and returns _document as the build left it; any
	 * exception in the build yields null instead of propagating.
	 */
	public AVEDocument parseDocument() {

		try {
			buildDocumentFromFile();
			return _document;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Each call starts a new thread and returns at once. The result reaches the listener through
	 * _handler: true with the document on success, or false with null on any exception.
	 */
	public void parseDocumentAsync() {
	
		new Thread(new Runnable() {
			
			public void run() {
		
				try {
					buildDocumentFromFile();
					
					_handler.post(new Runnable() {
						
						public void run() {
							
							performAVEDocumentParsedListener(true, _document);
						}
					});
				}
				catch (Exception e) {
					
					_handler.post(new Runnable() {
						
						public void run() {
							
							performAVEDocumentParsedListener(false, null);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * The checks run in this order: an existing path ending in ".pdf" is taken as PDF even if it
	 * is a directory, and any other existing directory is read as a folder document. Any other
	 * existing path throws, and so does a missing path.
	 */
	private void buildDocumentFromFile() throws Exception {
		
		File docFile = new File(_documentPath);
		
		if (docFile.exists() && _documentPath.endsWith(".pdf"))
		{
			buildDocumentFromPdfFile();
		}
		else if (docFile.exists() && docFile.isDirectory())
		{
			buildDocumentFromAveFolder();
		}
		else if (docFile.exists())
		{
			throw new Exception(" document builder exception => unknown file format ! ");
		}
		else if (!docFile.exists())
		{
			throw new Exception(" document builder exception => file doesn't exist ! ");
		}
	}
	
	/**
	 * Records the PDF type and nothing else; no content is read and _document is not assigned
	 * here.
	 */
	private void buildDocumentFromPdfFile() throws Exception {
		
		_currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
	}

	private void buildDocumentFromAveFolder() throws Exception {
		
		Document domParser = createDomParserForPath(_documentPath);
		_readers = AVEDocumentController.parseDocumentInfo(_documentPath, domParser);

		// Look for the start reader
		
		Reader startReader = null;

		// The first reader flagged as start reader wins; any later flagged readers are ignored.
		for (Reader reader : _readers) {
			if (reader.isStartReader()) {
				startReader = reader;
				break;
			}
		}

		// If no start reader is defined, we take the first one
		
		if (startReader == null && _readers.size() > 0) {
			// With no readers at all, startReader stays null, _document is never assigned and the
			// null check below throws.
			startReader = _readers.get(0);
		}

		if (startReader != null) {
			String type = startReader.getType();
			String documentAveXml = startReader.getDocumentFileName();
			String tocPath = startReader.getToc();
			String galleryPath = startReader.getGallery();

			// Only the exact string "PDF" selects the PDF parser; every other type value is
			// treated as a magazine.
			if (type.contentEquals("PDF")) {
				_currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
			} 
			else {
				_currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypeMag;
			}

			// An empty or missing fileName skips document parsing, which leaves _document
			// unassigned so the build throws below.
			if (documentAveXml != null && documentAveXml.length() != 0 && _currentDocumentType != null) {

				// Sets the new AVEDocument
				_document = AVEDocumentParserFactory.getFactory().getDocumentParser(_context, _currentDocumentType, _documentPath + File.separator + documentAveXml).parseDocument();
				// Reuses the document info DOM parsed at the start instead of reading the file
				// again.
				_document.setDocumentDescription(getDocumentDescription(domParser));

				_document.setDocumentType(_currentDocumentType);

				// Sets the table of contents path
				_document.setTocPath(tocPath);

				// sets the gallery if it exists

				String desiredGalleryPath = _documentPath + "/gallery.xml";

				// The gallery attribute is appended to the folder path with no separator, so it
				// has to start with one to match, as in "/extra/gallery.xml". If that file is
				// absent, the folder's gallery.xml is tried instead.
				if (galleryPath != null) {
					if (new File(_documentPath + galleryPath).exists()) {
						desiredGalleryPath = _documentPath + galleryPath;
					}
				}

				File galleryFile = new File(desiredGalleryPath);

				// A gallery is optional; a missing or unreadable file just leaves it unset.
				if (galleryFile.exists() && galleryFile.canRead()) {
					// Document gallery parsing
					AVEGalleryParser aveGalleryParser = new AVEGalleryParser(_document, _documentPath, desiredGalleryPath);
					_document.setGallery(aveGalleryParser.parseDocument());
				}
			}
		}

		// _document is null here when no reader exists or the start reader gives no document file
		// name.
		if (_document == null) {
			throw new NullPointerException("AVEDocument is null.");
		}

		String guiXmlPath = null;
		boolean needToParse = true;
		String newGuiXmlPath;
		
		// A custom GUI path applies only to non-magazine documents and is parsed even if the file
		// is missing. Otherwise the folder's magazine.xml or gui.xml is parsed only when it
		// exists. For example, a magazine with a custom path set still reads folder/magazine.xml.
		if (!TextUtils.isEmpty(_guiXmlPath) && _currentDocumentType != Constants.AVEDocumentType.AVEDocumentTypeMag)
		{
			needToParse = true;
			newGuiXmlPath = _guiXmlPath;
		}
		else 
		{
			if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
				guiXmlPath = "magazine.xml";
			} else {
				guiXmlPath = "gui.xml";
			}
			
			newGuiXmlPath = _documentPath + File.separator + guiXmlPath;
			needToParse = false;			
		}

		if (needToParse || new File(newGuiXmlPath).exists()) {
			// -- parse the gui description --
			AVEGuiParser guiParser = null;
			
			if (needToParse)
			{
				// The last argument is true only for the custom path chosen above; the folder's
				// default GUI file gets false.
				guiParser = new AVEGuiParser(_context, _document, newGuiXmlPath, true);
			}
			else
			{
				guiParser = new AVEGuiParser(_context, _document, newGuiXmlPath, false);
			}
			
			guiParser.parseDocument();
		}

		// -- parsing the toc --
		File tocFile = new File(_documentPath + File.separator + _document.getTocPath());

		// The TOC path comes from the start reader's toc attribute, and the table of contents is
		// parsed only when that file exists.
		if (tocFile.exists()) {
			TocContentParser tocContentParser = new TocContentParser(_document, _documentPath + File.separator + _document.getTocPath());
			_document.setTocContent(tocContentParser.parseDocument());
		}

		// -- configure browse bar --
		if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypePdf) {
			// Every PDF layout that the GUI parser left without a browse bar gets a
			// SpreadBarDescription; bars already set are kept.
			for (Enumeration<String> it = _document.getLayoutDesc().keys(); it.hasMoreElements();) {
				String idLayout = it.nextElement();
				LayoutDescription desc = _document.getLayoutDesc().get(idLayout);
				if (desc.getBrowseBar() == null) {
					desc.setBrowseBar(new SpreadBarDescription());
				}
			}

		} else if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {

			// Every magazine layout without a browse bar gets a bottom stack bar whose thumbnail
			// size is derived from the screen size.
			Point screenSize = DeviceUtils.getDisplaySize(_context);
			
			for (Enumeration<String> it = _document.getLayoutDesc().keys(); it.hasMoreElements();) {
				String idLayout = it.nextElement();
				LayoutDescription desc = _document.getLayoutDesc().get(idLayout);

				if (desc.getBrowseBar() == null) {

					// minSize holds the larger screen side. For a 1080×1920 portrait screen the
					// ratio is 0.5625, so minSize is 1920 and both thumbnail sides start at
					// ceil(1920 / 4) = 480.
					int minSize = ((float) screenSize.x / screenSize.y < 1) ? screenSize.y : screenSize.x;
					int articleWidth = (int) Math.ceil(minSize / 4f);
					int articleHeight = (int) Math.ceil(minSize / 4f);

					// When the layout has a positive size, one thumbnail side is rescaled to the
					// layout's aspect. A wider layout keeps the width and scales the height by
					// height/width, and any other layout keeps the height and scales the width by
					// width/height. Without a size, the square 480×480 thumbnail stays.
					if (desc.getSize().width > 0 && desc.getSize().height > 0) {
						double widthHeightRatio = desc.getSize().width / desc.getSize().height;
						double heightWidthRatio = desc.getSize().height / desc.getSize().width;
						if (widthHeightRatio > 1) {
							articleHeight = (int) (articleWidth * heightWidthRatio);
						} else {
							articleWidth = (int) (articleHeight * widthHeightRatio);
						}
					}
					
					StackBarDescription stackBarDescription = new StackBarDescription();
					stackBarDescription.setArticleGap(0);
					stackBarDescription.setPageGap(0);
					stackBarDescription.setBarPosition(StackBarDescription.BAR_POSITION_BOTTOM);
					stackBarDescription.setScrollDeceleration(StackBarDescription.SCROL_DECELERATION_FAST);
					stackBarDescription.setArticleWidth(articleWidth);
					stackBarDescription.setArticleHeight(articleHeight);
					desc.setBrowseBar(stackBarDescription);
				}
			}

		}

		// If the menu has not been set by the gui parser, we will add the default
		// one

		if (_document.getMenuBar() == null) {
			// These defaults only fill a gap; a menu bar set by the GUI parser is kept.
			if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypePdf) {
				_document.setMenuBar(MenuBarDescription.getDefaultPDFMenubar(_document));

			} else if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
				_document.setMenuBar(MenuBarDescription.getDefaultMAGMenubar(_context, _document));
			}
		}

		if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
			// Magazine documents are pinned to a maximum zoom of 1 and the default page display,
			// overriding any reader settings parsed earlier.
			_document.getReaderSettings().setZoomMax(1);
			_document.getReaderSettings().setPageDisplay(Constants.PageDisplay.PageDisplayDefault);
		}

		// The document-wide transition is taken from the first page of the first layout of the
		// first article. An exception here, such as no article, layout, page or transition, fails
		// the whole build.
		PageTransition.TransitionType transitionType = _document.getArticles().get(0).getLayouts().get(0).getPages().get(0).getTransition().getType();
		_document.setPageTransitionType(transitionType);
		
		//-- Stats settings
		List<StatSettings> lstSettings = getStatSettings(domParser);
		// The stats settings come from the same DOM, and the list is empty when there are no stats
		// elements.
		_document.setStatsSettings(lstSettings);
		
	}

	/**
	 * Prefers documentInfo.proj and falls back to documentInfo.xml. The stream always comes from
	 * InputStreamFactory and is closed once parsing ends or fails.
	 */
	public static Document createDomParserForPath(String path) throws Exception{
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputStream inputStream = null;

		// We look for the .proj version first, and if not found, for the .xml one.

		// -- adjusting filename --
		String docInfo = path + "/documentInfo.proj";

		File docInfoFile = new File(docInfo);

		// The .xml fallback is not checked for existence; if it is also missing, opening or
		// parsing it throws to the caller.
		if (!docInfoFile.exists()) {
			docInfo = path + "/documentInfo.xml";
		}

		try {
			inputStream = InputStreamFactory.getInstance().createInputStream(docInfo);
			return db.parse(inputStream);
		}
		finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Builds one Reader for each child node of the first "readers" element found anywhere under
	 * the root. With a null DOM it parses the document info itself, and any exception propagates
	 * to the caller.
	 */
	public static List<Reader> parseDocumentInfo(String path, Document domParser) throws Exception {

		if(domParser == null)
			domParser = createDomParserForPath(path);

		Element root = domParser.getDocumentElement();
		NodeList nodeList, node;
		
		// -- retrieving the list of readers --
		List<Reader> readers = new ArrayList<Reader>();
		nodeList = root.getElementsByTagName("readers");
		// With no "readers" element, item(0) returns null and this line throws a
		// NullPointerException.
		nodeList = nodeList.item(0).getChildNodes();
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			
			Node n = nodeList.item(i);
			Reader reader = new Reader();
			
			String value = Constants.attributeValue(n, "id");
			reader.setId(value);
			
			value = Constants.attributeValue(n, "type");
			reader.setType(value);
			
			value = Constants.attributeValue(n, "fileName");
			reader.setDocumentFileName(value);
			
			value = Constants.attributeValue(n, "orientations");
			reader.setOrientation(value);
			
			value = Constants.attributeValue(n, "startReader");
			reader.setStartReader(Constants.parseBoolean(value));
			
			value = Constants.attributeValue(n, "toc");
			reader.setToc(value);
			
			// -- get the gallery if it exists in the reader --
			value = Constants.attributeValue(n, "gallery");
			reader.setGallery(value);
			
			// These optional attributes are set only when present, so the Reader keeps its own
			// defaults otherwise.
			if (Constants.attributeValue(n, "templateName") != null) {
				value = Constants.attributeValue(n, "templateName");
				reader.setTemplateName(value);

			}
			// -- get engine name --
			if (Constants.attributeValue(n, "engineName") != null) {
				value = Constants.attributeValue(n, "engineName");
				reader.setEngineName(value);
			}
			// -- get engine type --
			if (Constants.attributeValue(n, "engineType") != null) {
				value = Constants.attributeValue(n, "engineType");
				reader.setEngineType(Constants.parseInt(value));
			}
			
			NodeList childNodes = n.getChildNodes();
			int length = childNodes.getLength();
			
			for (int j = 0; j < length; j++) {
				Node child = childNodes.item(j);
				
				// Each child of a "profiles" node adds one profile, built from its id parsed as an
				// int and its name.
				if (child.getNodeName().equals("profiles")) {
					
					node = child.getChildNodes();
					int nodeLength = node.getLength();
					
					for (int k = 0; k < nodeLength; k++) {
						Node profileNode = node.item(k);
						int profileId = Constants.parseInt(Constants.attributeValue(profileNode, "id"));
						String name = Constants.attributeValue(profileNode, "name");
						reader.addProfile(profileId, name);
					}
					
				} else if (child.getNodeName().equals("link")) {
					
					// Each "link" element gets its own map from source to target; a repeated
					// source keeps the last target. The map is registered under the link element's
					// own target attribute.
					HashMap<String, String> linkMap = new HashMap<String, String>();
					String linkSource;
					String sourceTarget;
					node = child.getChildNodes();
					
					int nodeLength = node.getLength();
					for (int k = 0; k < nodeLength; k++) {
						Node linkNode = node.item(k);
						linkSource = Constants.attributeValue(linkNode, "source");
						sourceTarget = Constants.attributeValue(linkNode, "target");
						linkMap.put(linkSource, sourceTarget);
					}
					
					reader.addLinks(Constants.attributeValue(child, "target"), linkMap);
				}
			}
			readers.add(reader);
		}
		return readers;
	}

	/**
	 * Prefers toc.xml in the document folder. Otherwise it returns the table of contents of the
	 * first start reader whose toc file exists. It gives null when no such file is found or the
	 * document info cannot be read.
	 */
	public static TocContent parseTocFile(AVEDocument aveDocument) {

		File tocFile = new File(aveDocument.getDocumentPath() + File.separator + "toc.xml");

		if (tocFile.exists()) {

			TocContentParser parser = new TocContentParser(aveDocument, aveDocument.getDocumentPath() + File.separator + "toc.xml");
			return parser.parseDocument();

		} else {

			try {

				Document domParser = AVEDocumentController.createDomParserForPath(aveDocument.getDocumentPath());

				List<Reader> readers = AVEDocumentController.parseDocumentInfo(aveDocument.getDocumentPath(), domParser);

				for (Reader reader : readers) {
					if (reader.isStartReader()) {
						String tocFilePath = reader.getToc();

						if (new File(aveDocument.getDocumentPath() + File.separator + tocFilePath).exists()) {

							TocContentParser parser = new TocContentParser(aveDocument, aveDocument.getDocumentPath() + File.separator + tocFilePath);
							return parser.parseDocument();
						}
					}
				}
			}
			catch (Exception e) {
				// no readable document info: no toc
			}

			return null;
		}
	}

	/**
	 * Reads direct children of the first document element, each field taking the text of its
	 * element. With no DOM given, it reads only documentInfo.proj
	 * and never the .xml fallback.
	 */
	private AVEDocumentDescription getDocumentDescription(Document domParser) {
		// Stays null only if reading fails before the description object is created, for example
		// when the parse throws; a later failure returns the fields filled so far.
		AVEDocumentDescription description = null;

		try {
			Document docFile = domParser;
			InputStream inputStream = null;

			if (docFile == null) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();

				try {
					inputStream = InputStreamFactory.getInstance().createInputStream(_documentPath + "/documentInfo.proj");
					docFile = db.parse(inputStream);
				}
				finally {
					IOUtils.closeQuietly(inputStream);
				}
			}

			Element root = docFile.getDocumentElement();

			NodeList nodes = root.getElementsByTagName("document");

			description = new AVEDocumentDescription();
			// With no "document" element, an empty description is returned.
			if (nodes.getLength() > 0) {
				NodeList childnodes = nodes.item(0).getChildNodes();
				for (int i = 0; i < childnodes.getLength(); ++i) {
					Node n = childnodes.item(i);
					String name = n.getNodeName();
					String values = n.getTextContent();
					// Names are matched exactly; a repeated element overwrites the earlier value,
					// and unknown elements and text nodes are skipped.
					if (name.contentEquals("title")) {
						description.setTitle(values);
					} else if (name.contentEquals("cover")) {
						description.setCoverPath(values);
					} else if (name.contentEquals("author")) {
						description.setAuthor(values);
					} else if (name.contentEquals("bookId")) {
						description.setBookID(values);
					} else if (name.contentEquals("publisher")) {
						description.setPublisher(values);
					} else if (name.contentEquals("creator")) {
						description.setCreator(values);
					} else if (name.contentEquals("freeText")) {
						description.setFreeText(values);
					}
				}
			}

		} catch (Exception e) {
			// description stays as built so far
		}
		return description;
	}

	/**
	 * Sets issueId to the element's issueId attribute, or to an empty string when the attribute is
	 * absent.
	 */
	private static void parseCommon(StatSettings settings, Element element)
	{
		String issueId = element.hasAttribute("issueId") ? element.getAttribute("issueId") : "";

		settings.setIssueId(issueId);
	}
	
	/**
	 * Collects settings from every "stats" element anywhere in the DOM, in document order. An
	 * exception partway through returns the entries already added.
	 */
	private List<StatSettings> getStatSettings(Document domParser) {
		
		List<StatSettings> lstSettings = new ArrayList<StatSettings>();
		
		try {
			Document docFile = domParser;
			InputStream inputStream = null;

			if (docFile == null) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();

				try {
					inputStream = InputStreamFactory.getInstance().createInputStream(_documentPath + "/documentInfo.proj");
					docFile = db.parse(inputStream);

				}
				finally {
					IOUtils.closeQuietly(inputStream);
				}
			}

			Element root = docFile.getDocumentElement();

			NodeList nodes = root.getElementsByTagName("stats");

			for (int i = 0; i < nodes.getLength(); ++i) {
				// getElementsByTagName returns only element nodes, so this cast holds for each
				// item.
				Element element = (Element) nodes.item(i);
				
				if(element.hasAttribute("type"))
				{
					String type = element.getAttribute("type");
					
					if(sMapStatSettings.containsKey(type))
					{
						StatSettings settings = sMapStatSettings.get(type).process(element);						
						lstSettings.add(settings);						
					}
				}
			}

		}
		catch (Exception e) {
			// settings parsed so far are kept
		}
		return lstSettings;
	}
	
	/**
	 * Passing null makes the description be read from documentInfo.proj in the document path,
	 * independently of any build.
	 */
	public AVEDocumentDescription getDocumentDescription() {
		return getDocumentDescription(null);
	}

	public List<Reader> getReaders() {
		return _readers;
	}

	public void setOnDocumentParsedListener(OnAVEDocumentParsedListener listener) {
		_onAVEDocumentParsedListener = listener;
	}

	/**
	 * With no listener set, the result is dropped without error; the field is read only when this
	 * runs.
	 */
	public void performAVEDocumentParsedListener(boolean success, AVEDocument aveDocument) {
		if (_onAVEDocumentParsedListener != null)
		{
			_onAVEDocumentParsedListener.onAVEDocumentParsed(success, aveDocument);
		}
	}
	
	/**
	 * Null or empty paths are ignored and the previous value is kept; the path affects only builds
	 * started after this call.
	 */
	public void setGuiXmlPath(String guiXmlPath)
	{
		if(!TextUtils.isEmpty(guiXmlPath))
		{
			_guiXmlPath = guiXmlPath;
		}
	}
	
	
	/**
	 * Each implementation turns one stats element into the StatSettings subclass for its type key.
	 */
	protected static interface ProcessSettings
	{
		StatSettings process(Element element);
	}
}
