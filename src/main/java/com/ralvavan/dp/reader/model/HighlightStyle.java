/*
 * Mutable bag of highlight settings with one getter and setter per value. Nothing is checked, so
 * any int or float set is returned unchanged.
 */
package com.ralvavan.dp.reader.model;

/**
 * Colors, border thickness, padding and alpha used to highlight links or search results.
 */
public class HighlightStyle {

	/**
	 * Every field defaults to zero until its setter runs.
	 */
	private int _color;
	private int _borderColor;
	private int _thickness;
	/**
	 * Padding and alpha are floats, while thickness is an int.
	 */
	private float _padding;
	private float _alpha;

	public int getColor() {
		return _color;
	}

	public void setColor(int color) {
		_color = color;
	}

	public int getBorderColor() {
		return _borderColor;
	}

	public void setBorderColor(int borderColor) {
		_borderColor = borderColor;
	}

	public int getThickness() {
		return _thickness;
	}

	public void setThickness(int thickness) {
		_thickness = thickness;
	}

	public float getPadding() {
		return _padding;
	}

	public void setPadding(float padding) {
		_padding = padding;
	}

	public float getAlpha() {
		return _alpha;
	}

	public void setAlpha(float alpha) {
		_alpha = alpha;
	}
}
