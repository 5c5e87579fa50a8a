/*
 * Describes a marker layout element with a channel id, a color, a name and a list of on-leave
 * action descriptions. The fields start as a null channel, color 0, an empty name and an empty
 * action list, which the setters and addOnLeaveMarkerActions then fill.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class LEMarkerDescription extends LayoutElementDescription{

	public static final String CHANNEL_DEFAULT = "ChannelDefault";
	
	private static final long serialVersionUID = -4862697842468956969L;

	private String _channelID = null;
	
	private int _color = 0;
	
	private String _markerName = "";
	
	private List<AveActionDescription> _onLeaveMarkerActions = new ArrayList<AveActionDescription>();
	
	public LEMarkerDescription() {
		
	}
	
	public void setChannelID(String pChannelID) {
		_channelID = pChannelID;
	}
	
	public String getChannelID() {
		return _channelID;
	}

	public void addOnLeaveMarkerActions(AveActionDescription pOnLeaveMarkerActions) {
		_onLeaveMarkerActions.add(pOnLeaveMarkerActions);
	}
	
	public void setOnLeaveMarkerActions(List<AveActionDescription> pOnLeaveMarkerActions) {
		// Replaces the list reference rather than copying it, so later addOnLeaveMarkerActions
		// calls append to the caller's list, and a null argument makes those calls throw
		// NullPointerException.
		_onLeaveMarkerActions = pOnLeaveMarkerActions;
	}
	
	public List<AveActionDescription> getOnLeaveMarkerActions() {
		return _onLeaveMarkerActions;
	}

	public int getColor() {
		return _color;
	}

	public void setColor(int pColor) {
		_color = pColor;
	}

	public String getMarkerName() {
		return _markerName;
	}

	public void setMarkerName(String pMarkerName) {
		_markerName = pMarkerName;
	}
	
	
}
