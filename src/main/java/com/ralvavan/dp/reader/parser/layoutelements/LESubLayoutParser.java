/*
 * Turns a subLayout XML element, streamed as SAX events, into an LESubLayoutDescription made of
 * pages of layout elements. The subLayout tag's attributes configure the description. Each page
 * tag opens a LESubLayoutPageDescription, which is added when the page closes. The first element
 * inside a page picks a child parser from LEParserFactory, and that parser then receives every
 * start, end and character event until it reports it is done. Finished child descriptions go into
 * the current page, and markers also register their anchor with the root document parser. A start
 * tag outside any page sets the start location.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESubLayoutParser extends LEParser<LESubLayoutDescription> {

    /**
     * Page being filled; non-null only between a page start tag and its end tag, and child
     * elements are dispatched to parsers only while it is set.
     */
    protected LESubLayoutPageDescription _currentPage = null;

    /**
     * Local name of the element that opened the current child, used to recognise its matching end
     * tag; it is set even when the factory has no parser for that name, so that element's nested
     * content is ignored until it ends.
     */
    protected String _currentLayoutNode = null;

    /**
     * Child parser currently receiving all events; while non-null, this parser does not interpret
     * tags itself.
     */
    protected LEParser<? extends LayoutElementDescription> _layoutElementParser = null;

    /**
     * Ensures the subLayout attributes are read only once, from the first subLayout tag seen while
     * no child parser is active.
     */
    protected boolean _alreadyParsed = false;

    public LESubLayoutParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LESubLayoutDescription getLayoutElementDescription() {
        // Created lazily so the description and its unique ID exist once per parser, whichever
        // caller asks first.
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LESubLayoutDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return (_layoutElementParser != null);
    }

    public Page getCurrentPage() {
        return _currentPage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        // Delegation is checked first, so a nested subLayout or page tag inside a child element
        // reaches the child instead of being read as this sub layout's own tag.
        if (_layoutElementParser != null) {
            // A layout element is being parsed, start its parsing.
            _layoutElementParser.startElement(uri, localName, qName, atts);
        }
        else if (localName.equalsIgnoreCase("subLayout") && !_alreadyParsed) {
            // Defaults when attributes are absent: navigation mode 0, no scroll bar, no arrows,
            // scroll propagated, scroll direction 0 and user interaction enabled.
            _layoutElementDescription.setPageNavigationMode(Constants.parseInt(atts.getValue("pageNavigationMode"),
                    0));
            _layoutElementDescription.setScrollBarShown(Constants
                    .parseBoolean(atts.getValue("showScrollBar"), false));
            _layoutElementDescription.setArrowsShown(Constants.parseBoolean(atts.getValue("showArrows"), false));
            _layoutElementDescription.setScrollPropagated(Constants.parseBoolean(atts.getValue("propagateScroll"),
                    true));
            _layoutElementDescription
                    .setScrollDirection(Constants.parseInt(atts.getValue("scrollDirection"), 0));

            _layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(atts.getValue("userInteractionEnabled"), true));

            _alreadyParsed = true;
        }
        else if (localName.equalsIgnoreCase("page")) {

            _currentPage = new LESubLayoutPageDescription();

            // Every page shares the document's layout descriptions and reader settings.
            _currentPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
            _currentPage.setReaderSettings(_aveDocument.getReaderSettings());

            _currentPage.setStatTag(atts.getValue("statsInfo"));
            _currentPage.setSize(new Constants.Size(Constants.parseFloat(atts.getValue("width")), Constants
                    .parseFloat(atts.getValue("height"))));

            // Fade size defaults to 5 when absent; content mode below defaults to 0 and alignment
            // position to -1.
            _currentPage.setFadeSize(Constants.parseFloat(atts.getValue("fadeSize"), 5.0F));

            // A page without its own scroll direction inherits the sub layout one.
            _currentPage.setScrollDirection(Constants.parseInt(atts.getValue("scrollDirection"), _layoutElementDescription.getScrollDirection()));

            _currentPage.setPageContentMode(Constants
                    .parseInt(atts.getValue("pageContentMode"), 0));

            _currentPage.setAlignmentPosition(Constants.parseInt(atts.getValue("alignmentPosition"),
                    -1));
        }
        else if (_currentPage != null) {
            // Only the first element inside a page picks a parser; start events for that element's
            // descendants keep the stored node name and go to the chosen parser.
            if (_currentLayoutNode == null) {
                // Set the working node.
                _currentLayoutNode = localName;
                // May return null for an element name the factory does not handle, leaving the
                // node name set so that element's subtree is skipped.
                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, _currentLayoutNode);
                if (_layoutElementParser != null) {
                    _layoutElementParser.setParentParser(this);
                }
            }

            if (_layoutElementParser != null) {
                // parsing layout element
                _layoutElementParser.startElement(uri, localName, qName, atts);
            }
        }
        // if on "subLayout" node, "start" node is available, parse it
        else {
            // Both location and locationType must be non-empty; otherwise the start tag is
            // ignored.
            if (localName.equals("start") && !TextUtils.isEmpty(atts.getValue("location"))
                    && !TextUtils.isEmpty(atts.getValue("locationType"))) {

                ReaderLocation startLocation = ReaderLocation
                        .createReaderLocation(atts.getValue("locationType"));
                startLocation.setLocation(atts.getValue("location"));

                _layoutElementDescription.setStartLocation(startLocation);
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        if (_layoutElementParser == null && _currentLayoutNode != null && localName.contentEquals(_currentLayoutNode)) {
            // An element without parser ends here, so that the next sibling picks a parser again.
            _currentLayoutNode = null;
        }
        else if (_layoutElementParser == null && localName.equalsIgnoreCase("page") && _currentPage != null) {
            // A page is added only when it closes while no child parser is active; a page end tag
            // inside a child element is forwarded to the child instead.
            _layoutElementDescription.addPage(_currentPage);
            _currentPage = null;
        }
        else if (_layoutElementParser != null) {
            // End parsing and retrieve the layout element parser result.
            _layoutElementParser.endElement(uri, localName, name);

            // The child is finished only when its own element name closes and it reports done; an
            // end tag that matches the name but leaves the child not done keeps the delegation in
            // place.
            if (localName.contentEquals(_currentLayoutNode) && _layoutElementParser.isDone()) {
                LayoutElementDescription layoutElementDescription = _layoutElementParser
                        .getLayoutElementDescription();
                // Children are added to the page in document order.
                _currentPage.add(layoutElementDescription);
                
                if (_layoutElementParser instanceof LEMarkerParser) {
                    LEMarkerDescription markerDesc = (LEMarkerDescription) _layoutElementParser
                            .getLayoutElementDescription();
                    
                    // Add anchor if needed
                    Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
                    if (anchor != null) {
                        anchor.setLayoutElementID(_layoutElementDescription.getID());
                        // The index is the number of pages already added, which equals the current
                        // page's position because a page is added only when it closes; with two
                        // earlier pages, the anchor gets index 2.
                        anchor.setIndexInLayoutElement(_layoutElementDescription
                                .getPages().size());

                        // The anchor is registered only when a root document parser is reachable.
                        AVEDocumentParser rootDocumentParser = getRootDocumentParser();

                        if (rootDocumentParser != null) {
                            rootDocumentParser.registerAnchor(anchor);
                        }
                    }
                    
                    // Markers are kept both as ordinary page elements and in the page's marker
                    // list.
                    _currentPage.addMarker(markerDesc);
                }
                
                // Clearing both fields lets the next sibling element select a new parser.
                _layoutElementParser = null;
                _currentLayoutNode = null;
            }

        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text is forwarded only to an active child; this parser keeps no text of its own.
        if (_layoutElementParser != null) {
            _layoutElementParser.characters(ch, start, length);
        }
    }
}
