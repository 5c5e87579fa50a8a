package com.ralvavan.dp.reader.model.layoutelements.physics;

import java.io.Serializable;

/**
 * A collision awaited between two named bodies ("contact" or "TouchUpInside"); it is fulfiled once
 * the collision happened, and the actions registered under it then run.
 */
public class PhysicsCollisionAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _nameBodyA;
	private String _nameBodyB;
	private String _collisionType;
	private String _collisionActionName;
	/**
	 * Starts false; once it is set true, the collision counts as having happened.
	 */
	private boolean _fulfiled;

	public String getNameBodyA() {
		return _nameBodyA;
	}

	public void setNameBodyA(String nameBodyA) {
		_nameBodyA = nameBodyA;
	}

	public String getNameBodyB() {
		return _nameBodyB;
	}

	public void setNameBodyB(String nameBodyB) {
		_nameBodyB = nameBodyB;
	}

	public String getCollisionType() {
		return _collisionType;
	}

	public void setCollisionType(String collisionType) {
		_collisionType = collisionType;
	}

	public void setCollisionActionName(String collisionActionName) {
		_collisionActionName = collisionActionName;
	}

	public boolean isFulfiled() {
		return _fulfiled;
	}

	public void setFulfiled(boolean fulfiled) {
		_fulfiled = fulfiled;
	}

	/**
	 * The string form is the action name, or null when that name was never set.
	 */
	@Override
	public String toString() {
		return _collisionActionName;
	}
}
