package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

/**
 * Parses an "actionFrame", or the "actions" of a scene of a PDF document: an invisible frame whose
 * actions run when it is tapped.
 */
public class LEActionFrameParser extends LEFrameParser {

	public LEActionFrameParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEFrameDescription getLayoutElementDescription() {
		// Created on the first call with a fresh unique id from the document. Later calls return
		// the same description, so only one id is taken.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEActionFrameDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
}
