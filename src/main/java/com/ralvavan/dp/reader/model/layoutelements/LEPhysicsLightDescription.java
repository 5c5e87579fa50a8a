/*
 * Holds the setup of a physics scene element: its bodies, the collision actions, the world id,
 * gravity, a background color, a start bounce size, and drag, debug, accelerometer and maze flags.
 * The class is itself an action concentrator keyed by PhysicsCollisionAction, but addAction fills
 * a separate concentrator kept in _action. Bodies are found by a case-insensitive match on their
 * image id. The list setters refill the existing lists in place, so references obtained from the
 * getters stay valid.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsDebugView;

import java.util.ArrayList;
import java.util.List;

public class LEPhysicsLightDescription extends LEActionConcentratorDescription<PhysicsCollisionAction> {

	/**
	 * Each shape carries an integer code: 1 for CIRCLE and 2 for SQUARE.
	 */
	public enum ShapeType {
		CIRCLE(1), SQUARE(2);

		private int _value;

		private ShapeType(int value) {
			_value = value;
		}

		public final int getRawValue() {
			return _value;
		}

		/**
		 * Only 2 maps to SQUARE. The value 1 and any unknown code, such as 0 or 7, fall back to
		 * CIRCLE.
		 */
		public static ShapeType decodeShape(int shape) {
			switch (shape) {
			case 2:
				return SQUARE;
			case 1:
			default:
				return CIRCLE;
			}
		}

	}

	private static final long serialVersionUID = 5508007353944827938L;

	private List<PhysicsBody> _bodyList = new ArrayList<PhysicsBody>();

	/**
	 * Created in the constructor, so addAction has a target unless setAction(null) is called
	 * later.
	 */
	private LEActionConcentratorDescription<PhysicsCollisionAction> _action;

	private List<PhysicsCollisionAction> _collisionList = new ArrayList<PhysicsCollisionAction>();
	private PhysicsDebugView _debugView;

	private float _gravity;
	private String _idWorld;

	private boolean _isDragNDrop;
	private boolean _isDebugActivated;
	private boolean _accelerometer;
	private String _backGroundColor;
	// 0.7 : default value
	private float _startBounceSize = 0.7f;

	private boolean _isMaze = false;

	public LEPhysicsLightDescription() {
		super();
		_action = new LEActionConcentratorDescription<PhysicsCollisionAction>();
	}

	public LEActionConcentratorDescription<PhysicsCollisionAction> getAction() {
		return _action;
	}

	public boolean isMaze() {
		return _isMaze;
	}

	public void setIsMaze(boolean isMaze) {
		this._isMaze = isMaze;
	}

	public void setAction(LEActionConcentratorDescription<PhysicsCollisionAction> action) {
		_action = action;
	}

	/**
	 * Delegates to the separate _action concentrator, not to the concentrator this object
	 * inherits.
	 */
	public void addAction(PhysicsCollisionAction key,
			List<AveActionDescription> action) {
		_action.addAveActionsList(key, action);
	}

	public boolean isDebugActivate() {
		return _isDebugActivated;
	}

	public void setDebugActivate(boolean _isDebugActivated) {
		this._isDebugActivated = _isDebugActivated;
	}

	public PhysicsDebugView getDebugView() {
		return _debugView;
	}

	public void setDebugView(PhysicsDebugView _debugView) {
		this._debugView = _debugView;
	}

	/**
	 * @return the _collisionList
	 */
	public List<PhysicsCollisionAction> getCollisionList() {
		return _collisionList;
	}

	/**
	 * @param _collisionList
	 *            the _collisionList to set
	 */
	public void setCollisionList(List<PhysicsCollisionAction> _collisionList) {
		// The argument is copied before clear() so that passing the list this object already
		// holds, from getCollisionList, keeps its contents instead of ending empty. A null
		// argument throws before anything is cleared.
		List<PhysicsCollisionAction> copy = new ArrayList<PhysicsCollisionAction>(_collisionList);
		this._collisionList.clear();
		this._collisionList.addAll(copy);
	}

	public boolean isDragNDrop() {
		return _isDragNDrop;
	}

	public void setIsDragNDrop(boolean isDragNDrop) {
		this._isDragNDrop = isDragNDrop;
	}

	/**
	 * @return the _accelerometer
	 */
	public boolean isAccelerometer() {
		return _accelerometer;
	}

	/**
	 * @return the _bodyList
	 */
	public List<PhysicsBody> getBodyList() {
		return _bodyList;
	}

	/**
	 * @param _bodyList
	 *            the _bodyList to set
	 */
	public void setBodyList(List<PhysicsBody> _bodyList) {
		// The argument is copied first, for the same reason as in setCollisionList: passing
		// getBodyList() itself must not end in an empty list.
		List<PhysicsBody> copy = new ArrayList<PhysicsBody>(_bodyList);
		this._bodyList.clear();
		this._bodyList.addAll(copy);
	}

	/**
	 * Returns the first body whose image id equals the key, ignoring case, so "Ball" matches a
	 * body with id "ball". A null key, no match, or bodies with a null id all give null.
	 */
	public PhysicsBody getBodyFromKey(String key) {
		PhysicsBody myBody = null;
		if (key != null) {
			// The myBody == null condition stops the scan at the first match, so with duplicate
			// ids the earliest body wins.
			for (int i = 0; i < _bodyList.size() && myBody == null; i++) {
				myBody = _bodyList.get(i).getIdImg() != null
						&& _bodyList.get(i).getIdImg()
								.equalsIgnoreCase(key) ? _bodyList.get(i)
						: null;
			}
		}
		return myBody;
	}

	/**
	 * @return the _gravity
	 */
	public float getGravity() {
		return _gravity;
	}

	/**
	 * @param _gravity
	 *            the _gravity to set
	 */
	public void setGravity(float _gravity) {
		this._gravity = _gravity;
	}

	/**
	 * @return the _idWorld
	 */
	public String getIdWorld() {
		return _idWorld;
	}

	/**
	 * @param _idWorld
	 *            the _idWorld to set
	 */
	public void setIdWorld(String _idWorld) {
		this._idWorld = _idWorld;
	}

	public void addToCollisionList(PhysicsCollisionAction collisionAction) {
		_collisionList.add(collisionAction);
	}

	public void addBody(PhysicsBody body) {
		_bodyList.add(body);
	}

	public void setAccelerometer(boolean isAccelerometerActive) {
		this._accelerometer = isAccelerometerActive;
	}

	/**
	 * Returns the same field as isAccelerometer.
	 */
	public boolean getAccelerometer() {
		return _accelerometer;
	}

	public String getBGroundColor() {
		return _backGroundColor;
	}

	public void setBGroundColor(String color) {
		this._backGroundColor = color;
	}

	/**
	 * @return the _startBounceSize
	 */
	public float getStartBounceSize() {
		return _startBounceSize;
	}

	/**
	 * @param _startBounceSize
	 *            the _startBounceSize to set
	 */
	public void setStartBounceSize(float _startBounceSize) {
		// Replaces the default of 0.7 set on the field.
		this._startBounceSize = _startBounceSize;
	}

}
