/*
 * Parses the XML carried by an AveGenAction into MotionComposerAction objects for
 * LEMotionComposer. doInBackground simply returns loadData. loadData wraps the XML in a root
 * element and parses it with DOM, with external entities and external DTD loading turned off. It
 * then walks the action elements, builds an action from each name attribute through
 * MotionComposerActionFactory, and fills in the fields specific to call and goTo actions. Parse
 * errors give an empty list instead of an exception.
 */
package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import com.ralvavan.dp.reader.layoutelements.GenActionListTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionGoTo;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerActionFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Task that parses the XML of a motion composer action into actions.
 */
public final class MotionComposerActionParser extends GenActionListTask{

	public MotionComposerActionParser(AveGenAction action) {
		super(action);
	}

	@Override
	public final Object doInBackground() {
		return loadData();
	}

	@Override
	public final List<MotionComposerAction> loadData() {
		// The returned list holds every action parsed with a known name, in document order; it is
		// empty when parsing fails.
		List<MotionComposerAction> returnList = new ArrayList<MotionComposerAction>();
		Document doc = null;
		Element elt = null;
		Element root = null;
		StringBuilder nameSB = new StringBuilder();

		// Wrapping lets a fragment of several sibling elements parse as one document; for example,
		// two action elements side by side become children of a single root.
		String actionAvec = "<root> ".concat(((AveGenAction) _data).getActionXml()).concat(" </root>");

		MotionComposerAction element = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// These three features stop the parser from reading external general entities, external
		// parameter entities and external DTDs; any feature the parser rejects is skipped.
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Any external entity that still gets resolved is replaced by empty input, so its
			// content never comes from outside the string.
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(actionAvec));
			doc = db.parse(inputSource);
			root = doc.getDocumentElement();
		} catch (ParserConfigurationException e) {
			new StringBuilder("ParserConfigurationException DOM : ").append(e);
		} catch (SAXException e) {
			new StringBuilder("SAXException DOM : ").append(e);
		} catch (IOException e) {
			new StringBuilder("IOException DOM : ").append(e);
		}

		// root is null here when parsing failed; an empty list is returned then.
		if (root == null) {
			return returnList;
		}
		// getElementsByTagName searches all descendants in document order, so nested action
		// elements are collected as well.
		NodeList list = root.getElementsByTagName("action");
		Node child;
		for (int i = 0; i < list.getLength(); i++) {
			child = list.item(i);
			if (child.getNodeName().equalsIgnoreCase("action")) {
				// The builder is reset for each element so that names from earlier actions do not
				// accumulate.
				nameSB.setLength(0);
				elt = (Element) child;
				nameSB.append(elt.getAttribute("name"));
				// Creation de l"Action qui va recuperer les infos du xml
				element = MotionComposerActionFactory.CreateAction(nameSB.toString());
				if (nameSB.toString().equals("callAction")) {
					((MCActionCall) element).setListIdToExecute(elt.getAttribute("id"));
				}
				else if (nameSB.toString().equals("goTo")) {
					// For goTo, each actionData child overwrites the same action's fields, so with
					// several children the last one's values remain.
					NodeList listGoTo = elt.getElementsByTagName("actionData");
					for (int j = 0; j < listGoTo.getLength(); j++) {
						child = listGoTo.item(j);
						if (child.getNodeName().equalsIgnoreCase("actionData")) {
							elt = (Element) child;
							((MCActionGoTo) element).setAndPause(Constants.parseBoolean(elt.getAttribute("andPause")));
							if (elt.getAttribute("sceneIndex") != null)
								((MCActionGoTo) element).setSceneIndex(Constants.parseInt(elt.getAttribute("sceneIndex")));
							((MCActionGoTo) element).setSlideIndex(Constants.parseInt(elt.getAttribute("slideIndex")));
							((MCActionGoTo) element).setStateIndex(Constants.parseInt(elt.getAttribute("stateIndex")));
						}
					}
				}
				if (element != null) {
					returnList.add(element);
				}
			}
		}

		return returnList;
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
		try {
			// A ParserConfigurationException here only means this implementation lacks the
			// feature; the factory keeps its default for that feature and parsing goes on.
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
