/*
 * Builds an LEAnimatedSliderDescription as a list of cells from SAX events. Slider-wide sizes come
 * from the "animatedSlider" tag. Each "cell" tag starts a new Cell, later tags fill it, and the
 * cell is added when "cell" ends. Text for the title, description, image path and HTML is gathered
 * in StringBuilders that exist only while their element is open, and characters() feeds the first
 * open one. An "actions" block is handed to an AVEActionsParser, and a slider that ends with no
 * cells leaves the description null.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.Html;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEAnimatedSliderParser extends
		LEParser<LEAnimatedSliderDescription> {

	/**
	 * Non-null only while an "actions" block is open. Start tags, non-"actions" end tags and text
	 * all go to it during that time.
	 */
	AVEActionsParser<LEAnimatedSliderDescription> _actionsParser = null;
	/**
	 * The cell being filled. Title, description, image, HTML and actions results are all written
	 * to it, so those elements must follow a "cell" start.
	 */
	LEAnimatedSliderDescription.Cell _curCell = null;

	StringBuilder _sbTitle = null;
	StringBuilder _sbDescription = null;
	StringBuilder _sbImagePath = null;
	StringBuilder _sbHTML = null;

	public LEAnimatedSliderParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEAnimatedSliderDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEAnimatedSliderDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (_actionsParser != null) {
			_actionsParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("animatedSlider")) {

			// Missing attributes fall back to a cell size of 240 and a gap of 0.
			_layoutElementDescription.setCellSize(Constants.parseInt(attributes.getValue("cellSize"), 240));
			_layoutElementDescription.setGapSize(Constants.parseInt(attributes.getValue("gapSize"), 0));
			_layoutElementDescription.setOrientation(attributes.getValue("orientation"));

		} else if (localName.contentEquals("cell")) {

			// An inner-class Cell bound to this description. It replaces the previous reference,
			// and earlier cells survive only if "cell" ended and added them.
			_curCell = _layoutElementDescription.new Cell();

		} else if (localName.contentEquals("actions")
				&& _actionsParser == null) {

			_actionsParser = new AVEActionsParser<LEAnimatedSliderDescription>(_aveDocument);
			_actionsParser.setParentParser(this);
			_actionsParser.startElement(uri, localName, qName, attributes);

		} else if (localName.contentEquals("span")
				&& attributes.getValue("textStyle") != null
				&& attributes.getValue("textStyle").equals("styleTitreSlider")) {

			// A span is told apart by its textStyle value, and spans with any other style open no
			// buffer.
			_sbTitle = new StringBuilder();

		} else if (localName.contentEquals("span")
				&& attributes.getValue("textStyle") != null
				&& attributes.getValue("textStyle").equals("styleDescriptionSlider")) {

			_sbDescription = new StringBuilder();

		} else if (localName.contentEquals("htmlText")) {

			_sbHTML = new StringBuilder();

		} else if (localName.contentEquals("image")) {

			_sbImagePath = new StringBuilder();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		super.endElement(uri, localName, qName);

		if (localName.contentEquals("actions") && _actionsParser != null) {

			// The closing "actions" tag is not forwarded to the delegate; its gathered actions are
			// read directly and the delegate is dropped.
			_curCell.setActions(_actionsParser.getAveActions());
			_actionsParser = null;

		} else if (_actionsParser != null) {

			_actionsParser.endElement(uri, localName, qName);

		} else if (localName.contentEquals("span") && _sbTitle != null) {

			// The title buffer is checked before the description buffer, so if both were open, the
			// first span end closes the title.
			_curCell.setTitle(_sbTitle.toString());
			_sbTitle = null;

		} else if (localName.contentEquals("span") && _sbDescription != null) {

			_curCell.setDescription(_sbDescription.toString());
			_sbDescription = null;

		} else if (localName.contentEquals("htmlText") && _sbHTML != null) {

            // HTML becomes the title only when the cell has neither a title nor a description.
            // Html.fromHtml drops the markup, so "<b>Hi</b>" gives "Hi".
            if (TextUtils.isEmpty(_curCell.getTitle()) && TextUtils.isEmpty(_curCell.getDescription())) {
                _curCell.setTitle(Html.fromHtml(_sbHTML.toString()).toString());
            }

            _sbHTML = null;

		} else if (localName.contentEquals("cell")) {

			// The same cell object is added once per "cell" end tag.
			_layoutElementDescription.addCell(_curCell);

		} else if (localName.contentEquals("image")) {

			// The path is the document path, a slash and the collected text. For example,
			// "docs/book" and "img/a.png" give "docs/book/img/a.png".
			_curCell.setImagePath(_aveDocument.getDocumentPath() + "/" + _sbImagePath.toString());
			_sbImagePath = null;

		} else if (localName.contentEquals("animatedSlider") &&
                _layoutElementDescription.getCells().size() == 0) {

            // An empty slider is discarded here. A later getLayoutElementDescription call would
            // create a fresh description with a new ID.
            _layoutElementDescription = null;
        }

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Each text chunk goes to only one target, in this priority order: actions, title,
		// description, image path, HTML.
		if (_actionsParser != null) {

			_actionsParser.characters(ch, start, length);

		} else if (_sbTitle != null) {

			_sbTitle.append(ch, start, length);

		} else if (_sbDescription != null) {

			_sbDescription.append(ch, start, length);

		} else if (_sbImagePath != null) {

			_sbImagePath.append(ch, start, length);

		} else if (_sbHTML != null) {

			_sbHTML.append(ch, start, length);
		}
	}
}
