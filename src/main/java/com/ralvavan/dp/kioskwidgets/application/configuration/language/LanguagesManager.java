package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import org.apache.commons.lang3.LocaleUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.ralvavan.utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LanguagesManager
{
	private Context context;

	private Locale defaultLocale;
	private List<Locale> authorizedLocales;

	// -----------------------------------------
	// CONSTRUCTOR
	// -----------------------------------------

	public LanguagesManager(Context context)
	{
		this.context = context;

		// English is the fallback whenever no default is given or parsing fails.
		defaultLocale = Locale.ENGLISH;
		authorizedLocales = new ArrayList<Locale>();

	}

	// -----------------------------------------
	// PUBLIC METHODS
	// -----------------------------------------

	public void loadConfigurationFromFile(String filePath,
			LanguagesInitializationListener token)
	{
		ParseSettingsXmlTask settingsTask = new ParseSettingsXmlTask();
		settingsTask.setLanguagesInitializationListener(token);

		settingsTask.execute(filePath);
	}

	public void loadConfigurationFromFile(String filePath)
	{
		loadConfigurationFromFile(filePath, null);
	}

	public void loadConfiguration(String defaultLanguage,
			List<String> languages)
	{
		setDefaultLanguage(defaultLanguage);
		setAuthorizedLanguages(languages);

		applyApprovedLanguage();
	}

	public void loadConfiguration(Locale defaultLanguage,
			List<Locale> languages)
	{
		setDefaultLocale(defaultLanguage);
		setAuthorizedLocales(languages);

		applyApprovedLanguage();
	}

	public void setDefaultLanguage(String defaultLanguage)
	{
		// Get a locale
		Locale defaultLocale = null;

		try
		{
			// Any exception from parsing leaves the locale null, and setDefaultLocale then falls
			// back to English.
			defaultLocale = LocaleUtils.toLocale(defaultLanguage);
		}
		catch (Exception e)
		{
		}
		setDefaultLocale(defaultLocale);
	}

	public void setAuthorizedLanguages(List<String> languages)
	{
		List<Locale> languagesLocale = new ArrayList<Locale>();

		// Get Locale for each language

		for (String stringLanguage : languages)
		{
			Locale languageLocale;
			try
			{
				// Entries that fail to parse, or parse to null, are dropped without notice.
				languageLocale = LocaleUtils.toLocale(stringLanguage);
				if (languageLocale != null)
				{
					languagesLocale.add(languageLocale);
				}
			}
			catch (Exception e)
			{
			}

		}
		setAuthorizedLocales(languagesLocale);
	}

	public void setDefaultLocale(Locale defaultLanguage)
	{
		defaultLocale = defaultLanguage;

		if (defaultLocale == null)
		{
			defaultLocale = Locale.ENGLISH;
		}
	}

	public void setAuthorizedLocales(List<Locale> languages)
	{
		// The list is cleared and refilled in place, so a caller's list is never kept as the
		// stored one.
		authorizedLocales.clear();
		authorizedLocales.addAll(languages);
	}

	public void applyApprovedLanguage()
	{
		Configuration config = context.getResources().getConfiguration();
		Locale currentLocale = config.locale;

		// With no authorized locales the current locale is left as it is.
		boolean needLanguageUpdate = hasNoAuthorizedLocales();

		// Set the locale properly in case of no availability.
		// If no available language, keep the current one
		if (!hasNoAuthorizedLocales())
		{
			Iterator<Locale> locales = authorizedLocales.iterator();

			while (!needLanguageUpdate && locales.hasNext())
			{
				Locale authorizedLocale = locales.next();
				// Only the language part is compared, so a current "en_US" matches an authorized
				// "en_GB".
				if (authorizedLocale.getLanguage().equals(
						currentLocale.getLanguage()))
				{
					needLanguageUpdate = true;
				}
			}

		}

		// If the current locale is not a member of the authorized locales, then
		// we set it to the default.
		if (!needLanguageUpdate)
		{
			// The change is reached only when authorized locales exist and none of them shares the
			// current language.
			config = context.getResources().getConfiguration();
			config.locale = defaultLocale;
			// The JVM default locale is changed as well as the resource configuration.
			Locale.setDefault(defaultLocale);

			context.getResources().updateConfiguration(config,
					context.getResources().getDisplayMetrics());
		}

	}

	// -----------------------------------------
	// PRIVATE METHODS
	// -----------------------------------------

	/**
	 * Return {@code true} if no authorized locales
	 * 
	 */
	private boolean hasNoAuthorizedLocales()
	{
		return authorizedLocales.isEmpty();
	}

	// -----------------------------------------
	// CLASS
	// -----------------------------------------

	/**
	 * Private class to parse an xml file that contains an
	 * {@link ApplicationConfigurationDocumentHandler}.<br />
	 * Execute the execute method with the asset path to the file <br />
	 * 
	 * 
	 */
	private class ParseSettingsXmlTask extends AsyncTask<String, Void, Void>
	{
		// InitializedListener
		private LanguagesInitializationListener listener = null;

		// Handler of a finished parse, applied on the main thread
		private ApplicationConfigurationDocumentHandler finishedHandler = null;

		/*
		 * Set the LanguagesInitializedListener that is called when the
		 * initialization is done .
		 */
		public void setLanguagesInitializationListener(
				LanguagesInitializationListener languagesInitializationListener)
		{
			listener = languagesInitializationListener;
		}

		protected Void doInBackground(String... splitsFiles)
		{
			// With no path given, the empty string is used as the path.
			String assetPath = splitsFiles.length > 0 ? splitsFiles[0] : "";
			ApplicationConfigurationDocumentHandler docHandler = new ApplicationConfigurationDocumentHandler();
			try
			{
				// SAX Parsing
				XMLReader saxReader = SAXParserFactory.newInstance()
						.newSAXParser().getXMLReader();
				saxReader.setFeature("http://xml.org/sax/features/namespaces", true);

				// Do not resolve external entities
				try
				{
					// Turning these features off keeps external entities from being resolved while
					// the file is read; a parser that lacks them throws, and parsing carries on
					// anyway.
					saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException e)
				{
				}

				saxReader.setContentHandler(docHandler);

				InputSource inputStream = new InputSource(
						ResourceUtils.getInputStream(context, getClass(),
								assetPath));

				saxReader.parse(inputStream);

			}
			catch (ParserConfigurationException e)
			{

			}
			catch (IOException e)
			{

			}
			catch (SAXException e)
			{
			}
			catch (Exception e)
			{
			}

			// A parse error leaves the current settings in place, but languages read before a
			// failure are kept only when the closing tag was reached.
			if (docHandler.isParsingFinished())
			{
				// The configuration is applied in onPostExecute, on the main thread.
				finishedHandler = docHandler;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (finishedHandler != null)
			{
				loadConfiguration(finishedHandler.getLanguageDefault(),
						finishedHandler.getLanguagesAuthorized());
			}

			if (listener != null)
			{
				// Called on the main thread whether or not the parse worked.
				listener.onLanguagesInitialized();
			}

		}

	}

	/**
	 * Languages initialization listener
	 * 
	 * 
	 */
	public interface LanguagesInitializationListener
	{
		public void onLanguagesInitialized();
	}

}
