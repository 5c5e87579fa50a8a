/*
 * Describes a toggle button: images for its default and selected states, whether it reacts on
 * touch or on release, whether it greys when pressed, starts selected or needs a highlight, an
 * optional colour overlay, and a channel number. The inner ColorOverlay turns a numeric blend code
 * into an Android PorterDuff mode, depending on the API level the device runs.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.PorterDuff;
import android.os.Build;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEToggleButtonDescription extends LayoutElementDescription {

	private static final long serialVersionUID = -3588330865549062521L;

	public enum LEToggleTouchType {
		OnRelease(0), OnTouch(1);

		private int _value;

		private LEToggleTouchType(int value) {
			_value = value;
		}

		public final int getValue() {
			return _value;
		}

		/**
		 * Only 1 maps to OnTouch; any other value, e.g. 0, 2 or -1, falls back to OnRelease.
		 */
		public static LEToggleTouchType getTouchType(int value) {
			if (value == 1)
				return OnTouch;
			return OnRelease;
		}
	}

	/**
	 * Inner, non-static class, so an instance needs an enclosing LEToggleButtonDescription to be
	 * created.
	 */
	public class ColorOverlay {
		private int _colorChannel;

		private PorterDuff.Mode _blendMode;
		private int _color;
		private FileSource _overlay;

		public PorterDuff.Mode getBlendMode() {
			return _blendMode;
		}

		public void setBlendMode(PorterDuff.Mode blendMode) {
			_blendMode = blendMode;
		}

		/**
		 * On API 11 (HONEYCOMB) or later, code 1 gives MULTIPLY and any other code gives OVERLAY,
		 * e.g. 0 and 2 both give OVERLAY; below API 11, every code gives SRC_OVER.
		 */
		public void setBlendMode(int blendMode) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				switch (blendMode) {
				case 1:
					_blendMode = PorterDuff.Mode.MULTIPLY; 
					break;

				default:
					_blendMode = PorterDuff.Mode.OVERLAY;
					break;
				}
			}
			// We don't support blend mode < 11
			else {
				_blendMode = PorterDuff.Mode.SRC_OVER;
			}
		}

		public int getColor() {
			return _color;
		}

		public void setColor(int color) {
			_color = color;
		}

		public int getColorChannel() {
			return _colorChannel;
		}

		public void setColorChannel(int channel) {
			_colorChannel = channel;
		}

		public FileSource getOverlay() {
			return _overlay;
		}

		public void setOverlay(FileSource overlay) {
			_overlay = overlay;
		}
	}

	private FileSource _defaultImage = null;
	private FileSource _selectedImage = null;
	private LEToggleTouchType _touchType = LEToggleTouchType.OnRelease;
	/**
	 * Greying when pressed is on unless turned off, and the touch type starts as OnRelease.
	 */
	private boolean _grayedWhenPressed = true;

	private boolean _isInitialySelected = false;
	private ColorOverlay _colorOverlay = null;
	
	private boolean _needHighlight;

	/**
	 * Starts at -1 until setChannel is called; the overridden channel accessors below read and
	 * write only this field.
	 */
	private int _channel = -1;

	public FileSource getDefaultImage() {
		return _defaultImage;
	}

	public void setDefaultImage(FileSource defaultImage) {
		this._defaultImage = defaultImage;
	}

	public FileSource getSelectedImage() {
		return _selectedImage;
	}

	public void setSelectedImage(FileSource selectedImage) {
		this._selectedImage = selectedImage;
	}

	public LEToggleTouchType getTouchType() {
		return _touchType;
	}

	public void setTouchType(LEToggleTouchType touchType) {
		this._touchType = touchType;
	}
	
	public boolean isGrayedWhenPressed() {
		return _grayedWhenPressed;
	}
	
	public void setGrayedWhenPressed(boolean grayedWhenPressed) {
		_grayedWhenPressed = grayedWhenPressed;
	}

	@Override
	public void setChannel(int channel) {
		_channel = channel;
	}

	@Override
	public int getChannel() {
		return _channel;
	}

	public void setInitialySelected(boolean initialySelected) {
		this._isInitialySelected = initialySelected;
	}

	public boolean isInitialySelected() {
		return _isInitialySelected;
	}

	public ColorOverlay getColorOverlay() {
		return _colorOverlay;
	}

	public void setColorOverlay(ColorOverlay colorOverlay) {
		this._colorOverlay = colorOverlay;
	}
	
	public void setNeedHighlight(boolean value){
		_needHighlight = value;
	}
	
	public boolean needHighlight(){
		return _needHighlight;
	}

}
