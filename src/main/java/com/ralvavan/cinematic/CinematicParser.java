package com.ralvavan.cinematic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/** 
 * Parser of cinematic comic files
 */
public final class CinematicParser {

	/**
	 * Flag to disable the cinematic if it didn't parse correctly
	 */			
	public boolean loaded = false;
	/**
	 * Comic objects parsed from cinematic .acf files.
	 */			
	public Dictionary<String, Comic> comicsById = new Hashtable<String, Comic>();
	public Vector<Comic> comics = null;
	/**
	 * The cinematic pages list.
	 */			
	public Vector<CinematicPage> pages = null;
	
	public Boolean failed = false;
	public Boolean ready = true;
	
	public CinematicParser() {
		comics = new Vector<Comic>();
	}
	
	/** 
	 * Parses the XML content of a cinematic file and adds the parsed comic
	 * @param content the bytes of the cinematic file
	 * @return true if the content was parsed
	 */					
	public final boolean parse(byte[] content) {
		if (content == null) return false;
		
		ByteArrayInputStream istream = null;
		try {
			 istream = new ByteArrayInputStream(content);
		} catch (Exception e) {
			return false;
		}
		
		//reset the pages list
		if (pages != null) pages = null;
		pages = new Vector<CinematicPage>();
		AveComicsXmlHandler xmlreader = new AveComicsXmlHandler();
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			// no external entities are resolved while parsing
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the factory keeps its defaults
		}
		SAXParser sp = null;
		try	{
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException pce) {
			return false;
		} catch (SAXException	saxe) {
			return false;
		}
		
		try	{
			sp.parse(istream, xmlreader);
		}
		catch	(java.lang.NullPointerException npe) {
			return false;
		}
		catch(SAXException   saxe)	{
			return false;
		}
		catch(IOException ioe) {
			return false;
		}
		catch(Exception ioe) {
			return false;
		}
		
		// The comic is added to comics but not to comicsById.
		comics.add(xmlreader.comic);
		return true;
	}
}
