/*
 * Supplies the SQL to create and drop a trigger on Issue. After any update that changes kind from
 * a non-null value to NULL, the trigger writes the old kind back, so an update that clears kind
 * keeps the earlier value. The create text is built in fragments and collapsed to one line.
 */
package com.ralvavan.dp.kioskkit;

class KeepOldKindValueTrigger extends Trigger
{
    private String triggerName = "keepKindValue";

    @Override
    public String getTriggerCreate()
    {
        String trigger = "";
        
        trigger += "CREATE TRIGGER " + triggerName +" " ;
        trigger += "    AFTER UPDATE ";
        trigger += "    ON Issue ";
        trigger += "    FOR EACH ROW ";
        // The nested UPDATE writes a non-null kind, so this condition is false for it.
        trigger += "    WHEN (OLD.kind IS NOT NULL AND NEW.kind IS NULL)";
        trigger += "    BEGIN ";
        trigger += "        UPDATE Issue ";
        trigger += "        SET kind = OLD.kind ";
        trigger += "        WHERE id = OLD.id; ";
        trigger += "    END;";
        
        // Rules to keep the trigger on one line
        trigger = trigger.trim();
        // Every fragment starts with indentation, so runs of spaces are squeezed to one, e.g.
        // "Issue     FOR" becomes "Issue FOR".
        trigger = trigger.replaceAll(" +", " ");
        
        return trigger;
    }
    
    @Override
    public String getTriggerDrop() {
        // IF EXISTS lets the drop run whether or not the trigger was ever created.
        return "DROP TRIGGER IF EXISTS " + this.triggerName + ";";
    }

}
