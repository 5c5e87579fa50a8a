/*
 * Plain holder for one shape of a PhysicsBody: its type, circle or square size, offset from the
 * body, rotation and line width, material values, and sensor and compound flags. PhysicsDebugView
 * draws it from the type, offset and sizes.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;

public class PhysicsShape
{	
	private float _rotation;
	private float _lineWidth;
	/**
	 * Read as a diameter by PhysicsDebugView, which draws half of it, times the scale, as the
	 * radius.
	 */
	private float _sizeCircle;
	/**
	 * While null, PhysicsDebugView draws nothing for a SQUARE shape.
	 */
	private Constants.Size _sizeSquare;
	private float _elasticity;
	private float _density;
	private float _friction;
	/**
	 * A null type makes PhysicsDebugView skip the shape.
	 */
	private LEPhysicsLightDescription.ShapeType _type;
	/**
	 * Added to the body position by PhysicsDebugView after scaling but without PTM_RATIO, so it is
	 * in pixels; it must be set before a circle or square is drawn.
	 */
	private PointF _offset;
	private boolean _isSensor;
	private String _idFrame = null;
	
	private boolean _isCompound;
	
	public float getRotation() {
		return _rotation;
	}
	
	public void setRotation(float rotation) {
		_rotation = rotation;
	}
	
	public float getLineWidth() {
		return _lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		_lineWidth = lineWidth;
	}
	
	public float getSizeCircle() {
		return _sizeCircle;
	}

	public void setSizeCircle(float sizeCircle) {
		_sizeCircle = sizeCircle;
	}
	
	public Constants.Size getSizeSquare() {
		return _sizeSquare;
	}

	public void setSizeSquare(Constants.Size sizeSquare) {
		_sizeSquare = sizeSquare;
	}

	public float getElasticity() {
		return _elasticity;
	}

	public void setElasticity(float elasticity) {
		_elasticity = elasticity;
	}

	public float getDensity() {
		return _density;
	}

	public void setDensity(float density) {
		_density = density;
	}

	public float getFriction() {
		return _friction;
	}

	public void setFriction(float friction) {
		_friction = friction;
	}

	public LEPhysicsLightDescription.ShapeType getType() {
		return _type;
	}
	
	/**
	 * Decodes the integer through ShapeType.decodeShape, so the mapping of codes lives there.
	 */
	public void setType(int type) {
		_type = LEPhysicsLightDescription.ShapeType.decodeShape(type);
	}

	public void setType(LEPhysicsLightDescription.ShapeType type) {
		_type = type;
	}
	
	public PointF getOffset() {
		return _offset;
	}
	
	public void setOffset(PointF offset) {
		_offset = offset;
	}
	
	public boolean getIsSensor() {
		return _isSensor;
	}
	
	public void setIsSensor(boolean isSensor) {
		_isSensor = isSensor;
	}

	public String getIdFrame()
	{
		return _idFrame;
	}

	public void setIdFrame(String idFrame)
	{
		_idFrame = idFrame;
	}

	public boolean getIsCompound() {
		return _isCompound;
	}

	public void setIsCompound(boolean _isCompound) {
		this._isCompound = _isCompound;
	}	
}
