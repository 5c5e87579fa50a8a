/*
 * Reads a manifest XML file into a DPManifest with the DOM API. parse loads the whole document,
 * walks the root element's children once, keeps the text of hash, publisher, issueName, author,
 * aveVersion and date elements and the name and pluginVersion attributes of the application
 * element, then passes them with the path to the DPManifest constructor. It returns null for a
 * null or empty path, a missing file, or when configuring or parsing throws.
 */
package com.ralvavan.dp.connection.parser;

import com.ralvavan.dp.utils.DPManifest;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class responsible for parsing manifest.
 */
public final class ManifestParser {

	/** Tag's. */
	private final static String APPLICATION_TAG = "application";
	private final static String NAME_ATTR = "name";
	private final static String PLUGIN_VERSION_ATTR = "pluginVersion";
	private final static String HASH_TAG = "hash";
	private final static String PUBLISHER_TAG = "publisher";
	private final static String AVE_VERSION_TAG = "aveVersion";
	private final static String DATE_TAG = "date";
	private final static String ISSUE_NAME_TAG = "issueName";
	private final static String AUTHOR_TAG = "author";

	/**
	 * Parse the manifest file at the given path and return a <code>DPManifest</code> object containing all of its data.
	 */
	public static DPManifest parse(String manifest) {
		String hash 				= null;
		String application 			= null;
		String version 				= null;
		String publisher 			= null;
		String issueName 			= null;
		String author 				= null;
		String aveVersion 			= null;
		String date 				= null;
		DPManifest dpManifest 		= null;

		if (manifest == null || manifest.equals(""))
		{
			return null;
		}

		try
		{
			File file = new File(manifest);
			if (file.exists())
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try
				{
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception e)
				{
					// Feature not supported by this parser: keep its defaults.
				}
				// Entity references are left as reference nodes instead of being replaced by their
				// text.
				dbf.setExpandEntityReferences(false);
				DocumentBuilder builder = dbf.newDocumentBuilder();
				Document doc = builder.parse(file);
				// normalize merges adjacent text nodes, so the first child of an element holding
				// only plain text carries all of its text.
				doc.getDocumentElement().normalize();

				// Only the direct children of the root element are scanned, so deeper elements are
				// never read.
				Node root =  doc.getDocumentElement();
				NodeList nodeList	= root.getChildNodes();
				int nodeListSize 	= nodeList.getLength();

				for (int i = 0 ; i < nodeListSize; i++)
				{
					Node node = nodeList.item(i);
					// Text, comment and other non-element children between tags are skipped.
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element element = (Element) node;
						// Tag names are compared whole; the factory is not set namespace-aware, so
						// a prefixed tag such as m:hash does not match. A tag that appears twice
						// leaves the value of the later one.
						if (element.getTagName().equals(HASH_TAG))
						{
							if (element.hasChildNodes())
							{
								// An empty element has no child and leaves the value null; if the
								// first child is an element, its node value is null as well.
								hash = element.getFirstChild().getNodeValue();
							}
						}
						else if (element.getTagName().equals(APPLICATION_TAG))
						{
							// Missing attributes leave application and version null. Example: an
							// application element with name="reader" and pluginVersion="2" gives
							// application reader and version 2.
							Attr appAttr = element.getAttributeNode(NAME_ATTR);
							if (appAttr != null)
							{
								application = appAttr.getValue();
							}

							Attr versionAttr = element.getAttributeNode(PLUGIN_VERSION_ATTR);
							if (versionAttr != null)
							{
								version = versionAttr.getValue();
							}
						}
						else if (element.getTagName().equals(PUBLISHER_TAG))
						{
							if (element.hasChildNodes())
							{
								publisher = element.getFirstChild().getNodeValue();
							}
						}
						else if (element.getTagName().equals(ISSUE_NAME_TAG))
						{
							if (element.hasChildNodes())
							{
								issueName = element.getFirstChild().getNodeValue();
							}
						}
						else if (element.getTagName().equals(AUTHOR_TAG))
						{
							if (element.hasChildNodes())
							{
								author = element.getFirstChild().getNodeValue();
							}
						}
						else if (element.getTagName().equals(AVE_VERSION_TAG))
						{
							if (element.hasChildNodes())
							{
								aveVersion = element.getFirstChild().getNodeValue();
							}
						}
						else if (element.getTagName().equals(DATE_TAG))
						{
							if (element.hasChildNodes())
							{
								date = element.getFirstChild().getNodeValue();
							}
						}
					}
				}
				// Any field whose element is absent reaches the constructor as null.
				dpManifest = new DPManifest(manifest, hash, application, version, publisher, issueName, author, aveVersion, date);
			}
		}
		catch (ParserConfigurationException e)
		{
			// On any of these errors dpManifest keeps its null value, so the method returns null.
			new StringBuilder("Can not parse manifest: ").append(e.getMessage());
		}
		catch (SAXException e)
		{
			new StringBuilder("Can not parse manifest: ").append(e.getMessage());
		}
		catch (IOException e)
		{
			new StringBuilder("Can not parse manifest: ").append(e.getMessage());
		}

		return dpManifest;
	}
}
