/*
 * Supplies the SQL to create and drop a trigger on Product. When the old isSubscribed is non-null,
 * the stored value becomes the OR of the old value and the value just written. A product that was
 * subscribed therefore stays subscribed across later updates. The create text is collapsed to one
 * line.
 */
package com.ralvavan.dp.kioskkit;

class KeepProductSubscribedValueTrigger extends Trigger
{
    private String triggerName = "keepProductSubscribedValue";

    @Override
    public String getTriggerCreate()
    {
        String trigger = "";
        
        trigger += "CREATE TRIGGER " + triggerName +" " ;
        trigger += "    AFTER UPDATE ";
        trigger += "    ON Product ";
        trigger += "    FOR EACH ROW ";
        // Rows whose old isSubscribed is NULL are left as the update wrote them.
        trigger += "    WHEN (OLD.isSubscribed IS NOT NULL)";
        trigger += "    BEGIN ";
        trigger += "        UPDATE Product ";
        // The unqualified isSubscribed is the row's value after the triggering update. Old 1 with
        // new 0 gives 1, and old 1 with new NULL also gives 1 (1 OR NULL is 1). Old 0 with new
        // NULL gives NULL.
        trigger += "        SET isSubscribed = (OLD.isSubscribed OR isSubscribed)";
        trigger += "        WHERE id = OLD.id; ";
        trigger += "    END;";
        
        // Rules to keep the trigger on one line
        trigger = trigger.trim();
        trigger = trigger.replaceAll(" +", " ");
        
        return trigger;
    }
    
    @Override
    public String getTriggerDrop()
    {
        return "DROP TRIGGER IF EXISTS " + this.triggerName + ";";
    }

}
