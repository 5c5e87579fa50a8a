/*
 * Mutable holder for one simulated body: flags for static, draggable, droppable, bullet, enabled
 * and fixed-rotation behaviour, ids and a name, angle, position and size values, the JBox2D Body
 * it is bound to, and its list of PhysicsShape. PhysicsDebugView reads getBody, getAngle, getPos
 * and getShapeList to draw it. PhysicsDragBody finds a body by getIdBody and moves its JBox2D
 * Body. No setter checks its argument, and fields stay null or zero until set.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import org.jbox2d.dynamics.Body;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PhysicsBody
{	
	private int _filterList;
	private int _collisionType;
	private boolean _isStatic;
	private float _previousAngle;
	private boolean _isDraggable;
	private boolean _isDropable;
	private boolean _isBullet;
	private boolean _gestureEnd;
	private boolean _isInside;
	private boolean _isEnable;
	private boolean _wasEnable;
	private boolean _fixedRot;
	/**
	 * Matched with equals by PhysicsDragBody.findCurrentBody, so a body left without an id makes
	 * that search throw.
	 */
	private String _idBody;
	private String _bodyName;
	private String _idImg = null;
	private String _idDraw;
	/**
	 * Read by PhysicsDebugView as radians: an angle of π/2 rotates the drawing by -90 degrees.
	 */
	private float _angle;
	private float _gravityScale;
	private float _linearDamping;
	/**
	 * Position in world metres; PhysicsDebugView multiplies it by PTM_RATIO and the view scale, so
	 * x = 2 at scale 1 lands 100 pixels right of the layout origin.
	 */
	private PointF _pos;
	private Point _size;
	private PointF _posOrigin;
	/**
	 * Read and written through getPosCurrent and setPosCurrent.
	 */
	private PointF _posPrevious;
	private Point _offSetBrush;
	/**
	 * Null until setBody is called; PhysicsDebugView skips bodies without one.
	 */
	private Body _body;
	/**
	 * Created once and never replaced, so a list returned by getShapeList stays the body's list
	 * after setShapeList.
	 */
	private List<PhysicsShape> _shapeList = new ArrayList<PhysicsShape>();
	
	public int getFilterList() {
		return _filterList;
	}
	
	public void setFilterList(int filterList) {
		_filterList = filterList;
	}
	
	public int getCollisionType() {
		return _collisionType;
	}
	
	public void setCollisionType(int collisionType) {
		_collisionType = collisionType;
	}
	
	public boolean isStatic() {
		return _isStatic;
	}

	public void setStatic(boolean isStatic) {
		_isStatic = isStatic;
	}
	
	public float getPreviousAngle() {
		return _previousAngle;
	}
	
	public void setPreviousAngle(float previousAngle) {
		_previousAngle = previousAngle;
	}
	
	public boolean isDraggable() {
		return _isDraggable;
	}
	
	public void setDraggable(boolean isDraggable) {
		_isDraggable = isDraggable;
	}
	
	public boolean isDropable() {
		return _isDropable;
	}
	
	public void setDropable(boolean isDropable) {
		_isDropable = isDropable;
	}

	public boolean isBullet() {
		return _isBullet;
	}
	
	public void setBullet(boolean isBullet) {
		_isBullet = isBullet;
	}
	
	public boolean isGestureEnd() {
		return _gestureEnd;
	}
	
	public void setGestureEnd(boolean gestureEnd) {
		_gestureEnd = gestureEnd;
	}
	
	public boolean isInside() {
		return _isInside;
	}
	
	public void setInside(boolean isInside) {
		_isInside = isInside;
	}
	
	public boolean isEnable() {
		return _isEnable;
	}
	
	public void setEnable(boolean isEnable) {
		_isEnable = isEnable;
	}
	
	public boolean isWasEnable() {
		return _wasEnable;
	}
	
	public void setWasEnable(boolean wasEnable) {
		_wasEnable = wasEnable;
	}
	
	public boolean isFixedRot() {
		return _fixedRot;
	}
	
	public void setFixedRot(boolean isFixedRot) {
		_fixedRot = isFixedRot;
	}
	
	public String getIdBody() {
		return _idBody;
	}

	public void setIdBody(String idBody) {
		_idBody = idBody;
	}

	public String getIdImg() {
		return _idImg;
	}
	
	public void setIdImg(String idImg) {
		_idImg = idImg;
	}
	
	public String getIdDraw() {
		return _idDraw;
	}
	
	public void setIdDraw(String idDraw) {
		_idDraw = idDraw;
	}
	
	public float getAngle() {
		return _angle;
	}

	public void setAngle(float angle) {
		_angle = angle;
	}
	
	public float getGravityScale() {
		return _gravityScale;
	}
	
	public void setGravityScale(float gravityScale) {
		_gravityScale = gravityScale;
	}
	
	public float getLinearDamping() {
		return _linearDamping;
	}
	
	public void setLinearDamping(float linearDamping) {
		_linearDamping = linearDamping;
	}
	
    public PointF getPos() {
		return _pos;
	}

	public void setPos(PointF pos) {
		_pos = pos;
	}

	public Point getSize() {
		return _size;
	}

	public void setSize(Point size) {
		_size = size;
	}

	public PointF getPosOrigin() {
		return _posOrigin;
	}

	public void setPosOrigin(PointF posOrigin) {
		_posOrigin = posOrigin;
	}

	public PointF getPosCurrent() {
		return _posPrevious;
	}

	public void setPosCurrent(PointF posPrevious) {
		_posPrevious = posPrevious;
	}

	public Point getOffSetBrush() {
		return _offSetBrush;
	}

	public void setOffSetBrush(Point offSetBrush) {
		_offSetBrush = offSetBrush;
	}
	
	public Body getBody() {
		return _body;
	}
	
	public void setBody(Body body) {
		_body = body;
	}
	
	public List<PhysicsShape> getShapeList() {
		return _shapeList;
	}
	
	/**
	 * Adds to the end; duplicates are kept.
	 */
	public void addToShapeList(PhysicsShape shape) {
		_shapeList.add(shape);
	}
	
	public void setShapeList(List<PhysicsShape> shapeList) {
		// Clears before copying, so a null argument throws from addAll after the old shapes are
		// already gone.
		_shapeList.clear();
		_shapeList.addAll(shapeList);
	}

	public String getBodyName() {
		return _bodyName;
	}

	public void setBodyName(String _bodyName) {
		this._bodyName = _bodyName;
	}	
}
