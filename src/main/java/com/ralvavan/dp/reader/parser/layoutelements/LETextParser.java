/*
 * Converts a richText or label element into three strings stored on an LETextDescription. The raw
 * content re-emits each span with its HTML-encoded attributes. The body content turns spans into
 * div elements that carry inline styles from the document's text styles. A full HTML page is built
 * from a header whose style block collects body rules and font-face declarations, followed by the
 * marker constants that stand in for the viewport, body style and body text. _currentAction tracks
 * whether events fall inside the text element or inside one of its spans, and only text inside a
 * span is kept.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETextParser extends LEParser<LETextDescription> {

    /**
     * State values for _currentAction, meaning inside a richText or label element, or inside one
     * of its spans; the initial empty string means neither.
     */
    private static final String ACTION_PARSE_RICHTEXT = "richTextAction";

    private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";

    private String _currentAction = "";

    private TextStyle _currentTextStyle;

    private boolean _parsingAlternateImage = false;

    private LEImageParser _imageParser = null;

    /**
     * Span markup as found in the source, with attributes and text HTML-encoded.
     */
    private StringBuilder _brutContent = new StringBuilder();

    /**
     * Full HTML page, assembled when the text element ends from the header and the body text
     * marker.
     */
    private StringBuilder _formatedHTMLContent = new StringBuilder();

    /**
     * Head and style block; it stays open so spans can keep adding font-face declarations until
     * the text element ends.
     */
    private StringBuilder _htmlHeader = new StringBuilder();

    /**
     * Body markup in which spans are written as div elements with inline styles.
     */
    private StringBuilder _htmlBodycontent = new StringBuilder();

    /**
     * Per-span scratch buffers, cleared at each span start before being appended to the main
     * buffers.
     */
    private StringBuilder _tempBrutContent = new StringBuilder();

    private StringBuilder _tempFormatedHTMLContent = new StringBuilder();

    /**
     * Marker strings written into the HTML page in place of the viewport, the body style and the
     * body text.
     */
    public final static String ADD_VIEWPORT = "--afdpaddviewport--";

    public final static String ADD_BODY_STYLE = "--afdpbodystyle--";

    public final static String ADD_BODY_TEXT = "--afdpbodytext--";

    public LETextParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LETextDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LETextDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        // Text elements delegate no child events to callers, so this always reports false.
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        if (localName.contentEquals("richText") || localName.contentEquals("label")) {

            _currentAction = ACTION_PARSE_RICHTEXT;

            // Buffers are reset per text element so a second label does not keep text from the
            // first.
            _formatedHTMLContent.setLength(0);
            _brutContent.setLength(0);
            _htmlBodycontent.setLength(0);
            _htmlHeader.setLength(0);

            _htmlHeader.append("<html><head>");
            _htmlHeader.append(ADD_VIEWPORT);
            _htmlHeader.append("<meta charset=\"UTF-8\"> <style type=\"text/css\">");

            String textStyle = atts.getValue("textStyle");

            if (textStyle != null) {
                parseTextStyle(textStyle);
            }
            else {
                // If no textStyle, use only body style
                _htmlHeader.append("body{");
                _htmlHeader.append(ADD_BODY_STYLE);
                _htmlHeader.append("}");
            }
        }
        else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {

            // Cleared so a span without a textStyle attribute does not reuse the style of a
            // previous span.
            _currentTextStyle = null;

            _tempBrutContent.setLength(0);
            _tempFormatedHTMLContent.setLength(0);

            _tempBrutContent.append("<span");
            _tempFormatedHTMLContent.append("<div");

            for (int i = 0; i < atts.getLength(); i++) {
                String attrName = atts.getLocalName(i);
                String attrValue = atts.getValue(i);
                // Values are HTML-encoded for both outputs, and a null value is written as an
                // empty string.
                String encodedAttrValue = attrValue != null ? TextUtils.htmlEncode(attrValue) : "";

                _tempBrutContent.append(" ");
                _tempBrutContent.append(attrName);
                _tempBrutContent.append("=\"");
                _tempBrutContent.append(encodedAttrValue);
                _tempBrutContent.append("\"");

                // In the body markup, textStyle is replaced by the style's inline style attribute
                // and its font-face declaration goes into the header; an unknown style adds
                // nothing. So a span with textStyle s and lang fr becomes a div with s's inline
                // style followed by lang="fr", while the raw markup keeps both attributes.
                if (attrName.equals("textStyle")) {
                    _currentTextStyle = _aveDocument.getTextStyles(attrValue);

                    if (_currentTextStyle != null) {
                        _htmlHeader.append(_currentTextStyle.getFontFaceCSSDeclaration());

                        _tempFormatedHTMLContent.append(" ");
                        _tempFormatedHTMLContent.append(_currentTextStyle.toHtmlStyleAttibute(""));
                    }
                }
                else {
                    _tempFormatedHTMLContent.append(" ");
                    _tempFormatedHTMLContent.append(attrName);
                    _tempFormatedHTMLContent.append("=\"");
                    _tempFormatedHTMLContent.append(encodedAttrValue);
                    _tempFormatedHTMLContent.append("\"");
                }
            }

            _tempBrutContent.append(">");
            _tempFormatedHTMLContent.append(">");

            _brutContent.append(_tempBrutContent.toString());
            _htmlBodycontent.append(_tempFormatedHTMLContent.toString());

            // Only this state accepts character data and br tags.
            _currentAction = ACTION_PARSE_RICHTEXT_SPAN;
        }
        else if (localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            _brutContent.append("<br/>");
            _htmlBodycontent.append("<br/>");
        }
        else if (localName.contentEquals("alternateImage")) {
            _parsingAlternateImage = true;
        }
        else if (localName.contentEquals("image") && _parsingAlternateImage) {
            // Only the first image inside alternateImage creates a parser, and only its start tag
            // is passed to it.
            if (_imageParser == null) {
                _imageParser = new LEImageParser(_aveDocument);
                _imageParser.setParentParser(this);
                _imageParser.startElement(uri, localName, qName, atts);
            }
        }
        else if (localName.contentEquals("textStyle") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {
            // A textStyle child element adds another body rule to the header, after any rule
            // produced from the element's own attribute.
            parseTextStyle(atts.getValue("id"));
        }
    }

    /**
     * Appends a body rule holding the body style marker, then the font-face declaration and CSS of
     * the given text style when the document knows it; an unknown id leaves only the marker inside
     * the rule.
     */
    private void parseTextStyle(String textStyleId) {
        _htmlHeader.append("body {");
        _htmlHeader.append(ADD_BODY_STYLE);
        _currentTextStyle = _aveDocument.getTextStyles(textStyleId);
        if (_currentTextStyle != null) {
            _htmlHeader.append(_currentTextStyle.getFontFaceCSSDeclaration());
            _htmlHeader.append(" ");
            _htmlHeader.append(_currentTextStyle.toCSSAttibute(""));
        }

        _htmlHeader.append("}");
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            _brutContent.append("</span>");

            _currentTextStyle = null;
            _htmlBodycontent.append("</div>");
            // Returning to the text state lets a following span start, and stops character data
            // from being kept until then.
            _currentAction = ACTION_PARSE_RICHTEXT;

        }
        else if (localName.contentEquals("richText") || localName.contentEquals("label")) {

            // The header is closed only here, which is why span handling can keep appending
            // font-face rules to it.
            _htmlHeader.append("</style>");
            _htmlHeader.append("</head>");
            _htmlHeader.append("<body style='background-color:transparent;'>");

            _formatedHTMLContent.append(_htmlHeader.toString());
            // The page holds the body text marker rather than the body content; the content is
            // stored separately as the content text.
            _formatedHTMLContent.append(ADD_BODY_TEXT);
            _formatedHTMLContent.append("</body></html>");

            _layoutElementDescription.setUserInteractionEnable(true);
            _layoutElementDescription.setContentText(_htmlBodycontent.toString());
            _layoutElementDescription.setBrutContent(_brutContent.toString());
            _layoutElementDescription.setHTMLContentWithStyle(_formatedHTMLContent.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside spans, such as whitespace between them, is dropped.
        if (_currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            _brutContent.append(TextUtils.htmlEncode(String.valueOf(ch, start, length)));
            // For the body markup, a narrow no-break space (U+202F) is turned into a normal space
            // before encoding, while the raw content keeps it.
            _htmlBodycontent.append(TextUtils.htmlEncode(String.valueOf(ch, start, length).replace("\u202f", " ")));
        }
    }
}
