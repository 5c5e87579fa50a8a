/*
 * Parses comic XML bytes with a namespace-aware SAX parser driven by a fresh ComicXmlHandler and,
 * on success, publishes the handler's Comic in the comic field. parse signals failure only through
 * its false return: a null array, a parser that cannot be created, or any exception during
 * parsing, including number or null errors thrown from the handler, leaves comic as it was.
 */
package com.ralvavan.comics.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class ComicParser {

    public Comic comic = null;
    public Boolean hasErrors = false;
    public Boolean validate = true;

    public final boolean parse(byte[] xml) {
        if (xml == null) {
            return false;
        }
        ByteArrayInputStream is;
        try {
            is = new ByteArrayInputStream(xml);
        } catch (Exception e) {
            return false;
        }
        ComicXmlHandler handler = new ComicXmlHandler();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX fill in the localName argument, which is the only name the
        // handler matches against.
        spf.setNamespaceAware(true);
        // Do not resolve external entities; ignored where unsupported
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException e) {
            // keep the default parser configuration
        }
        SAXParser sp;
        try {
            sp = spf.newSAXParser();
        } catch (ParserConfigurationException | SAXException e) {
            return false;
        }
        try {
            sp.parse(is, handler);
        } catch (NullPointerException | SAXException | IOException e) {
            return false;
        } catch (Exception e) {
            // Catches anything else thrown from the handler, such as the NumberFormatException or
            // NullPointerException from Float.parseFloat on a bad or missing attribute.
            return false;
        }
        // Assigned only after a complete parse; it is still null if the document had no
        // aveComicsXML element.
        comic = handler.comic;
        return true;
    }
}
