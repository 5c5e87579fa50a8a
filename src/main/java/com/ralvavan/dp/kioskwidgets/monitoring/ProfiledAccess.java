package com.ralvavan.dp.kioskwidgets.monitoring;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Class defines a tool to access or not fields depending on a predefined profile.
 */
public class ProfiledAccess {

    private Map<String, ProfiledMonitor.MonitoringProfile> restrictions;
    private ProfiledMonitor.MonitoringProfile profile;
    private boolean initialized = false;

    /**
     * Constructor to create a ProfiledAccess object based by the given class and given profile.<br>
     * You need to take the class that wants to use profiled data.
     * @param clazz    Class of the class to use profiled data.
     * @param profile  Current used profile
     */
    public <T> ProfiledAccess(Class<T> clazz, ProfiledMonitor.MonitoringProfile profile) {
        this.profile = profile;
        initialized = false;
        restrictions = new HashMap<>();
        loadRestrictions(clazz);
    }

    private <T> void loadRestrictions(Class<T> clazz){
        // Only fields declared directly on clazz are scanned. Annotations on superclass fields are
        // not picked up, so the class passed in must be the one that declares the restricted
        // fields.
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            DataRestriction annotation = field.getAnnotation(DataRestriction.class);
            // If two fields share a key, the later one in reflection order overwrites the earlier
            // one. getDeclaredFields gives no guaranteed order, so duplicate keys are best
            // avoided.
            if(annotation != null)
                restrictions.put(annotation.key(), annotation.profile());
        }

        initialized = true;
    }

    /** Method to know if a key is accessible by the current profile.*/
    public boolean canAccess(String key){
        // Keys with no declared restriction are always accessible. The lookup reads the profile at
        // call time, so setProfile changes the answer for later calls without reloading the
        // restrictions.
        return !restrictions.containsKey(key) || ProfiledMonitor.granted(profile, restrictions.get(key));
    }

    /** Method to update profile of this access.*/
    public void setProfile(ProfiledMonitor.MonitoringProfile profile){
        this.profile = profile;
    }
}
