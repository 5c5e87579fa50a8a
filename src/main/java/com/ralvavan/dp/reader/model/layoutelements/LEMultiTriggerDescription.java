package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * LE used when different actions can be associated with different triggers
 * 
 * The associated actions can be executed once all triggers are set to TRUE.
 */
public class LEMultiTriggerDescription extends LayoutElementDescription
{
	
	private static final long serialVersionUID = 1L;
	
	// List of triggers
	private Map<String, Boolean> _triggers = new LinkedHashMap<String, Boolean>();
	
	// List of default triggers value
	// used to initialize _triggers
	private Map<String, Boolean> _triggersDefault = new LinkedHashMap<String, Boolean>();
	
	// List of triggered actions
	private List<AveActionDescription> _triggeredAction = new ArrayList<AveActionDescription>();
	
	// Wether all trigger's value are == true
	private boolean _isTriggersValueAtTrue = true;
	
	/**
	 * Get Triggers
	 * 
	 * @return The map of triggers
	 */
	public Map<String, Boolean> getTriggers()
	{
		return _triggers;
	}
	
	/**
	 * Set Triggers
	 * 
	 * @param key
	 *            The name of the trigger
	 * @param value
	 *            The default value of the trigger
	 */
	public void addTrigger(String key, Boolean value)
	{
		// Add trigger to the list of triggers
		_triggers.put(key, value);
		
		// Add default trigger to the list of default triggers
		_triggersDefault.put(key, value);
		
		// Update the state of all trigger's value
		_isTriggersValueAtTrue = _isTriggersValueAtTrue && value;
	}
	
	/**
	 * Get Triggered action
	 * 
	 * @return The list of triggered actions
	 */
	public List<AveActionDescription> getTriggeredAction()
	{
		return _triggeredAction;
	}
	
	/**
	 * Add a triggered action to the list of triggered actions
	 * 
	 * @param actionDescription
	 *            The triggered action
	 */
	public void addTriggeredAction(AveActionDescription actionDescription)
	{
		_triggeredAction.add(actionDescription);
	}
	
	/**
	 * Set the list of triggered actions
	 * 
	 * @param triggeredAction
	 *            the list of triggered actions
	 */
	public void setTriggeredAction(List<AveActionDescription> triggeredAction)
	{
		this._triggeredAction = triggeredAction;
	}
	
	/**
	 * Set a trigger's value
	 * 
	 * @param triggerName
	 *            The name of the trigger
	 * @param triggerValue
	 *            The new value of the trigger
	 * @return true if all trigger's value are at true
	 */
	public boolean setTriggerValue(String triggerName, boolean triggerValue)
	{
		// Set its new value
		_triggers.put(triggerName, triggerValue);
		
		// Short-Circuit :
		// If the new value is true and all values were already true,
		// no need to check again.
		return triggerValue && _isTriggersValueAtTrue ? true : canExecuteTrigerredAction();
	}
	
	/**
	 * Set a trigger's value
	 * 
	 * @param triggerIndex
	 *            The index of the trigger
	 * @param triggerValue
	 *            The new value of the trigger
	 * @return true if all trigger's value are at true
	 */
	public boolean setTriggerValue(int triggerIndex, boolean triggerValue)
	{
		// Get List of trigger's key
		List<String> listTriggerKeys = new ArrayList<String>(_triggers.keySet());
		// Get trigger's key
		String triggerName = listTriggerKeys.get(triggerIndex);
		
		// Set its new value
		_triggers.put(triggerName, triggerValue);
		
		// Short-Circuit :
		// If the new value is true and all values were already true,
		// no need to check again.
		return triggerValue && _isTriggersValueAtTrue ? true : canExecuteTrigerredAction();
	}
	
	/**
	 * @return true if all trigger's value are at true.
	 */
	public boolean canExecuteTrigerredAction()
	{
		// Per default all triggers's values are true.
		boolean result = true;
		
		// Loop for all triggers
		Iterator<Map.Entry<String, Boolean>> it = _triggers.entrySet().iterator();
		// Stops at the first false value. A null value would throw on unboxing. With no triggers
		// the result is true.
		while (it.hasNext() && result)
		{
			result &= it.next().getValue();
		}
		
		// Store and Return if all trigger's value are in TRUE.
		_isTriggersValueAtTrue = result;
		return result;
	}
	
	/**
	 * Method designed to copy value of first map in the second one
	 * 
	 * @param firstMap
	 *            The first map to read
	 * @param secondMap
	 *            The last map to update
	 */
	private void copyFirstMapInSecondMap(Map<String, Boolean> firstMap, Map<String, Boolean> secondMap)
	{
		secondMap.clear();
		for (Map.Entry<String, Boolean> entry : firstMap.entrySet())
		{
			secondMap.put(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Method designed to reset the trigger's value to their default value
	 * 
	 * @return true if all trigger's value are at true
	 */
	public boolean initTriggers()
	{
		// The map is cleared and refilled in place, so references obtained from getTriggers stay
		// valid. The caching flag is then recomputed.
		copyFirstMapInSecondMap(_triggersDefault, _triggers);
		
		return canExecuteTrigerredAction();
	}
	
	/**
	 * Method used to set all trigger's value in the same state
	 * 
	 * @param valueTrigger
	 *            The state to set for all trigger's value
	 * @return the state set for all trigger's value
	 */
	public boolean setTriggersValue(boolean valueTrigger)
	{
		// Init a temp map to replace _triggers
		Map<String, Boolean> tempMap = new LinkedHashMap<String, Boolean>();
		// Builds a new map, so a map returned earlier by getTriggers no longer reflects the
		// triggers.
		for (Map.Entry<String, Boolean> entryTemp : _triggers.entrySet())
		{
			tempMap.put(entryTemp.getKey(), valueTrigger);
		}
		// Replace current triggers map by the initiated one.
		_triggers = tempMap;
		
		// Update the state of all trigger's value
		_isTriggersValueAtTrue = valueTrigger;
		
		return _isTriggersValueAtTrue;
	}
	
	/**
	 * Restores values from the "/"-separated text written by getTriggersDataForPersistance,
	 * matched by position in insertion order. Example: "true/false/" on triggers a, b, c gives
	 * a=true, b=false, and c is dropped from the map because only two values exist. Null or empty
	 * input resets to defaults. _isTriggersValueAtTrue is recomputed from the restored values.
	 */
	public void initTriggersFromPersistance(String persistanceTriggerData)
	{
		if (persistanceTriggerData != null && !persistanceTriggerData.equals(""))
		{
			String[] persistanceTrigger = persistanceTriggerData.split("/");
			
			Map<String, Boolean> tempMap = new LinkedHashMap<String, Boolean>();
			
			Iterator<Map.Entry<String, Boolean>> it = _triggers.entrySet().iterator();
			int i = 0;
			while (it.hasNext() && i < persistanceTrigger.length)
			{
				Map.Entry<String, Boolean> entryTemp = it.next();
				// Boolean.valueOf yields true only for "true", ignoring case; any other text
				// becomes false.
				tempMap.put(entryTemp.getKey(), Boolean.valueOf(persistanceTrigger[i]));
				++i;
			}
			
			_triggers = tempMap;
			
			canExecuteTrigerredAction();
		}
		else
		{
			initTriggers();
		}
	}
	
	/**
	 * Every value is followed by "/", so two triggers give "true/false/". split drops the trailing
	 * empty piece when the text is read back.
	 */
	public String getTriggersDataForPersistance()
	{
		StringBuilder persistanceData = new StringBuilder();
		
		for (Map.Entry<String, Boolean> entry : _triggers.entrySet())
		{
			persistanceData.append(entry.getValue());
			persistanceData.append("/");
		}
		
		return persistanceData.toString();
	}
}
