package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Layout element description for the action concentrator
 * It allow a programmer to trigger a group of action on an element described with a LayoutElementDescription.
 *
 * @param <T> the type we are using as a key.
 */
public class LEActionConcentratorDescription<T> extends LayoutElementDescription
{
    private static final long serialVersionUID = 1L;
    
    private static Random sRandomGenerator = new Random();
    
    private Map<T, List<AveActionDescription>> _aveActionsLists;

    public LEActionConcentratorDescription() {
        super();

        _aveActionsLists = new HashMap<T, List<AveActionDescription>>();
    }
    
    /**
     * Returns the action list associate to the passed key.
     * 
     * If the key is "randomAction", this method returns the action list of any group.
     * 
     * Passing a key that isn't related to any group returns null.
     * 
     * @param key : the group associated to the wanted list of action.
     * 
     * @return groupOfActionList
     */
    public List<AveActionDescription> getAveActionsList(final T key)
    {
        List<AveActionDescription> groupOfActionList;
        
        // The key is compared to a String even though T is generic, so only a String key can
        // select the random branch. A null key throws NullPointerException.
        if (!key.equals("randomAction")) //Normal case
        {
            groupOfActionList = _aveActionsLists.get(key);
        }
        else //Random
        {
            // With no groups the random branch returns null instead of throwing on nextInt(0).
            if (_aveActionsLists.size() > 0) //Any group here ?
            {
                int randomIndex = sRandomGenerator.nextInt(_aveActionsLists.size()); //Pick a random index.
                // The key set is copied on each call, so every group has an equal chance. For
                // example, with 3 groups the index is 0, 1 or 2.
                List<T> keyArray = new ArrayList<T>(_aveActionsLists.keySet()); //Use an array, to access an item with an integer.
                T randomKey = keyArray.get(randomIndex); //Pick a random key.
                groupOfActionList = _aveActionsLists.get(randomKey);
            }
            else //No groups.
            {
                groupOfActionList = null;
            }
        }
        
        return groupOfActionList;
    }
    
    /**
     * Adding under an existing key replaces that group's list. The list is stored as given, not
     * copied.
     */
    public void addAveActionsList(final T group, List<AveActionDescription> aveActionList) {
        _aveActionsLists.put(group, aveActionList);
    }
    
    public void removeActionList(final T key) {
        _aveActionsLists.remove(key);
    }
    
    /**
     * Returns the live map, so changes made by callers alter this description.
     */
    public Map<T, List<AveActionDescription>> getAveActionsLists() {
        return _aveActionsLists;
    }
    
    public void addAveActionsLists(final Map<T, List<AveActionDescription>> actionsMap) {
        _aveActionsLists.putAll(actionsMap);
    }
}
