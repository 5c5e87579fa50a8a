/*
 * Builds an LEElementQuizzDescription from SAX events. The elementType element sets the quiz type.
 * Choice elements nested in a multiChoice block add answers, each with its own correctness flag. A
 * textChoice element adds one answer that is always marked correct. _isParsingMultiChoice is the
 * only state kept between events: the opening multiChoice tag sets it and the closing one clears
 * it.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEElementQuizzParser extends LEParser<LEElementQuizzDescription> {

    /**
     * True between the start and end tags of multiChoice; a choice element seen while it is false
     * is ignored.
     */
    protected boolean _isParsingMultiChoice;

    public LEElementQuizzParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LEElementQuizzDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEElementQuizzDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.contentEquals("elementType")) {
            _layoutElementDescription.setElementType(attributes.getValue("typeId"));
            // The comparison ignores case, so typeId "MultiChoice" also counts; for textChoice the
            // default text is read in its own branch below.
            if (_layoutElementDescription.getElementType().equalsIgnoreCase("multiChoice")) {
                _layoutElementDescription.setDefaultText(attributes.getValue("defaultText"));
            }
        } else if (localName.contentEquals("multiChoice")) {
            _isParsingMultiChoice = true;
        } else if (localName.contentEquals("choice") && _isParsingMultiChoice) {
            _layoutElementDescription.addAnswer(attributes.getValue("value"), Constants.parseBoolean(attributes.getValue("isAnswer")));
        } else if (localName.contentEquals("textChoice")) {
            _layoutElementDescription.addAnswer(attributes.getValue("answer"), true);
            _layoutElementDescription.setDefaultText(attributes.getValue("defaultText"));

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The flag is cleared before the superclass sees the end tag, the reverse of startElement,
        // where the superclass runs first.
        if (localName.contentEquals("multiChoice")) {
            _isParsingMultiChoice = false;
        }
        super.endElement(uri, localName, qName);
    }


}
