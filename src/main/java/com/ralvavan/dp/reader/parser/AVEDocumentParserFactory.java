/*
 * Shared, lazily created factory that returns a new magazine or PDF parser for a document type,
 * and null for any other type.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants;

public class AVEDocumentParserFactory {

	private static AVEDocumentParserFactory factory;

	/**
	 * Synchronization ensures concurrent first calls create only one instance.
	 */
	public synchronized static AVEDocumentParserFactory getFactory() {
		if (factory == null) {
			factory = new AVEDocumentParserFactory();
		}
		return factory;
	}

	private AVEDocumentParserFactory() {
		super();
	}

	public AVEDocumentParser getDocumentParser(Context context, Constants.AVEDocumentType aveDocType, String documentXMLPath) {
		AVEDocumentParser parser = null;

		switch (aveDocType) {
			case AVEDocumentTypeMag:

				parser = new AVEMagDocumentParser(context, documentXMLPath);
				break;

			case AVEDocumentTypePdf:

				parser = new AVEPDFDocumentParser(context, documentXMLPath);

				break;

			default:
				break;
		}
		return parser;
	}

	public static void releaseInstance() {
		// The next getFactory call creates a new instance.
		factory = null;
	}
}
