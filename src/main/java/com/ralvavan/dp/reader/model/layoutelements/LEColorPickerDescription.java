package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A picker that reads the color under the finger on an image and sends it on a channel.
 */
public class LEColorPickerDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Channel on which the picked color is sent; 0 until set.
	 */
	private int _colorChannel;
	private boolean _continuouslyUpdated;
	/**
	 * Image whose pixel under the finger gives the color; null until set.
	 */
	private FileSource _image;

	public int getColorChannel() {
		return _colorChannel;
	}

	public void setColorChannel(int colorChannel) {
		_colorChannel = colorChannel;
	}

	public void setContinuouslyUpdated(boolean continuouslyUpdated) {
		_continuouslyUpdated = continuouslyUpdated;
	}

	public FileSource getImage() {
		return _image;
	}

	public void setImage(FileSource image) {
		_image = image;
	}
}
