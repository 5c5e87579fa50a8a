/*
 * Pulls one action identifier out of an action's XML fragment as a background task. doInBackground
 * hands off to loadData. loadData wraps the fragment in a root element so that several sibling
 * elements parse as one document. It then visits every action element and keeps its name
 * attribute, unless an actionData child holds an actionId element, whose text replaces it. The
 * returned list always holds exactly one string, taken from the last action element visited.
 */
package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import com.ralvavan.dp.reader.layoutelements.GenActionListTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class ActionIdLoader extends GenActionListTask {

    /**
     * The base class keeps the action as _data, and loadData casts it back to AveGenAction.
     */
    public ActionIdLoader(AveGenAction aveAction) {
        super(aveAction);
    }

    @Override
    public final Object doInBackground() {
        // Returns the same single-element list that loadData builds, typed as Object for the
        // task's background step.
        return loadData();
    }

    @Override
    public final List<String> loadData() {

        List<String> actionIds = new ArrayList<String>();

        //Fragement to avoid error of parsing
        String xmlString = "<root> ".concat(((AveGenAction) _data).getActionXml()).concat(" </root>");

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        // One buffer is shared across all action elements and cleared for each, so only the last
        // action's identifier survives.
        StringBuilder actionId = new StringBuilder();

        try {
            builder = factory.newDocumentBuilder();
            InputSource source = new InputSource();
            source.setCharacterStream(new StringReader(xmlString));
            Document document = builder.parse(source);
            Element root = document.getDocumentElement();

            // Matches action elements at any depth, in document order.
            NodeList nodeList = root.getElementsByTagName("action");
            Node node;
            Node subNode;

            for (int index = 0; index < nodeList.getLength(); index++) {
                node = nodeList.item(index);
                if (node.getNodeName().equalsIgnoreCase("action")) {

                    // Clearing here means two actions named "a" and "b" yield "b", not "ab".
                    actionId.setLength(0);
                    actionId.append(((Element) node).getAttribute("name"));

                    // An actionId inside actionData replaces the action name
                    NodeList subNodeList = node.getChildNodes();
                    for (int index2 = 0; index2 < subNodeList.getLength(); index2++) {
                        subNode = subNodeList.item(index2);

                        // Only direct children of the action element are searched for actionData,
                        // with names compared case-insensitively.
                        if(subNode.getNodeName().equalsIgnoreCase("actionData")) {
                            NodeList actionDataNodeList = subNode.getChildNodes();
                            for(int index3 = 0; index3 < actionDataNodeList.getLength(); index3++) {
                                Node actionDataNode = actionDataNodeList.item(index3);

                                if(actionDataNode.getNodeName().equalsIgnoreCase("actionId")) {

                                    // For example, an action named "open" with an actionData
                                    // holding an actionId of 42 yields "42" instead of "open".
                                    actionId.setLength(0);
                                    actionId.append(actionDataNode.getFirstChild().getNodeValue());
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        // Added even when parsing throws, so the list always has one entry; it is empty when no
        // action element was read.
        actionIds.add(actionId.toString());

        return actionIds;
    }
}
