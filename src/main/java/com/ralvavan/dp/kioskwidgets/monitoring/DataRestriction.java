package com.ralvavan.dp.kioskwidgets.monitoring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Flags a field of a monitored object with the key of its information and the lowest profile
 * allowed to see it.
 * @see com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataRestriction {

    /** Key of the information. */
    String key();

    /** Lowest profile allowed to see the information. */
    ProfiledMonitor.MonitoringProfile profile() default ProfiledMonitor.MonitoringProfile.TESTER;
}
