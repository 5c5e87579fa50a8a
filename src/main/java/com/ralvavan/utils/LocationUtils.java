package com.ralvavan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Helpers for checking location permissions and providers and for requesting a single location
 * fix.
 */
public class LocationUtils
{
    /**
     * In milliseconds, how long a single location request waits for a fix before it fails.
     */
    private static final long LOCATION_TIME_OUT = 30000;
    
    public static interface GetCurrentLocationListener
    {
        /**
         * Notify a location has been found.
         */
        public void onGetCurrentLocation(Location location);
        
        /**
         * Notify no location has been found.
         */
        public void onGetCurrentLocationFailed();
    }
    
    /**
     * Gets the Intent Action for Android Settings Location Settings Activity.
     *
     * @return the intent to be used in order to launch the Android location settings.
     */
    public static Intent getAndroidLocationSettingsIntent()
    {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }
    
    public static boolean isGpsLocationAccessible(Context context)
    {
        // Without the fine location permission GPS is reported as inaccessible, whether or not it
        // is enabled.
        boolean accessLocation = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        
        if (accessLocation)
        {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            return isGPSEnabled;
        }
        else
        {
            return false;
        }
    }
    
    public static boolean isNetworkLocationAccessible(Context context)
    {
        // The network provider needs only the coarse location permission.
        boolean accessCoarseLocation = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        
        if (accessCoarseLocation)
        {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return isNetworkEnabled;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Call GetCurrentLocationListener callback onGetCurrentLocation(Location location) with updated location or
     * onGetCurrentLocationFailed() if no location is found. Use the best provider for the given criteria.
     * 
     * @param context the context
     * @param criteria the criteria used to request location
     * @param listener the listener used to get location data
     */
    public static void getCurrentLocation(final Context context, Criteria criteria, final GetCurrentLocationListener listener)
    {
        // Either provider being usable is enough to go on; getBestProvider then picks among
        // enabled providers only.
        if (isGpsLocationAccessible(context) || isNetworkLocationAccessible(context))
        {
            // Try to get the best provider for the given criteria
            final LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            String bestProvider = lm.getBestProvider(criteria, true);
            
            // No enabled provider matching the criteria is reported as a failure, not ignored.
            if (! TextUtils.isEmpty(bestProvider))
            {
                requestCurrentLocation(context, bestProvider, listener);
            }
            else if (listener != null)
            {
                listener.onGetCurrentLocationFailed();
            }
        }
        else if (listener != null)
        {
            listener.onGetCurrentLocationFailed();
        }
    }
    
    public static void getCurrentLocationWithNetwork(final Context context, final GetCurrentLocationListener listener)
    {
        boolean isNetworkEnabled = isNetworkLocationAccessible(context);
        
        if (isNetworkEnabled)
        {
            requestCurrentLocation(context, LocationManager.NETWORK_PROVIDER, listener);
        }
        else if (listener != null)
        {
            listener.onGetCurrentLocationFailed();
        }
    }
    
    public static void getCurrentLocationWithGPS(final Context context, final GetCurrentLocationListener listener)
    {
        boolean isGPSEnabled = isGpsLocationAccessible(context);
        
        if (isGPSEnabled)
        {
            requestCurrentLocation(context, LocationManager.GPS_PROVIDER, listener);
        }
        else if (listener != null)
        {
            listener.onGetCurrentLocationFailed();
        }
    }
    
    /**
     * Registers a listener that delivers at most one outcome and then unregisters itself, so the
     * callback fires once per request; without a fix within LOCATION_TIME_OUT the request fails.
     */
    private static void requestCurrentLocation(final Context context, final String provider, final GetCurrentLocationListener listener)
    {
        final LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        final Handler timeOutHandler = new Handler();
        final LocationListener locationListener = new LocationListener()
        {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
                // Only unavailable statuses end the request; AVAILABLE keeps waiting for a fix.
                if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE)
                {
                    if (listener != null)
                    {
                        listener.onGetCurrentLocationFailed();
                    }
                    // Removing the listener stops later fixes from calling the listener again
                    // after a failure.
                    timeOutHandler.removeCallbacksAndMessages(null);
                    lm.removeUpdates(this);
                }
            }
            
            @Override
            public void onProviderEnabled(String provider)
            {
                
            }
            
            @Override
            public void onProviderDisabled(String provider)
            {
                if (listener != null)
                {
                    listener.onGetCurrentLocationFailed();
                }
                timeOutHandler.removeCallbacksAndMessages(null);
                lm.removeUpdates(this);
            }
            
            @Override
            public void onLocationChanged(Location location)
            {
                if (listener != null)
                {
                    listener.onGetCurrentLocation(location);
                }
                // Unregistering after the first fix makes this a one-shot request rather than
                // continuous tracking.
                timeOutHandler.removeCallbacksAndMessages(null);
                lm.removeUpdates(this);
            }
        };
        // Asks for updates no faster than every 20 ms and only after 500 m of movement; the first
        // fix still arrives once.
        lm.requestLocationUpdates(provider, 20, 500, locationListener);
        // Newer platforms never report an unavailable status, so a provider that gets no fix
        // ends the request here.
        timeOutHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                lm.removeUpdates(locationListener);
                if (listener != null)
                {
                    listener.onGetCurrentLocationFailed();
                }
            }
        }, LOCATION_TIME_OUT);
    }
}
