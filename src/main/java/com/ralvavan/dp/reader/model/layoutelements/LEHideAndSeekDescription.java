package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Hide and seek game: the ids of the elements showing the model, the title and the count of the current item.
 */
public class LEHideAndSeekDescription extends LEWithHiddenThingsDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Each reference holds the id of an objectReference and stays null when the layout gives no
	 * reference of that kind.
	 */
	private String _modelReference;
	private String _spotTitleReference;
	/**
	 * Id of the element showing how many spots have been found.
	 */
	private String _spotCountReference;

	public String getModelReference() {
		return _modelReference;
	}

	public void setModelReference(String modelReference) {
		_modelReference = modelReference;
	}

	public String getSpotTitleReference() {
		return _spotTitleReference;
	}

	public void setSpotTitleReference(String spotTitleReference) {
		_spotTitleReference = spotTitleReference;
	}

	public String getSpotCountReference() {
		return _spotCountReference;
	}

	public void setSpotCountReference(String spotCountReference) {
		_spotCountReference = spotCountReference;
	}
}
