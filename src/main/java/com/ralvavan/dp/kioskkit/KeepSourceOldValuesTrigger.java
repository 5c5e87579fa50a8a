/*
 * Supplies the SQL to create and drop a trigger on Source. It restores the hash, hash_ubih, url,
 * file_size and zave_parts values when an update keeps zave_version unchanged but leaves url NULL
 * or empty. A same-version update without a URL therefore cannot wipe the stored source data. The
 * create text is collapsed to one line.
 */
package com.ralvavan.dp.kioskkit;

class KeepSourceOldValuesTrigger extends Trigger
{
    private String triggerName = "keepSourceHashValuesTrigger";

    @Override
    public String getTriggerCreate()
    {
        String trigger = "";
        
        trigger += "CREATE TRIGGER " + triggerName +" " ;
        trigger += "    AFTER UPDATE ";
        trigger += "    ON Source ";
        trigger += "    FOR EACH ROW ";
        // If either zave_version is NULL, the equality yields NULL rather than true, so the
        // trigger does not fire. Example: same version with url '' restores all five columns, url
        // included.
        trigger += "    WHEN ((OLD.zave_version = NEW.zave_version) AND (NEW.url IS NULL OR NEW.url = ''))";
        trigger += "    BEGIN ";
        trigger += "        UPDATE Source ";
        trigger += "        SET hash = OLD.hash,";
        trigger += "            hash_ubih = OLD.hash_ubih,";
        trigger += "            url = OLD.url,";
        trigger += "            file_size = OLD.file_size,";
        trigger += "            zave_parts = OLD.zave_parts";
        trigger += "        WHERE id = OLD.id; ";
        trigger += "    END;";
        
        // Rules to keep the trigger on one line
        trigger = trigger.trim();
        // The '' literal holds no spaces, so collapsing space runs leaves it intact.
        trigger = trigger.replaceAll(" +", " ");
        
        return trigger;
    }
    
    @Override
    public String getTriggerDrop() {
        // IF EXISTS makes the drop a no-op when the trigger is absent.
        return "DROP TRIGGER IF EXISTS " + this.triggerName + ";";
    }

}
