package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * AveActionSetTapActions is the internal action to perform in order to set actions on a Touch event.
 */
public class AveActionSetTapActions extends AveActionDescription {

	private List<AveActionDescription> _tapActions;
	/**
	 * Defaults to 0 when it is never set.
	 */
	private int _numberOfExecutions;

	public AveActionSetTapActions() {
		super(SPECIAL_ACTION_SET_TAP_ACTIONS);
	}

	/**
	 * Returns the list of AveActionDescription to be performed on a touch
	 *
	 * @return a {@link List} representing the actions
	 */
	public List<AveActionDescription> getTapActions() {
		if(_tapActions == null) {
			return new ArrayList<AveActionDescription>();
		}
		return _tapActions;
	}

	public int getNumberOfExecutions() {
		return _numberOfExecutions;
	}

	/**
	 * To set the actions to be performed on a touch event
	 *
	 * @param actions list of actions to be performed
	 */
	public void setTapActions(List<AveActionDescription> actions) {
		this._tapActions = actions;
	}

	/**
	 * To set the number of executions
	 *
	 * @param numberOfExecutions the number of executions
	 */
	public void setNumberOfExecutions(int numberOfExecutions) {
		this._numberOfExecutions = numberOfExecutions;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "AveActionSetTapActions got " + (_tapActions == null ? "0" : Integer.toString(_tapActions.size())) + " actions to execute " + _numberOfExecutions + " times.";
	}
}
