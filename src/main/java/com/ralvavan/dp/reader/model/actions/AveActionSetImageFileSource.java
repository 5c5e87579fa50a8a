package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * AveActionSetImageFileSource is the internal action to perform if we want to set a fileSource into a layoutImage
 */
public class AveActionSetImageFileSource extends AveActionDescription {

	/**
	 * The image source to load into the target layout; it stays null until it is set.
	 */
	private FileSource _fileSource;

	public AveActionSetImageFileSource() {
		super(SPECIAL_ACTION_SET_IMAGE_FILESOURCE);
	}

	/**
	 * To set the fileSource related to the action
	 *
	 * @param fileSource the source file related
	 */
	public void setFileSource(FileSource fileSource) {
		this._fileSource = fileSource;
	}

	/**
	 * Get the fileSource related to the action
	 *
	 * @return a {@link FileSource} representing the image to be load
	 */
	public FileSource getFileSource() {
		return _fileSource;
	}
}
