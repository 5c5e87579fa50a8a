/*
 * Adds to the hidden-things description a diff-count reference string with accessors, plus two
 * public suffix constants for other code to use.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class LESpotDifferencesDescription extends LEWithHiddenThingsDescription {

	public static final String LAYOUT_SUFFIX = "-LAYOUT";
	public static final String CLONE_SUFFIX = "-CLONE";

	private String _diffCountReference;
	private boolean _shouldFindInOrder;

	public void setDiffCountReference(String diffCountReference) {
		_diffCountReference = diffCountReference;
	}

	public String getDiffCountReference() {
		return _diffCountReference;
	}
	
	
}
