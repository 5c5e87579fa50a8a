package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs one generic action: reads the parameters held in the actionData elements of its XML, one
 * map per actionData (its attributes and the text of its child elements), and hands them to the
 * listener that asked for the action.
 */
public final class ActionExecutor extends GenActionListTask<Map<String, String>> {

    /**
     * Gets the result when the listener is not set.
     */
    public GenActionListener<Map<String, String>> resultListener;

    /**
     * The element that runs the action; it gets the result when it is a GenActionListener and no
     * listener is set.
     */
    public LayoutElement<?> layoutElement;

    /**
     * The element holding the one that runs the action; it gets the result last.
     */
    public LayoutElement<?> layoutContainerParent;

    public ActionExecutor(AveGenAction action) {
        super(action);
    }

    @Override
    public final List<Map<String, String>> loadData() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        // No XML gives an empty list, and postExecute still passes it on.
        String actionXml = ((AveGenAction) _data).getActionXml();
        if (actionXml == null) {
            return result;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references in the action XML are left unexpanded.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Wrapped in one root so several top-level actionData elements parse as one document:
            // two sibling actionData elements give two maps.
            InputSource source = new InputSource(new StringReader("<root>" + actionXml + "</root>"));
            Document document = builder.parse(source);

            // Matches at any depth, in document order, so a nested actionData also yields its own
            // map.
            NodeList dataList = document.getDocumentElement().getElementsByTagName("actionData");
            for (int index = 0; index < dataList.getLength(); index++) {
                Element data = (Element) dataList.item(index);
                Map<String, String> values = new HashMap<String, String>();

                NamedNodeMap attributes = data.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    Node attribute = attributes.item(i);
                    // Attributes go in first, so a child element with the same name replaces the
                    // attribute: value="1" with a value child of " 2 " gives "2".
                    values.put(attribute.getNodeName(), attribute.getNodeValue());
                }

                NodeList children = data.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        // Text content takes in the text of nested descendants and is trimmed.
                        values.put(child.getNodeName(), child.getTextContent().trim());
                    }
                }
                result.add(values);
            }
        } catch (Exception e) {
            // A malformed action gives the values read so far
        }

        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void postExecute(Object result) {
        // One target only, in order: listener, resultListener, then the element, then its
        // container parent.
        GenActionListener<Map<String, String>> target = listener;
        if (target == null) {
            target = resultListener;
        }
        if (target == null && layoutElement instanceof GenActionListener) {
            target = (GenActionListener<Map<String, String>>) layoutElement;
        }
        if (target == null && layoutContainerParent instanceof GenActionListener) {
            target = (GenActionListener<Map<String, String>>) layoutContainerParent;
        }
        if (target != null) {
            // The list is the one built by loadData.
            target.onResult((AveGenAction) _data, (List<Map<String, String>>) result);
        }
    }
}
