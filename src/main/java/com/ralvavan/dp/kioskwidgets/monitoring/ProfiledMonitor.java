package com.ralvavan.dp.kioskwidgets.monitoring;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Abstract class defining an object capable of monitoring that will use a profile to personalize monitored data.
 */
public abstract class ProfiledMonitor<T extends Monitored> implements Monitor<T> {

    private static ProfileManager profileManager;
	private final static MonitoringProfile defaultProfile = MonitoringProfile.FINAL_CLIENT;

    // Initialize manager
    static {
        // The manager is created with an expiry of "now", so getAppWiseProfile drops back to
        // FINAL_CLIENT right after construction until setProfile gives it a later date.
        profileManager = new ProfileManager(defaultProfile);
    }

	public enum MonitoringProfile {
		FINAL_CLIENT, TESTER, RALVAVAN
	}

	@Override
	public final T monitor(Map<String, String> extraData) {
		return monitor(extraData, getMonitoringProfile());
	}

    @Override
    public final void clear(T monitored) {
        clear(monitored, getMonitoringProfile());
    }

    public abstract MonitoringProfile getMonitoringProfile();

    /**
     * Returns if profile owns an access to profile compareProfile
     * @param profile             Profile to test with
     * @param compareProfile    Profile to compare
     * @return If profile owns an access to compareProfile
     */
    public static boolean granted(ProfiledMonitor.MonitoringProfile profile, ProfiledMonitor.MonitoringProfile compareProfile){
        // Access is decided by enum declaration order: FINAL_CLIENT < TESTER < RALVAVAN. A
        // profile sees everything at its own level or below, so reordering the enum constants
        // changes who can see what. A null profile throws here.
        return profile.compareTo(compareProfile) >= 0;
    }

    @Override
    public final Map<String, String> getInfos(T monitored) {
        // Clean unused data
        clear(monitored);
        // Return informations
        return monitored.getInfos();
    }

    /**
	 * Main monitoring method. Will use the given map or a additionnal data to get a monitored object.<br>
     * Given profile will provide information about the personalization given on retrieved informations.
	 * @param extraData                Extra data need to monitor the request.
     * @param monitoringProfile     Profile to know how to monitor with which personalization.
	 * @return                         A Monitored object (either a populated or empty one).
	 */
	public abstract T monitor(Map<String, String> extraData, MonitoringProfile monitoringProfile);

	/**
	 * Used to clear not needed information from {@link Monitored} object to be ready to be send to log
     * @param monitored         Monitored object to clean
     * @param monitoringProfile Profile to monitor data. Allow user to know what informations won't be cleared.
	 */
	public abstract void clear(T monitored, MonitoringProfile monitoringProfile);

    public static void setProfile(String profileExpirationDate){
        // This overload applies defaultProfile (FINAL_CLIENT). ProfileManager's own one-argument
        // setProfile applies RALVAVAN instead.
        setProfile(profileExpirationDate, defaultProfile);
    }

    public static void setProfile(String profileExpirationDate, MonitoringProfile monitoringProfile){
        profileManager.setProfile(profileExpirationDate, monitoringProfile);
    }

    public static MonitoringProfile getAppWiseProfile(){
        return profileManager.getCurrentProfile();
    }

    private static class ProfileManager{

        private MonitoringProfile profile;
        private Date expiryDate;

        public ProfileManager(MonitoringProfile profile) {
            this(profile, new Date());
        }

        public ProfileManager(MonitoringProfile profile, Date expiryDate) {
            this.profile = profile;
            this.expiryDate = expiryDate;
        }

        public void setProfile(String profileExpirationDate){
            setProfile(profileExpirationDate, MonitoringProfile.RALVAVAN);
        }

        public void setProfile(String profileExpirationDate, MonitoringProfile monitoringProfile){
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                // SimpleDateFormat is lenient by default, so out-of-range input such as
                // "32/01/2020" rolls over to 01/02/2020 instead of failing. A null argument throws
                // NullPointerException, which the ParseException catch does not handle.
                Date date = dateFormat.parse(profileExpirationDate);

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // One day is added so the profile stays valid through the whole expiration day.
                // For example, "31/12/2020" parses to midnight starting that day, becomes midnight
                // starting 01/01/2021, and expires just after that.
                cal.add(Calendar.DATE, 1);
                expiryDate = cal.getTime();

                // The profile is assigned only after the date has parsed successfully, so a bad
                // date leaves both the profile and the expiry date untouched.
                profile = monitoringProfile;
            } catch (ParseException e) {
                /* If date cannot be parsed, neither profile nor expiry date is changed */ }
        }

        public MonitoringProfile getCurrentProfile(){
            // The expiry is checked lazily on each read, and a downgrade to FINAL_CLIENT sticks. A
            // later setProfile call is needed to raise the profile again. This method has no
            // synchronization.
            if(new Date().after(expiryDate)){
                profile = MonitoringProfile.FINAL_CLIENT;
            }

            return profile;
        }
    }
}
