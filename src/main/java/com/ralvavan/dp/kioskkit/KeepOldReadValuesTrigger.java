/*
 * Supplies the SQL to create and drop a trigger on Issue that makes the read state sticky. After
 * an update where the old or new row is read, read is set to the OR of both. readDate is set to
 * the later of the two dates, or stays NULL when both are NULL. The create text is collapsed to
 * one line before it is returned.
 */
package com.ralvavan.dp.kioskkit;

class KeepOldReadValuesTrigger extends Trigger
{
    /**
     * Static, so every instance and the drop statement share the same trigger name.
     */
    private static String triggerName = "keepOldReadValues";

    @Override
    public String getTriggerCreate()
    {
        String trigger = "";
        
        trigger += "CREATE TRIGGER " + triggerName +" " ;
        trigger += "    AFTER UPDATE ";
        trigger += "    ON Issue ";
        trigger += "    FOR EACH ROW ";
        trigger += "    WHEN (NEW.read OR OLD.read)";
        trigger += "    BEGIN ";
        trigger += "        UPDATE Issue ";
        trigger += "        SET ";
        // Once read, a row stays read: OLD.read 1 with NEW.read 0 gives 1.
        trigger += "            read = (OLD.read OR NEW.read), ";
        trigger += "            readDate = (";
        trigger += "                CASE";
        trigger += "                    WHEN (OLD.readDate IS NULL AND NEW.readDate IS NULL) ";
        trigger += "                    THEN NULL ";
        // A NULL date counts as 0 only here, after the all-NULL case is handled: OLD 100 with NEW
        // NULL gives MAX(100, 0) = 100.
        trigger += "                    ELSE MAX(COALESCE(OLD.readDate, 0), COALESCE(NEW.readDate, 0)) ";
        trigger += "                END) ";
        trigger += "        WHERE id = OLD.id; ";
        trigger += "    END;";
        
        // Rules to keep the trigger on one line
        trigger = trigger.trim();
        // Collapses the indentation runs between fragments to single spaces.
        trigger = trigger.replaceAll(" +", " ");
        
        return trigger;
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + KeepOldReadValuesTrigger.triggerName + ";";
    }
}
