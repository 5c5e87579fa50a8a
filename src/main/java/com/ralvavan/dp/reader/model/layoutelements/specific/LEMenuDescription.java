package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Menu of the Bayard titles; its type selects the look.
 */
public class LEMenuDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The parser decodes it from the integer "type" attribute, with 0 as the
	 * default.
	 */
	private BayardType _type;

	public BayardType getType() {
		return _type;
	}

	public void setType(BayardType type) {
		_type = type;
	}
}
