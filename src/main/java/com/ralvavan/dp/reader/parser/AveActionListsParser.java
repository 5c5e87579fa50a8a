/*
 * Collects named action lists from SAX events. Each actionList element starts an AVEActionsParser,
 * which receives every event until that list's end tag. Its actions are then stored under the
 * list's id. Depth counting on the first element seen lets a parent parser ask isDone once that
 * element closes.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AveActionListsParser extends DefaultHandler {
	
	private AVEActionsParser<?> _actionsParser;
	private Map<String, List<AveActionDescription>> _actionLists;
	/**
	 * Reused for each list; cleared and refilled from the id attribute at every actionList start.
	 */
	private StringBuilder _currentListId = new StringBuilder();
	private AVEDocument _aveDocument;
	
	public AveActionListsParser(AVEDocument aveDocument) {
		_aveDocument = aveDocument;
		_actionLists = new HashMap<String, List<AveActionDescription>>();
	}
	
	public Map<String, List<AveActionDescription>> getLists() {
		return _actionLists;
	}

	private String _rootElement;
	private int _rootElementInc;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		
		// Counts nested elements that share the root's name, so isDone turns true only when the
		// outermost one closes.
		if((_rootElement != null) && (_rootElement.contentEquals(localName) == true)) {
			_rootElementInc++;
		}
		
		// The first element seen becomes the root, which gives a depth of 1.
		if(_rootElement == null) {
			_rootElement = localName;
			_rootElementInc++;
		}
		
		if(_actionsParser != null) {
			_actionsParser.startElement(uri, localName, qName, atts);
		}
		else {
			if(localName.contentEquals("actionList") == true) {
				_currentListId.setLength(0);
				_currentListId.append(atts.getValue("id"));
				
				if(_actionsParser == null) {
					_actionsParser = new AVEActionsParser<AveActionDescription>(_aveDocument);
					_actionsParser.setParentParser(this);
					// The actionList tag is forwarded so the new parser sees its own root.
					_actionsParser.startElement(uri, localName, qName, atts);
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if(_rootElement.contentEquals(localName) == true) {
			_rootElementInc--;
		}
		
		if(localName.contentEquals("actionList") == true) {
			_actionsParser.endElement(uri, localName, qName);
			// Lists are keyed by id, so a later list with the same id replaces the earlier one.
			_actionLists.put(_currentListId.toString(), _actionsParser.getAveActions());
			_actionsParser = null;
		}
		else if(_actionsParser != null) {
			_actionsParser.endElement(uri, localName, qName);
		}
	}

	protected DefaultHandler _parentParser;
	private StringBuilder _captionBuilder = new StringBuilder();
	protected AveActionDescription.TriggerType _actionTriggerType = AveActionDescription.TriggerType.Click;
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		if(_actionsParser != null) {
			_actionsParser.characters(ch, start, length);
		}
		
		// Every text chunk is appended, whether or not an action parser is active.
		_captionBuilder.append(ch,start,length);
	}

	public boolean isDone(){
		// False before any element has arrived, because _rootElement is still null.
		return (_rootElementInc == 0 && _rootElement != null);
	}
	
	/**
	 * @return the _parentParser
	 */
	public DefaultHandler getParentParser() {
		return _parentParser;
	}

	/**
	 * @param parentParser the _parentParser to set
	 */
	public void setParentParser(DefaultHandler parentParser) {
		this._parentParser = parentParser;
	}

}
