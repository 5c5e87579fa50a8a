package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Application Configuration document handler
 * 
 * 
 */
public class ApplicationConfigurationDocumentHandler extends DefaultHandler
{
	// Booleans to check the execution space
	private boolean inLanguagesSection = false;
	private boolean inLanguageElement = false;

	// Boolean to check if there is a new default element
	private boolean pendingDefault = false;

	// Boolean to check if the parsing is done
	private boolean parsingFinished = false;

	// StringBuilder to gather the content of the language tag
	private StringBuilder languageText = new StringBuilder();

	// Languages
	private String languageDefault = "";
	private List<String> languagesAuthorized = new ArrayList<String>();

	// -----------------------------------------
	// GETTERS/SETTERS
	// -----------------------------------------

	/**
	 * Return the default language semantic definition
	 * 
	 */
	public String getLanguageDefault()
	{
		return languageDefault;
	}

	/**
	 * Return the list of language semantic definition of authorized language
	 * 
	 */
	public List<String> getLanguagesAuthorized()
	{
		return languagesAuthorized;
	}

	/**
	 * Return the parsing state
	 */
	public boolean isParsingFinished()
	{
		return parsingFinished;
	}

	// -----------------------------------------
	// DEFAULTHANDLER METHODS
	// -----------------------------------------

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		// The start of a languages section is found by local name alone, with no check on the
		// namespace.
		if (localName.contentEquals("languages"))
		{
			inLanguagesSection = true;
		}
		else if (inLanguagesSection && localName.contentEquals("language"))
		{
			inLanguageElement = true;

			// Each language element sets pendingDefault from its own attribute; with no default
			// attribute the earlier value is kept.
			String atributeContent = attributes.getValue("default");

			if (atributeContent != null)
			{
				// Only the exact lowercase string "true" marks a default.
				pendingDefault = atributeContent.equals("true") ? true : false;
			}

			// The buffer is cleared here because characters() may arrive in several chunks for one
			// element.
			languageText.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if (localName.contentEquals("languages"))
		{
			inLanguagesSection = false;
			// Finished means a closing languages tag was seen, and only then will the result be
			// applied.
			parsingFinished = true;
		}

		else if (inLanguagesSection && localName.contentEquals("language"))
		{
			// We are not in a language element anymore
			inLanguageElement = false;

			// We report the added language
			String newLanguage = languageText.toString();
			// Text is added as it stands, with no trim, and empty or repeated entries are kept.
			languagesAuthorized.add(newLanguage);

			// We set the new default if pending
			if (pendingDefault)
			{
				// When several entries are marked default, the last one wins.
				languageDefault = newLanguage;
				pendingDefault = false;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (inLanguageElement)
		{
			languageText.append(ch, start, length);
		}
	}

}
