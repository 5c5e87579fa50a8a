/*
 * Turns the SAX events of one layout element into a description of type T. It tracks nesting depth
 * to tell which events belong to the element itself, to its actions, or to a child element parser.
 * A parent parser forwards events to it until isDone returns true. Each action element goes to a
 * fresh AVEActionParser, and the finished action comes back through addActionToLayoutElement
 * stamped with the trigger of its enclosing list. setParentParser should be called before the root
 * element arrives, because the page size used for the frame is looked up through the parent chain
 * at that point.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEActionParser;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;
import com.ralvavan.dp.reader.parser.gallery.AVEGalleryParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of every layout element parser. The first element received is the element's root: the
 * description is created there and its common attributes (id, frame, hidden, stats, background
 * color, groups...) are read. The actions found in an "actions" element directly under the root
 * (or a marker's "activateActions" / "deactivateActions"), or handed to the parser as a list, are
 * parsed one by one and handed to {@link #addActionToLayoutElement(AveActionDescription)}.
 * The parser is done once its root element is closed.
 */
public abstract class LEParser<T extends LayoutElementDescription> extends DefaultHandler {

	/**
	 * May be null; parserFileSource then falls back to the relative path.
	 */
	protected AVEDocument _aveDocument;

	/**
	 * Created through the subclass's getLayoutElementDescription; the methods here that write to
	 * it rely on the root element having been seen first.
	 */
	protected T _layoutElementDescription;

	/**
	 * Non-null while an action of the element is being parsed.
	 */
	protected AVEActionParser _actionParser;

	protected DefaultHandler _parentParser;

	/**
	 * Depth of the element being parsed: 1 on the root, 0 before it opens and once it is closed.
	 */
	private int _depth = 0;

	/**
	 * Set by the first element received, whether that is the root or the first action of a bare
	 * list.
	 */
	private boolean _rootParsed = false;

	/**
	 * True when the parser is handed a list of actions without element around them.
	 */
	private boolean _parsingActionList = false;

	/**
	 * True between the start and the end of an "actions" element directly under the root.
	 */
	private boolean _parsingActions = false;

	/**
	 * Trigger stamped on every action finished while it is set: the trigger attribute of the
	 * enclosing actions element, or Click for a bare list.
	 */
	private AveActionDescription.TriggerType _actionsTriggerType = AveActionDescription.TriggerType.Click;

	public LEParser(AVEDocument aveDocument) {
		_aveDocument = aveDocument;
	}

	/**
	 * Gives the description being filled, creating it on the first call.
	 */
	public abstract T getLayoutElementDescription();

	/**
	 * @return true while the events are handed on to a parser of a child layout element
	 */
	public abstract boolean isParsingChildLayoutElement();

	public void setParentParser(DefaultHandler parentParser) {
		_parentParser = parentParser;
	}

	/**
	 * From current hierachy of parsers, pick out the root document parser.
	 * 
	 * @return the root {@link AVEDocumentParser}, or null when the element is not parsed inside a
	 *         document (a gallery, a list of actions read alone)
	 */
	public AVEDocumentParser getRootDocumentParser() {
		AVEDocumentParser rootParser = null;
		if (_parentParser instanceof AVEDocumentParser) {
			rootParser = (AVEDocumentParser) _parentParser;
		} else if (_parentParser instanceof LEParser) {
			// Recurses through nested element parsers until a document parser is found or a parser
			// of another kind ends the chain.
			rootParser = ((LEParser<?>) _parentParser).getRootDocumentParser();
		}
		return rootParser;
	}

	/**
	 * The page on which the element lies: the page being parsed by the nearest parent that parses
	 * pages (document, sub layout or gallery).
	 */
	protected Page getParentPage() {
		DefaultHandler parent = _parentParser;
		while (parent != null) {
			Page page = null;
			// Document and gallery parsers end the walk even when their page is null; a sub layout
			// parser ends it only with a page, otherwise the walk goes on to its own parent.
			if (parent instanceof AVEDocumentParser) {
				return ((AVEDocumentParser) parent).getCurrentPage();
			} else if (parent instanceof AVEGalleryParser) {
				return ((AVEGalleryParser) parent).getCurrentPage();
			} else if (parent instanceof LESubLayoutParser) {
				page = ((LESubLayoutParser) parent).getCurrentPage();
			}
			if (page != null) {
				return page;
			}
			// A parent that is not an element parser has no parent link to follow, so the walk
			// stops there.
			parent = (parent instanceof LEParser) ? ((LEParser<?>) parent)._parentParser : null;
		}
		return null;
	}

	/**
	 * @return true while the event being handled is a direct child of the root element
	 */
	protected boolean isDirectChildNodeParsing() {
		return _depth == 2;
	}

	/**
	 * Tell if we have finished parsing this layout element.
	 * 
	 * @return true once the root element has been closed (or, for a list of actions, once the
	 *         element holding the list has)
	 */
	public boolean isDone() {
		// Example for a list: actions a1 and a2 each open at depth 1 and close back to 0, and only
		// the end of the element wrapping them brings the depth to -1, so the parser stays active
		// between actions. For a normal element, closing the root takes the depth from 1 to 0.
		return _rootParsed && (_parsingActionList ? _depth < 0 : _depth <= 0);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Incremented before the checks, so the root is at depth 1, its children at 2 and an
		// action inside an actions element at 3.
		_depth++;

		// An action in progress gets every event first, nested tags included, until it reports
		// done.
		if (_actionParser != null) {
			_actionParser.startElement(uri, localName, qName, attributes);
		} else if (_depth == 1 && localName.contentEquals("action")) {
			// The parser is handed a list of actions without element around them (the actions of a
			// scene): each of them is an action of the element.
			_rootParsed = true;
			_parsingActionList = true;
			// In this mode there is no root element carrying userInteractionEnabled, so
			// interaction is switched on here directly.
			getLayoutElementDescription().setUserInteractionEnable(true);
			_actionsTriggerType = AveActionDescription.TriggerType.Click;
			_actionParser = new AVEActionParser(_aveDocument);
			_actionParser.setParentParser(this);
			_actionParser.startElement(uri, localName, qName, attributes);
		} else if (!_rootParsed) {
			_rootParsed = true;
			// Called for its side effect of creating the description before parseCommonAttributes
			// writes into it.
			getLayoutElementDescription();
			parseCommonAttributes(attributes);
		} else if (isParsingChildLayoutElement()) {
			// the events belong to the child element
		} else if (_depth == 2 && isActionsElement(localName)) {
			_parsingActions = true;
			// An absent or unknown trigger value gives Click.
			_actionsTriggerType = getTriggerType(attributes.getValue("trigger"));
		} else if (_parsingActions && _depth == 3 && localName.contentEquals("action")) {
			// Only action elements directly inside the actions list start a parser; other tags
			// there are skipped.
			_actionParser = new AVEActionParser(_aveDocument);
			_actionParser.setParentParser(this);
			_actionParser.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (_actionParser != null) {
			_actionParser.endElement(uri, localName, qName);
			// The reference is cleared before the action is added, so the next action element
			// starts a new parser.
			if (_actionParser.isDone()) {
				AveActionDescription action = _actionParser.getAction();
				_actionParser = null;
				if (action != null) {
					// The list's trigger overrides any trigger the action itself carried.
					action.setTriggerType(_actionsTriggerType);
					addActionToLayoutElement(action);
				}
			}
		} else if (_parsingActions && _depth == 2 && isActionsElement(localName)) {
			_parsingActions = false;
		}

		// Decremented last, so the checks above compare against the depth of the element being
		// closed.
		_depth--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text outside an action is ignored here; subclasses that need it override this method.
		if (_actionParser != null) {
			_actionParser.characters(ch, start, length);
		}
	}

	/**
	 * Adds an action read in the element's actions. Parsers keeping several lists of actions
	 * override it.
	 */
	protected void addActionToLayoutElement(AveActionDescription actionDescription) {
		_layoutElementDescription.addAveAction(actionDescription);
	}

	/**
	 * Reads a "fileSource" element: its type code, its path relative to the document folder, and
	 * the absolute path computed from them.
	 */
	public FileSource parserFileSource(Attributes attributes) {
		FileSource fileSource = new FileSource();

		// File is used when the attribute is missing or empty; a non-numeric value goes through
		// parseInt with 0 as its fallback.
		Constants.FileSourceType type = Constants.FileSourceType.File;
		String typeValue = attributes.getValue("type");
		if (!TextUtils.isEmpty(typeValue)) {
			type = Constants.FileSourceType.getFileSourceType(Constants.parseInt(typeValue, 0));
		}
		fileSource.setType(type);

		// "path" wins over "fileName" when both are present.
		String path = attributes.getValue("path");
		if (path == null) {
			path = attributes.getValue("fileName");
		}
		fileSource.setRelativePath(path);

		// With no path, no absolute path is set; when the document cannot resolve one, the
		// relative path is used as it is.
		if (!TextUtils.isEmpty(path)) {
			String absolutePath = null;
			if (_aveDocument != null) {
				absolutePath = _aveDocument.getPathForFileSource(fileSource);
			}
			fileSource.setAbsoluteFilePath(absolutePath != null ? absolutePath : path);
		}
		return fileSource;
	}

	/**
	 * The element's frame in points of its page.
	 */
	public Constants.Rect getAbsoluteBounds() {
		Constants.Rect relativeFrame = _layoutElementDescription == null ? null : _layoutElementDescription.getRelativeFrame();
		Constants.Size pageSize = _layoutElementDescription == null ? null : _layoutElementDescription.getOriginalPageSize();

		// Without a relative frame or a page size, the result is an empty rect rather than null.
		if (relativeFrame == null || pageSize == null) {
			return new Constants.Rect();
		}
		// The relative frame is in fractions of the page: x 0.25 and width 0.5 on a 1024 by 768
		// page give x 256 and width 512.
		return new Constants.Rect(relativeFrame.origin.x * pageSize.width, relativeFrame.origin.y * pageSize.height,
				relativeFrame.size.width * pageSize.width, relativeFrame.size.height * pageSize.height);
	}

	/**
	 * Reads the attributes shared by every layout element on the root element.
	 */
	protected void parseCommonAttributes(Attributes attributes) {
		String id = attributes.getValue("id");
		if (id != null) {
			_layoutElementDescription.setId(id);
		}

		String typeId = attributes.getValue("typeId");
		if (typeId != null) {
			_layoutElementDescription.setTypeID(typeId);
		}

		Page page = getParentPage();
		// With no parent page, the page size handed to the frame setters is null.
		Constants.Size pageSize = page != null ? page.getSize() : null;

		// Absolute coordinates win over relative ones when both are given; any missing component
		// reads as 0.
		if (attributes.getValue("x") != null || attributes.getValue("width") != null) {
			Constants.Rect frame = new Constants.Rect(Constants.parseFloat(attributes.getValue("x"), 0f), Constants.parseFloat(attributes.getValue("y"), 0f),
					Constants.parseFloat(attributes.getValue("width"), 0f), Constants.parseFloat(attributes.getValue("height"), 0f));
			_layoutElementDescription.setFrame(frame, pageSize);
		} else if (attributes.getValue("relativeX") != null || attributes.getValue("relativeWidth") != null) {
			Constants.Rect frame = new Constants.Rect(Constants.parseFloat(attributes.getValue("relativeX"), 0f),
					Constants.parseFloat(attributes.getValue("relativeY"), 0f), Constants.parseFloat(attributes.getValue("relativeWidth"), 0f),
					Constants.parseFloat(attributes.getValue("relativeHeight"), 0f));
			_layoutElementDescription.setRelativeFrame(frame, pageSize);
		}

		// hidden and persistent default to false, userInteractionEnabled defaults to true.
		_layoutElementDescription.setHidden(Constants.parseBoolean(attributes.getValue("hidden"), false));
		_layoutElementDescription.setPersistent(Constants.parseBoolean(attributes.getValue("persistent"), false));

		_layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(attributes.getValue("userInteractionEnabled"), true));

		String statsInfo = attributes.getValue("statsInfo");
		if (statsInfo != null) {
			_layoutElementDescription.setStatTag(statsInfo);
		}

		String backgroundColor = attributes.getValue("backgroundColor");
		if (!TextUtils.isEmpty(backgroundColor)) {
			_layoutElementDescription.setBackgroundColorFromRGBA(backgroundColor);
		}

		String groupIds = attributes.getValue("groupId");
		if (!TextUtils.isEmpty(groupIds)) {
			// A comma-separated list: "a, ,b" adds a and b, because entries are trimmed and empty
			// ones are skipped.
			for (String groupId : groupIds.split(",")) {
				if (!TextUtils.isEmpty(groupId.trim())) {
					_layoutElementDescription.addGroupIDs(groupId.trim());
				}
			}
		}

		// Set only when the attribute is present, so the description keeps its own default
		// otherwise.
		if (attributes.getValue("isVersionManaged") != null) {
			_layoutElementDescription.setIsVersionManaged(Constants.parseBoolean(attributes.getValue("isVersionManaged"), true));
		}
	}

	/**
	 * The elements holding actions of the element: "actions", and the "activateActions" and
	 * "deactivateActions" of a marker.
	 */
	private static boolean isActionsElement(String localName) {
		return localName.contentEquals("actions") || localName.contentEquals("activateActions") || localName.contentEquals("deactivateActions");
	}

	/**
	 * "click" (or nothing), "finishedMedia", "scroll" or "finishedGoToArticlePage".
	 */
	private static AveActionDescription.TriggerType getTriggerType(String value) {
		if ("finishedMedia".equals(value)) {
			return AveActionDescription.TriggerType.FinishedMedia;
		} else if ("scroll".equals(value)) {
			return AveActionDescription.TriggerType.Scroll;
		} else if ("finishedGoToArticlePage".equals(value)) {
			return AveActionDescription.TriggerType.FinishedGoToArticlePage;
		}
		return AveActionDescription.TriggerType.Click;
	}
}
