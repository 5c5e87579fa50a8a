/*
 * Reads a marker element's channel, color and name into a marker description, and creates an
 * anchor when the marker is named. It also sorts the actions parsed by the base class into an
 * activation list and a leave list. activateActions and deactivateActions elements switch a flag
 * that addActionToLayoutElement checks for each action passed to it.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser used to parse an XML for the marker layoutElement
 */
public class LEMarkerParser extends LEParser<LEMarkerDescription> {

    /**
     * False by default, so actions that appear outside activateActions go to the leave list.
     */
    private boolean _parsingActivatedAction = false;
    private Anchor _anchor = null;

    public LEMarkerParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LEMarkerDescription getLayoutElementDescription() {

        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEMarkerDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    /**
     * Null unless a marker element carried a name attribute.
     */
    public Anchor getAnchor() {
        return _anchor;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("marker")) {

            String channelId = attributes.getValue("channelId");
            // A missing or empty channelId falls back to ChannelDefault.
            if (TextUtils.isEmpty(channelId)) {
                _layoutElementDescription.setChannelID("ChannelDefault");
            } else {
                _layoutElementDescription.setChannelID(channelId);
            }

            String colorHex = attributes.getValue("color");

            // Fall back to the "backgroundColor" attribute when "color" is missing.
            if (TextUtils.isEmpty(colorHex)) {
                colorHex = attributes.getValue("backgroundColor");
            }

            // If neither attribute is present, no color is set. The RGBA text is converted to ARGB
            // for Color.parseColor.
            if (colorHex != null) {
                _layoutElementDescription.setColor(Color.parseColor(Constants.RGBAtoARGB(colorHex)));
            }

            if (attributes.getValue("name") != null) {

                // The anchor takes the relative frame the description has at the moment this start
                // tag is read, and it uses the same name as the marker.
                _anchor = new Anchor(attributes.getValue("name"));
                _anchor.setAnchorType(Anchor.AnchorType.SublayoutMarker);
                _anchor.setFrameInElement(_layoutElementDescription.getRelativeFrame());
                _layoutElementDescription.setMarkerName(attributes.getValue("name"));
            }

        } else if (localName.contentEquals("activateActions")) {
            _parsingActivatedAction = true;

        } else if (localName.contentEquals("deactivateActions")) {
            _parsingActivatedAction = false;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        super.endElement(uri, localName, qName);
    }

    @Override
    protected void addActionToLayoutElement(AveActionDescription actionDescription) {

        // Adds the action to the correct list.
        if (_parsingActivatedAction) {
            _layoutElementDescription.addAveAction(actionDescription);
        } else {
            _layoutElementDescription.addOnLeaveMarkerActions(actionDescription);
        }
    }
}
