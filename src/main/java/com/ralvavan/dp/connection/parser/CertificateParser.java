/*
 * Reads a certificate XML document with SAX and collects its values into one CertificateInfo,
 * which holds ApplicationDetailsInfo entries that in turn hold ApplicationLicenceInfo entries.
 * startElement sets a boolean flag for each container element it enters and clears the shared text
 * buffer, characters appends every text chunk to that buffer, and endElement copies the buffer
 * into the matching field and clears the flag again. A leaf is stored only when every enclosing
 * flag is set, so for example sku counts only inside root, applicationDetails, appLicenses and
 * appLicense. Callers run parseDocument first and then read getCertificateInfo.
 */
package com.ralvavan.dp.connection.parser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class responsible for parsing certificate.
 */
public final class CertificateParser extends DefaultHandler {

	/** Debug tag. */
	@SuppressWarnings("unused")
	private static String LOG_TAG = "CertificateParser";

	/** Certificate file path. */
	private String _filePath;
	/**
	 * Nesting flags, one each for root, access, applicationDetails, appLicenses and appLicense,
	 * each true between the start and end tag of its element. Being booleans, they record only
	 * whether the parser is inside such an element, not how deep.
	 */
	private boolean _isRootParsing;
	private boolean _isAccessParsing;
	private boolean _isApplicationDetailsParsing;
	private boolean _isApplicationLicencesParsing;
	private boolean _isApplicationLicenceParsing;

	/**
	 * Result of parsing; created once in the constructor and never replaced, so a second parse
	 * with the same instance sets the same fields again and appends more detail entries to the
	 * same list.
	 */
	private CertificateInfo _certificateInfo;
	/**
	 * Detail and licence entries under construction: created on the opening tag, filled by leaf
	 * elements, attached to their parent on the closing tag, then set to null.
	 */
	private ApplicationDetailsInfo _currentApplicationDetailsInfo;
	private ApplicationLicenceInfo _currentApplicationLicenceInfo;
	/**
	 * Text of the element being read. SAX may deliver one element's text in several characters
	 * calls, so chunks are appended here and read only at the closing tag.
	 */
	private StringBuilder _currentValueBuilder;

	/**
	 * Certificate data value object class.
	 */
	public class CertificateInfo {
		
		/**
		 * Every string field starts as an empty string, so a field whose element is absent from
		 * the document reads as empty rather than null.
		 */
		private String _portal;
		private String _accessMode;
		private String _accessCoreUrl;
		private String _accessMediaUrl;
		private String _accessKyashuMediaUrl;
		private String _accessPortalUrl;
		private String _serverKey;
		private String _applicationKey;
		/**
		 * Filled in document order, one entry per applicationDetails element that closes inside
		 * root.
		 */
		private List<ApplicationDetailsInfo> _applicationDetailInfo;

		public CertificateInfo() {
			_portal = "";
			_accessMode = "";
			_accessCoreUrl = "";
			_accessMediaUrl = "";
			_accessKyashuMediaUrl = "";
			_accessPortalUrl = "";
			_serverKey = "";
			_applicationKey = "";
			_applicationDetailInfo = new ArrayList<ApplicationDetailsInfo>();
		}
		
		public String getPortal() {
			return _portal;
		}
		
		public void setPortal(String portal) {
			_portal = portal;
		}

		public String getAccessMode() {
			return _accessMode;
		}

		public void setAccessMode(String accessMode) {
			_accessMode = accessMode;
		}

		public String getAccessCoreUrl() {
			return _accessCoreUrl;
		}

		public void setAccessMediaUrl(String accessMediaUrl) {
			_accessMediaUrl = accessMediaUrl;
		}

		public void setKyashuMediaUrl(String kyashuMediaUrl) {
			_accessKyashuMediaUrl = kyashuMediaUrl;
		}

		public String getAccessMediaUrl() {
			return _accessMediaUrl;
		}

		public String getKyashuMediaUrl() {
			return _accessKyashuMediaUrl;
		}

		public void setAccessCoreUrl(String accessCoreUrl) {
			_accessCoreUrl = accessCoreUrl;
		}

		public String getAccessPortalUrl() {
			return _accessPortalUrl;
		}

		public void setAccessPortalUrl(String accessPortalUrl) {
			_accessPortalUrl = accessPortalUrl;
		}

		public String getServerKey() {
			return _serverKey;
		}

		public void setServerKey(String serverKey) {
			_serverKey = serverKey;
		}

		public String getApplicationKey() {
			return _applicationKey;
		}

		public void setApplicationKey(String applicationKey) {
			_applicationKey = applicationKey;
		}

		/**
		 * Returns the list held by this object itself, so changes made by the caller are seen
		 * here.
		 */
		public List<ApplicationDetailsInfo> getApplicationDetailInfo() {
			return _applicationDetailInfo;
		}

		public void addApplicationDetailInfo(ApplicationDetailsInfo applicationDetailsInfo) {
			_applicationDetailInfo.add(applicationDetailsInfo);
		}
	}

	/**
	 * Application details value object class.
	 */
	public class ApplicationDetailsInfo {
		
		private String _bundleId;
		private String _name;
		private String _iconUrl;
		private List<ApplicationLicenceInfo> _applicationLicencesInfo;
		
		public ApplicationDetailsInfo() {
			_bundleId = "";
			_name = "";
			_iconUrl = "";
			// One entry per appLicense element, in document order.
			_applicationLicencesInfo = new ArrayList<CertificateParser.ApplicationLicenceInfo>();
		}

		public String getBundleId() {
			return _bundleId;
		}

		public void setBundleId(String bundleId) {
			_bundleId = bundleId;
		}

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		public String getIconUrl() {
			return _iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			_iconUrl = iconUrl;
		}

		public void addApplicationLicencesInfo(
				ApplicationLicenceInfo applicationLicencesInfo) {
			_applicationLicencesInfo.add(applicationLicencesInfo);
		}

		public List<ApplicationLicenceInfo> getApplicationLicencesInfo() {
			return _applicationLicencesInfo;
		}
	}

	/**
	 * Application licence info value object class.
	 */
	public class ApplicationLicenceInfo {

		private String _sku;
        private String _startDate;
        
        public ApplicationLicenceInfo() {
            // Both values start empty, so a licence without sku or startDate reads as empty
            // strings.
            _sku = "";
            _startDate = "";
        }

		public String getSku() {
			return _sku;
		}

		public void setSku(String sku) {
			_sku = sku;
		}

		public String getStartDate() {
			return _startDate;
		}

		public void setStartDate(String startDate) {
			this._startDate = startDate;
		}
	}
	
	/**
	 * Constructor.
	 */
	public CertificateParser(String filePath) {
		_filePath = filePath;
		_certificateInfo = new CertificateInfo();
		_currentValueBuilder = new StringBuilder();
		// All nesting flags start false, so no leaf is stored until a root element has been
		// opened.
		_isRootParsing = false;
		_isAccessParsing = false;
		_isApplicationDetailsParsing = false;
		_isApplicationLicencesParsing = false;
		_isApplicationLicenceParsing = false;
	}

	/**
	 * Getters / Setters
	 */
	
	public final CertificateInfo getCertificateInfo() {
		return _certificateInfo;
	}
	
	/**
	 * The value classes are inner, non-static classes, so code outside needs a CertificateParser
	 * instance to create them; these factories return fresh, empty objects without touching the
	 * parsed result.
	 */
	public final CertificateInfo createEmptyCertificateInfo() {
		return new CertificateInfo();
	}
	
	public final ApplicationDetailsInfo createEmptyApplicationDetailsInfo() {
		return new ApplicationDetailsInfo();
	}
	
	public final ApplicationLicenceInfo createEmptyApplicationLicenceInfo() {
		return new ApplicationLicenceInfo();
	}
	
	/**
	 * @see DefaultHandler#startElement(String, String, String, Attributes)
	 */
	@Override
	public final void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// With a namespace-aware parser localName excludes any prefix, so a prefixed portal tag
		// also matches. Unknown elements fall through every branch and leave the buffer as it is.
		if (localName.equals("root")) {
			_isRootParsing = true;
			// Each recognised opening tag clears the buffer, dropping whitespace or text collected
			// since the previous tag.
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("portal") && _isRootParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("access") && _isRootParsing) {
			_isAccessParsing = true;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("mode") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("coreUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("kyashuUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("mediaUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("portalUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("serverKey") && _isRootParsing) {
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("applicationKey") && _isRootParsing) {
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("applicationDetails") && _isRootParsing) {
			_isApplicationDetailsParsing = true;
			// Starts a new details entry; every details leaf read before its closing tag goes to
			// this object.
			_currentApplicationDetailsInfo = new ApplicationDetailsInfo();
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("bundleId") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("name") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("iconUrl") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("appLicenses") && _isRootParsing && _isApplicationDetailsParsing) {
			_isApplicationLicencesParsing = true;
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("appLicense") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing) {
			// A licence is opened only inside appLicenses within applicationDetails; elsewhere
			// appLicense is ignored and no object is created.
			_isApplicationLicenceParsing = true;
			_currentApplicationLicenceInfo = new ApplicationLicenceInfo();
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("sku") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("startDate") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			_currentValueBuilder.setLength(0);
		}
	}

	/**
	 * @see DefaultHandler#endElement(String, String, String)
	 */
	@Override
	public final void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Closing root clears the root flag; leaf elements seen after that are ignored because
		// every branch below requires it.
		if (localName.equals("root")) {
			_isRootParsing = false;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("portal") && _isRootParsing) {
			// Example: a portal element holding abc inside root resets the buffer at its opening
			// tag, collects abc through characters, and stores abc here.
			_certificateInfo.setPortal(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("access") && _isRootParsing) {
			// Clearing the access flag means mode, coreUrl, kyashuUrl, mediaUrl and portalUrl
			// outside access are not stored.
			_isAccessParsing = false;
			_currentValueBuilder.setLength(0);
		}  else if (localName.equals("mode") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessMode(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("coreUrl") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessCoreUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("kyashuUrl") && _isRootParsing && _isAccessParsing) {
			// kyashuUrl fills the field read back by getKyashuMediaUrl.
			_certificateInfo.setKyashuMediaUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("mediaUrl") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessMediaUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("portalUrl") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessPortalUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		}else if (localName.equals("serverKey") && _isRootParsing) {
			_certificateInfo.setServerKey(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("applicationKey") && _isRootParsing) {
			_certificateInfo.setApplicationKey(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("applicationDetails") && _isRootParsing) {
			_isApplicationDetailsParsing = false;
			// The finished details entry is added at its closing tag, so its licences are already
			// attached; the reference is then dropped for the next entry.
			_certificateInfo.addApplicationDetailInfo(_currentApplicationDetailsInfo);
			_currentApplicationDetailsInfo = null;
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("bundleId") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentApplicationDetailsInfo.setBundleId(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("name") && _isRootParsing && _isApplicationDetailsParsing) {
			// name is matched at any depth below applicationDetails, so a name element nested
			// inside appLicense also sets the details name.
			_currentApplicationDetailsInfo.setName(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("iconUrl") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentApplicationDetailsInfo.setIconUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("appLicenses") && _isRootParsing && _isApplicationDetailsParsing) {
			_isApplicationLicencesParsing = false;
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("appLicense") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing) {
			_isApplicationLicenceParsing = false;
			// The licence joins the details object created at the enclosing applicationDetails
			// opening tag.
			_currentApplicationDetailsInfo.addApplicationLicencesInfo(_currentApplicationLicenceInfo);
			_currentApplicationLicenceInfo = null;
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("sku") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			_currentApplicationLicenceInfo.setSku(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		}
		else if (localName.equals("startDate") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			_currentApplicationLicenceInfo.setStartDate(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		}
	}

	/**
	 * @see DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Appends all text, including whitespace between tags; the resets on recognised tags keep
		// that whitespace out of stored values.
		_currentValueBuilder.append(ch, start, length);
	}
	
	/**
	 * Parse certificate xml file.
	 */
	public final void parseDocument() {
		FileInputStream stream;
		try
		{
			// Opens the file at the path given to the constructor and hands it to the stream
			// overload.
			stream = new FileInputStream(_filePath);
			parseDocument(stream);
		}
		catch (FileNotFoundException e)
		{
			// A missing file ends the call without parsing, leaving the certificate with its empty
			// defaults.
			new StringBuilder("FileNotFoundException :").append(_filePath);
		}
	}

	/**
	 * Parse certificate xml file from given stream.
	 * 
	 * @param inputStream Given input stream.
	 */
	public final void parseDocument(InputStream inputStream) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which every handler branch
		// compares; without it localName can be empty and no branch would match.
		factory.setNamespaceAware(true);
		try
		{
			// External general and parameter entities are switched off so the parser does not load
			// outside content referenced by the document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// Feature not supported by this parser: keep its defaults.
		}
		try
		{
			SAXParser parser = factory.newSAXParser();
			// The parser drives startElement, characters and endElement on this object.
			parser.parse(inputStream, this);
		}
		catch (Exception e)
		{
			// Any parse error ends parsing at that point; values stored before the error remain in
			// the certificate.
			new StringBuilder("Parse error :").append(e.getMessage());
		}
	}
}
