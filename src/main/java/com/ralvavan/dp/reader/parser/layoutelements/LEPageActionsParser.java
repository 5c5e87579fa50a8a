/*
 * Makes a description for a "pageActions" element and routes the actions handed to
 * addActionToLayoutElement into its page-appears list. It keeps no child parser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;

/**
 * Parses a "pageActions" element: its actions run when its page appears.
 */
public class LEPageActionsParser extends LEParser<LEPageActionsDescription> {

	public LEPageActionsParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEPageActionsDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEPageActionsDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	protected void addActionToLayoutElement(AveActionDescription actionDescription) {
		// Each action handed here is stored as one to run when the page appears.
		_layoutElementDescription.addPageAppearsAction(actionDescription);
	}
}
