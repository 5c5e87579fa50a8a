package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a spot-the-differences element whose sub layouts are collected while parsing and whose
 * hidden-thing spots are mirrored into the other sub layout once the element closes.
 */
public class LESpotDifferencesParser extends LEWithHiddenThingsParser {

    private boolean _isDone = false;

    /**
     * Counts finished sub layouts, so the first one gets the suffix "-LAYOUT1", the second
     * "-LAYOUT2".
     */
    private int _subLayoutIndex = 0;

    private LESpotDifferencesDescription _actualLEDesc;
    
    /**
     * True only between the start and end of "diffCount", so an "objectReference" elsewhere is not
     * taken as the diff count reference.
     */
    private boolean _inDiffCount = false;

    // To manage copied layout at the end of the parsing of layout elements.
    private List<LESubLayoutDescription> _subLayouts = new ArrayList<LESubLayoutDescription>();

    public LESpotDifferencesParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    /**
     * Creates the description lazily and keeps it in both fields, so _actualLEDesc is set once
     * this has been called.
     */
    @Override
    public LEWithHiddenThingsDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _actualLEDesc = new LESpotDifferencesDescription();
            _actualLEDesc.setUniqueID(_aveDocument.createUniqueId());
            _layoutElementDescription = _actualLEDesc;
        }

        return (LESpotDifferencesDescription) _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        // If new LayoutElement created.
        if (!localName.startsWith("layout")) {
            // Any element whose name starts with "layout" is handled here only and is never
            // forwarded to the parent parser.
            super.startElement(uri, localName, qName, atts);
        }

        if (localName.contentEquals("layout")) {
            // Sub layouts already on the page are given frames: side by side when splitOrientation
            // is true, stacked otherwise.
            final boolean splitOrientation = Constants.parseBoolean(atts.getValue("splitOrientation"));
            final int margin = Constants.parseInt(atts.getValue("margin"));

            // Temporary, indicate in which positioned is the layout.
            // 0 = Top or left, 0.5 = middle, 1 = bottom or right.
            float subLayoutPosition = 0.5f;

            if (splitOrientation) {
                for (LayoutElementDescription layoutElementDescription : _currentPage.getLayoutElements()) {
                    if (layoutElementDescription instanceof LESubLayoutDescription) {
                        // The position starts at 0.5 and doubles per sub layout, giving origins 0
                        // then 0.5; a third sub layout would start at 1.5, off the page.
                        Constants.Rect frame = new Constants.Rect(subLayoutPosition - 0.5f, 0, 0.5, 1);
                        layoutElementDescription.setFrame(frame, _currentPage.getSize());

                        subLayoutPosition *= 2;
                    }
                }
            }
            else {
                for (LayoutElementDescription layoutElementDescription : _currentPage.getLayoutElements()) {
                    if (layoutElementDescription instanceof LESubLayoutDescription) {
                        Constants.Rect frame = new Constants.Rect(0, subLayoutPosition - 0.5f, 1, 0.5);
                        layoutElementDescription.setFrame(frame, _currentPage.getSize());

                        subLayoutPosition *= 2;
                    }
                }
            }
        }
        else if (localName.contentEquals("diffCount")) {
            _inDiffCount = true;
        }
        else if (localName.equals("objectReference") && _inDiffCount) {
            // This assumes getLayoutElementDescription has already set _actualLEDesc before a
            // "diffCount" child is reached.
            _actualLEDesc.setDiffCountReference(atts.getValue("id"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Node "subLayout" end, all its children are parsed.
        if (localName.contentEquals("subLayout")) {

            // If layout is parsed, it's not a children which is opened.
            if (_layoutElementParser != null && _layoutElementParser.getLayoutElementDescription() instanceof LESubLayoutDescription) {
                // The layout has been parsed, we increment the index for a future sub layout.
                _subLayoutIndex++;

                // Now we can get the Description (because XML node "subLayout" was closed).
                LESubLayoutDescription layoutElementDescription = (LESubLayoutDescription) _layoutElementParser
                        .getLayoutElementDescription();

                // Now, we can create the id (because XML node "spotDifferences" was opened)
                layoutElementDescription.setId(_actualLEDesc.getID() + "-LAYOUT" + _subLayoutIndex);
                _subLayouts.add(layoutElementDescription);
            }
        }

        // If not in a layout.
        if (!localName.startsWith("layout")) {
            // Must run before the "spotDifferences" check so the superclass sees the closing
            // element first.
            super.endElement(uri, localName, name);
        }

        if (localName.contentEquals("spotDifferences")) {
            _isDone = true;

            // Runs once, after every sub layout and hidden thing has been parsed, since it needs
            // both.
            copySpotsToOtherSubLayout();
        }
        else if (localName.contentEquals("diffCount")) {
            _inDiffCount = false;
        }
    }

    /**
     * Method which find spots belong to 1 sublayout to copy them into the second sublayout in the spot difference.
     */
    private void copySpotsToOtherSubLayout() {
        // We will use 2 lists to keep references which corresponds to spots of the sublayouts.
        ArrayList<LayoutElementDescription>[] referencesInSublayout = new ArrayList[2];
        referencesInSublayout[0] = new ArrayList<LayoutElementDescription>();
        referencesInSublayout[1] = new ArrayList<LayoutElementDescription>();

        Iterator<LESubLayoutDescription> iterator = _subLayouts.iterator();
        int indexSubLayout = 0;

        // For each sublayout, we will find in each layoutElement (there is only 1 page into a sublayout in a spot difference)
        // which one is present in the hiddenThing Map.
        while (iterator.hasNext()) {
            LESubLayoutDescription subLayout = iterator.next();

            Iterator<LayoutElementDescription> elementIterator = subLayout.getPages().get(0).getLayoutElements().iterator();

            while (elementIterator.hasNext()) {
                LayoutElementDescription layoutElementDescription = elementIterator.next();

                LEWithHiddenThingsDescription.HiddenThingSpot spotSearch = new LEWithHiddenThingsDescription.HiddenThingSpot();
                spotSearch.setReference(layoutElementDescription.getID());

                Iterator<List<LEWithHiddenThingsDescription.HiddenThingSpot>> spotListIterator = _actualLEDesc.getHiddenThings().values().iterator();

                while (spotListIterator.hasNext()) {
                    Iterator<LEWithHiddenThingsDescription.HiddenThingSpot> spotIterator = spotListIterator.next().iterator();

                    while (spotIterator.hasNext()) {
                        LEWithHiddenThingsDescription.HiddenThingSpot spot = spotIterator.next();
                        // An element is kept once per hidden-thing list whose spot references its
                        // id, so an id referenced from several lists is collected, and cloned,
                        // more than once.
                        if (spot.getReference().equals(layoutElementDescription.getID())) {
                            referencesInSublayout[indexSubLayout].add(layoutElementDescription);
                            break;
                        }
                    }
                }
            }

            indexSubLayout++;
        }

        // We have an array.
        // 1 list corresponds to layoutElements from the sublayout 1
        // 2 list corresponds to layoutElements from the sublayout 2
        // Now we will create acutual copy of the good spots into the 2 sublayouts. (We begin by the first list, the list with
        // index 0
        for (int indexOfList = 0; indexOfList < 2; indexOfList++) {
            // For each layoutelement
            for (LayoutElementDescription le : referencesInSublayout[indexOfList]) {

                // Create clones (1 for the other sublayout)
                for (int i = 0; i < 2; i++) {
                    // Only if the sublayout is not the currentone.
                    if (i == indexOfList) {
                        continue;
                    }

                    // Clone layoutElement
                    LayoutElementDescription elementClone = (LayoutElementDescription) le.clone();

                    // Add a subfix to get an unique id for layoutelement => each layoutElement has an unique id in its sublayout
                    // but not in the whole reponses. We need to change the id.
                    elementClone.setId(elementClone.getID() + "-CLONE");

                    // Add to current layoutElement page.
                    _subLayouts.get(i).getPages().get(0).add(elementClone);
                }
            }
        }
    }

    @Override
    public boolean isDone() {
        return _isDone;
    }

}
