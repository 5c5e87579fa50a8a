/*
 * Turns drag-and-drop maze markup into an LEPhysicsLightDescription of physics bodies and
 * collision actions. A "simpleMaze2" tag sets world-wide values: maze and drag-and-drop on, zero
 * gravity and no accelerometer. Each "cursor" or "actionZone" tag builds one body with one shape
 * in temporary fields, and the body is added when the tag ends. An action zone also registers a
 * collision action between the bodies named "cursor" and "zone". A following "actions" block is
 * parsed by an AVEActionsParser, and its result is attached to that pending collision action once
 * the delegate reports done.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEDragNDropParser extends LEParser<LEPhysicsLightDescription> {

    /**
     * Non-null only while an "actions" block is open, and all start tags go to it then.
     */
    private AVEActionsParser<?> _actionsParser = null;
    /**
     * Holds the body opened by the latest "cursor" or "actionZone". Later "objectReference" tags
     * and the matching end tag work on this same body.
     */
    private PhysicsBody _tempBody = null;
    private PhysicsShape _tempShape = null;
    /**
     * Set by each "actionZone" and cleared once its actions are attached, so an "actions" block
     * pairs with the most recent zone.
     */
    private PhysicsCollisionAction _tempCollisionAction = null;

    public LEDragNDropParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LEPhysicsLightDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEPhysicsLightDescription();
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
        } else {

            if (localName.contentEquals("simpleMaze2")) {
                _layoutElementDescription.setIsMaze(true);
                _layoutElementDescription.setIsDragNDrop(true);
                _layoutElementDescription.setGravity(0.0f);
                _layoutElementDescription.setAccelerometer(false);
                _layoutElementDescription.setIdWorld(attributes.getValue("id"));
                _layoutElementDescription.setBGroundColor(attributes.getValue("backgroundColor"));
                if (attributes.getValue("startBounceSize") != null) {
                    // This value is parsed with Float.parseFloat directly, so a non-numeric value
                    // throws NumberFormatException. Without the attribute, the setter is not
                    // called.
                    _layoutElementDescription.setStartBounceSize(Float.parseFloat(attributes.getValue("startBounceSize")));
                }
            }
            // Cursor :
            else if (localName.contentEquals("cursor")) {
                // The cursor is the one draggable, non-static body. It has a gravity scale of 1
                // and free rotation, and its bullet flag comes from the markup with a default of
                // false.
                _tempBody = new PhysicsBody();
                _tempBody.setBodyName("cursor");
                _tempBody.setEnable(true);
                _tempBody.setWasEnable(true);
                _tempBody.setDraggable(true);
                _tempBody.setDropable(false);
                _tempBody.setStatic(false);
                boolean isBullet = Constants.parseBoolean(attributes.getValue("isBullet"), false);
                _tempBody.setBullet(isBullet);
                _tempBody.setFixedRot(false);
                _tempBody.setGravityScale(1.0f);
                _tempShape = new PhysicsShape();
                _tempShape.setType(2);
                _tempShape.setDensity(0.0f);
                _tempShape.setElasticity(0.0f);
                _tempShape.setFriction(0.0f);
                _tempShape.setIsSensor(false);
                _tempShape.setIsCompound(false);
                _tempBody.addToShapeList(_tempShape);
            }
            // ActionZone :
            else if (localName.contentEquals("actionZone")) {
                _tempBody = new PhysicsBody();
                _tempBody.setBodyName("zone");
                _tempBody.setEnable(true);
                _tempBody.setWasEnable(true);
                _tempBody.setDraggable(false);
                _tempBody.setDropable(false);
                _tempBody.setStatic(true);
                _tempBody.setBullet(false);
                // The zone shape uses the same type and zero density, elasticity and friction as
                // the cursor shape. It differs in being a sensor on a static, non-draggable body.
                _tempShape = new PhysicsShape();
                _tempShape.setType(2);
                _tempShape.setDensity(0.0f);
                _tempShape.setElasticity(0.0f);
                _tempShape.setFriction(0.0f);
                _tempShape.setIsSensor(true);
                _tempShape.setIsCompound(false);
                _tempBody.addToShapeList(_tempShape);

                // Ajout d'une action de collision :
                _tempCollisionAction = new PhysicsCollisionAction();
                // The body name is always "zone" here, so every action zone yields the same
                // collision action name.
                _tempCollisionAction.setCollisionActionName("Action n°" + _tempBody.getBodyName());
                // A mode of 0 means contact and any other value means touch-up-inside; for
                // example, mode "1" gives "TouchUpInside".
                float mode = Constants.parseFloat(attributes.getValue("mode"));
                if (mode == 0) {
                    _tempCollisionAction.setCollisionType("contact");
                } else {
                    _tempCollisionAction.setCollisionType("TouchUpInside");
                }
                // These names match the body names set for the cursor and zone, which is how the
                // action refers to the two bodies.
                _tempCollisionAction.setNameBodyA("cursor");
                _tempCollisionAction.setNameBodyB("zone");
                // The collision action is listed now, before its actions exist; addAction links
                // them later.
                _layoutElementDescription.addToCollisionList(_tempCollisionAction);

            } else if (localName.contentEquals("objectReference")) {
                // Only the first reference inside a body sets its image ID, and later ones are
                // ignored. A "cursor" or "actionZone" must come first so _tempBody is set.
                if (_tempBody.getIdImg() == null) {
                    _tempBody.setIdImg(attributes.getValue("id"));
                }
            } else if (localName.contentEquals("actions") && _actionsParser == null) {

                // The delegate receives the opening "actions" tag itself so it sees the whole
                // block.
                _actionsParser = new AVEActionsParser<>(_aveDocument);
                _actionsParser.setParentParser(this);
                _actionsParser.startElement(uri, localName, qName, attributes);
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Cursor:
        if (localName.contentEquals("cursor")) {
            // The body is added on its end tag, after any nested "objectReference" has set its
            // image ID.
            _layoutElementDescription.addBody(_tempBody);
        }
        // ActionZone :
        else if (localName.contentEquals("actionZone")) {
            _layoutElementDescription.addBody(_tempBody);
        } else if (localName.contentEquals("actions")
                   && _actionsParser != null) {

            _actionsParser.endElement(uri, localName, qName);
            // Nested blocks can keep the delegate unfinished; in that case it stays active until a
            // later closing "actions" tag makes it done.
            if (_actionsParser.isDone()) {
                // Pairs the zone's collision action with the gathered actions, then clears both so
                // the next zone starts fresh.
                _layoutElementDescription.addAction(_tempCollisionAction, _actionsParser.getAveActions());
                _actionsParser = null;
                _tempCollisionAction = null;
            }

        } else if (_actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (_actionsParser != null) {
            _actionsParser.characters(ch, start, length);
        }
    }

}
