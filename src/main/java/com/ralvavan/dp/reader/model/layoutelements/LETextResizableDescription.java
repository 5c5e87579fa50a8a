/*
 * A web view description with no fields or methods of its own beyond LEWebViewDescription.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class LETextResizableDescription extends LEWebViewDescription {

	private static final long serialVersionUID = -4841195321825797689L;

}
