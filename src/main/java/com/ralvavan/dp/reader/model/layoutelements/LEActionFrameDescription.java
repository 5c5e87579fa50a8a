package com.ralvavan.dp.reader.model.layoutelements;

/**
 * An invisible frame that only runs its actions when tapped.
 */
public class LEActionFrameDescription extends LEFrameDescription {

	/**
	 * Adds no field; the class only marks the frame as an action frame.
	 */
	private static final long serialVersionUID = 1L;
}
