/*
 * Supplies a zave's part list, preferring a serialized ".zavePartList" cache in the zave folder
 * and otherwise parsing the folder's document info XML. Parsing turns each child of the first
 * "resources" element that has at least two attributes into a ZavePart with its "id" and "path".
 * The result is then written to the cache, so later calls read the cache instead. The cache is
 * written once and never replaced, and reading it accepts only java.lang classes, ArrayList and
 * ZavePart.
 */
package com.ralvavan.utils.zave;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZavePartPersistor {

    private static String attributeValue(Node node, String attributeName) {
        
        // Returns null when the node has no attributes at all, as text nodes do, or lacks the
        // named one.
        if(node.getAttributes() == null ){
            return null;
        }
       
        if(node.getAttributes().getNamedItem(attributeName) == null){
            return null;    
        }
        
        return node.getAttributes().getNamedItem(attributeName).getNodeValue();
    }

    private static List<ZavePart> parsePartsDocInfo(String zave_extractFolderPath) {

        List<ZavePart> partList = new ArrayList<ZavePart>();

        File file = new File(zave_extractFolderPath);

        // A missing folder yields null, which callers treat as an unknown part list.
        if (!file.exists()) {
            partList = null;
        } else {
            // documentInfo.proj takes precedence and documentInfo.xml is the fallback; null is
            // returned if neither exists.
            String documentInfoPath = zave_extractFolderPath + "/documentInfo.proj";
            File docInfoFile = new File(documentInfoPath);
            if (!docInfoFile.exists()) {
                documentInfoPath = zave_extractFolderPath + "/documentInfo.xml";
                docInfoFile = new File(documentInfoPath);

                if (!docInfoFile.exists()) {
                    return null;
                }
            }

            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(documentInfoPath);
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities of the downloaded document
                try {
                    // A parser that does not support these features throws here; the error is
                    // ignored and parsing goes on.
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                }
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(inputStream);
                Element rootElement = document.getDocumentElement();

                NodeList resourcesList = rootElement.getElementsByTagName("resources");

                if (resourcesList != null && resourcesList.getLength() > 0) {
                    // Only the first "resources" element counts. Its whitespace text nodes are
                    // skipped by the attribute check below.
                    NodeList childNodesList = rootElement.getElementsByTagName("resources").item(0).getChildNodes();
                    if (childNodesList != null && childNodesList.getLength() > 0) {

                        int nodeCount = childNodesList.getLength();

                        for (int i = 0; i < nodeCount; i++) {
                            Node node = childNodesList.item(i);
                            // Requires two attributes but does not check their names, so the id or
                            // part name can be null.
                            if (node.hasAttributes() && node.getAttributes().getLength() >= 2) {
                                ZavePart part = new ZavePart();
                                part.setId(attributeValue(node, "id"));
                                part.setPartName(attributeValue(node, "path"));
                                partList.add(part);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any parse failure gives an empty list, and saveParts ignores empty lists, so the
                // next call parses again.
                partList = new ArrayList<ZavePart>();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            // The cache is written only when the list is not empty and no cache file exists yet.
            saveParts(zave_extractFolderPath, partList);
        }

        return partList;
    }

    public static void saveParts(String zave_extractFolderPath, List<ZavePart> parts) {
        if (parts != null && parts.size() > 0) {
            String partListName = ".zavePartList";
            String partListPath = zave_extractFolderPath + File.separator + partListName;

            File partListFile = new File(partListPath);
            // The first list written is kept; later calls never overwrite it.
            if (partListFile.exists()) {
                return;
            }

            ObjectOutputStream oos = null;
            try {
                // Write errors are swallowed and the caller gets no signal.
                partListFile.createNewFile();

                oos = new ObjectOutputStream(new FileOutputStream(partListPath));
                oos.writeObject(parts);

            } catch (IOException e) {
            } finally {
                IOUtils.closeQuietly(oos);
            }
        }

    }

    public static List<ZavePart> getParts(String zave_extractFolderPath) {
        String partListName = ".zavePartList";
        String partListPath = zave_extractFolderPath + File.separator + partListName;
        List<ZavePart> parts = null;

        File file = new File(partListPath);

        // Persistez la sérialization
        if (file.exists()) {

            ObjectInputStream ois = null;

            try {
                ois = new ObjectInputStream(new FileInputStream(partListPath)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        // "java.lang." is ten characters, so a last dot at index 9 admits classes
                        // directly in java.lang but not its subpackages such as java.lang.reflect.
                        boolean javaLang = name.startsWith("java.lang.") && name.lastIndexOf('.') == 9;
                        if (!javaLang && !name.equals(ArrayList.class.getName())
                                && !name.equals(ZavePart.class.getName())) {
                            throw new InvalidClassException(name, "Unexpected class in part list");
                        }
                        return super.resolveClass(desc);
                    }
                };

                // On a read or class error parts stays null, and the document info is not parsed
                // as a fallback.
                parts = (List<ZavePart>) ois.readObject();
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            } finally {
                IOUtils.closeQuietly(ois);

            }

        } else {
            // Parse le document info
            parts = parsePartsDocInfo(zave_extractFolderPath);
        }

        return parts;
    }
}
