package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * gathers all the rendering information for a given page
 * 
 * 
 */
public class ReadingMotionDescription {
	
	private boolean _showOverlay;
	private int _backgroundColor;
	private float _shadowOffsetX;
	private float _shadowOffsetY;
	private float _shadowBlur;
	private int _shadowColor;
	private float _borderWidth;
	private int _borderColor;
	private String _statTag;

	/**
	 * gets the rendering overlay state
	 * 
	 * @return
	 */
	public boolean isShowOverlay() {
		return _showOverlay;
	}

	/**
	 * sets the rendering overlay state
	 * 
	 * @param showOverlay
	 */
	public void setShowOverlay(boolean showOverlay) {
		this._showOverlay = showOverlay;
	}

	/**
	 * gets the rendering background color
	 * 
	 * @return
	 */
	public int getBackgroundColor() {
		return _backgroundColor;
	}

	/**
	 * sets the rendering background color
	 * 
	 * @param backgroundColor
	 */
	public void setBackgroundColor(int backgroundColor) {
		this._backgroundColor = backgroundColor;
	}

	/**
	 * gets the rendering border width
	 * 
	 * @return
	 */
	public float getBorderWidth() {
		return _borderWidth;
	}

	/**
	 * sets the rendering border width
	 * 
	 * @param borderWidth
	 */
	public void setBorderWidth(float borderWidth) {
		this._borderWidth = borderWidth;
	}

	/**
	 * gets the rendering border color
	 * 
	 * @return
	 */
	public int getBorderColor() {
		return _borderColor;
	}

	/**
	 * sets the rendering border color
	 * 
	 * @param borderColor
	 */
	public void setBorderColor(int borderColor) {
		this._borderColor = borderColor;
	}

	/**
	 * gets the rendering shadow offset x
	 * 
	 * @return
	 */
	public float getShadowOffsetX() {
		return _shadowOffsetX;
	}

	/**
	 * sets the rendering shadow offset x
	 * 
	 * @param shadowOffsetX
	 */
	public void setShadowOffsetX(float shadowOffsetX) {
		this._shadowOffsetX = shadowOffsetX;
	}

	/**
	 * gets the rendering shadow offset y
	 * 
	 * @return
	 */
	public float getShadowOffsetY() {
		return _shadowOffsetY;
	}

	/**
	 * sets the rendering shadow offset y
	 * 
	 * @param shadowOffsetY
	 */
	public void setShadowOffsetY(float shadowOffsetY) {
		this._shadowOffsetY = shadowOffsetY;
	}

	/**
	 * gets the rendering shadow blur
	 * 
	 * @return
	 */
	public float getShadowBlur() {
		return _shadowBlur;
	}

	/**
	 * sets the rendering shadow blur amount
	 * 
	 * @param shadowBlur
	 */
	public void setShadowBlur(float shadowBlur) {
		this._shadowBlur = shadowBlur;
	}

	/**
	 * gets the rendering shadow color
	 * 
	 * @return
	 */
	public int getShadowColor() {
		return _shadowColor;
	}

	/**
	 * sets the rendering shadow color
	 * 
	 * @param shadowColor
	 */
	public void setShadowColor(int shadowColor) {
		this._shadowColor = shadowColor;
	}

	/**
	 * set the raed motion tag
	 * 
	 * @param tag
	 */
	public void setStatTag(String tag) {
			
		_statTag = tag;
	}
	
	/**
	 * get the read motion tag
	 * 
	 * @return
	 */
	public String getStatTag() {
		return _statTag;
	}

	
	/**
	 * Factory for the default look: a white overlay at alpha 76 out of 255, light grey border and
	 * shadow, and 5.0 for blur, offsets and border width. The stat tag is left null.
	 */
	public static ReadingMotionDescription createReadingMotionDescription() {
		ReadingMotionDescription readingMotionDescription = new ReadingMotionDescription();
		int composite = Color.argb(76, 0xff, 0xff, 0xff);
		readingMotionDescription.setShowOverlay(true);
		readingMotionDescription.setBackgroundColor(composite);
		readingMotionDescription.setBorderColor(Color.rgb(216, 216, 216));
		readingMotionDescription.setShadowColor(Color.rgb(191, 191, 191));
		readingMotionDescription.setShadowBlur(5.0f);
		readingMotionDescription.setShadowOffsetX(5.0f);
		readingMotionDescription.setShadowOffsetY(5.0f);
		readingMotionDescription.setBorderWidth(5.0f);
		return readingMotionDescription;
	}

	
}
