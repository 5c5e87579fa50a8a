package com.ralvavan.dp.reader.model.actions;

/**
 * AveActionBindSubLayout is the internal action to perform in order to bind a layout into a container
 */
public class AveActionBindSubLayout extends AveActionDescription {

	/**
	 * Name of the container content into which the sublayout is bound; it stays null until it is
	 * set.
	 */
	private String _toBindTo;

	public AveActionBindSubLayout() {
		super(SPECIAL_ACTION_BIND_SUBLAYOUT);
	}

	/**
	 * To set the name of the content of the container wherein we want to bind the sublayout
	 *
	 * @param containerName name of the container
	 */
	public void setTargetToBindTo(String containerName) {
		this._toBindTo = containerName;
	}

	/**
	 * Get the name of the content of the container wherein we want to bind a sublayout
	 *
	 * @return a {@link String} representing the container name
	 */
	public String getTargetToBindTo() {
		return _toBindTo;
	}
}
