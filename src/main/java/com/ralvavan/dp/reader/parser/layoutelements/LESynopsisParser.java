/*
 * Builds an LESynopsisDescription as a table of cells, one per row element. A row start creates a
 * cell that is filled as the row's children stream in. Text in a span styled styleTitre becomes
 * the cell's title, and text in a span styled styleDescription becomes its description. An actions
 * block is handed to an AVEActionsParser, whose results are attached to the cell when the block
 * closes. The cell is added to the description when the row ends.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESynopsisParser extends LEParser<LESynopsisDescription> {

    /**
     * Non-null only between an actions start tag and its end tag; while it is set, events go to it
     * first.
     */
    AVEActionsParser<LESynopsisDescription> _actionsParser = null;

    /**
     * Cell of the row being parsed; titles, descriptions and actions are written into it, so those
     * tags are expected inside a row.
     */
    LESynopsisDescription.Cell _curCell = null;

    /**
     * Collects title text while inside a styleTitre span and is reset to null when the span ends;
     * the description buffer works the same way for styleDescription spans.
     */
    StringBuilder _sbTitle = null;

    StringBuilder _sbDescription = null;

    public LESynopsisParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LESynopsisDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LESynopsisDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return (_actionsParser != null);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        if (_actionsParser != null) {
            _actionsParser.startElement(uri, localName, qName, atts);
        }
        else if (localName.contentEquals("table")) {
            // Text scaling defaults to true when the attribute is absent.
            _layoutElementDescription.setScaleText(Constants.parseBoolean(atts.getValue("scaleText"), true));
        }
        else if (localName.contentEquals("row")) {
            _curCell = _layoutElementDescription.new Cell();
        }
        else if (localName.contentEquals("actions") && _actionsParser == null) {
            _actionsParser = new AVEActionsParser<LESynopsisDescription>(_aveDocument);
            _actionsParser.setParentParser(this);
            // The opening actions tag is passed on so the actions parser sees its whole element
            // from the start.
            _actionsParser.startElement(uri, localName, qName, atts);
        }
        else if (localName.contentEquals("span") && atts.getValue("textStyle") != null
                && atts.getValue("textStyle").equals("styleTitre")) {
            _sbTitle = new StringBuilder();
        }
        else if (localName.contentEquals("span") && atts.getValue("textStyle") != null
                && atts.getValue("textStyle").equals("styleDescription")) {
            _sbDescription = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        // The closing actions tag is handled before any forwarding, so the cell receives the
        // collected actions and delegation ends at this tag.
        if (localName.contentEquals("actions") && _actionsParser != null) {
            _curCell.setActions(_actionsParser.getAveActions());
            _actionsParser = null;
        }
        else if (_actionsParser != null) {
            _actionsParser.endElement(uri, localName, name);
        }
        else if (localName.contentEquals("span") && _sbTitle != null) {
            _curCell.setTitle(_sbTitle.toString());
            _sbTitle = null;
        }
        else if (localName.contentEquals("span") && _sbDescription != null) {
            _curCell.setDescription(_sbDescription.toString());
            _sbDescription = null;
        }
        else if (localName.contentEquals("row")) {
            _layoutElementDescription.addCell(_curCell);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Actions take precedence, so text inside an actions block never reaches the title or
        // description buffers.
        if (_actionsParser != null) {
            _actionsParser.characters(ch, start, length);
        }
        else if (_sbTitle != null) {
            _sbTitle.append(ch, start, length);
        }
        else if (_sbDescription != null) {
            _sbDescription.append(ch, start, length);
        }
    }

}
