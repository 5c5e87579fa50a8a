/*
 * Builds one shared set of device facts: screen size, display language, SDK level, device type
 * label, hardware id, device and manufacturer. These are computed once, when getInstance is first
 * called, using the Context passed then. Each toDictionary call refreshes only the "cn" connection
 * entry and returns the same map object, so every caller holds one shared map.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;

public class DeviceInfo
{
    private Context _context;
    private int _displayWidth;
    private int _displayHeight;
    private String _screenSize;

    /**
     * Singleton forcing
     */
    private DeviceInfo(Context context)
    {
        // Kept for the life of the instance and reused by computeAvailableConnection; later
        // getInstance calls ignore their own context.
        _context = context;

        // Pré calcul des valeurs statiques
        Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        _displayHeight = metrics.heightPixels;
        _displayWidth = metrics.widthPixels;
        // Width first: a 1080-wide, 1920-high display gives "1080x1920".
        _screenSize = _displayWidth + "x" + _displayHeight;

        // Initialisation du dictionary
        _deviceInfoDictionary = new HashMap<String, Object>();
        _deviceInfoDictionary.put("screenSize", _screenSize);
        _deviceInfoDictionary.put("lng", Locale.getDefault().getDisplayLanguage());
        _deviceInfoDictionary.put("os", Build.VERSION.SDK_INT);
        DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(_context);
        // DeviceType.toString has labels only for types 0 and 1, so TWENNER_TABLET is stored as
        // "None".
        _deviceInfoDictionary.put("deviceType", deviceType.toString());
        _deviceInfoDictionary.put("idclient", DeviceUtils.getHardwareDeviceID(_context));
        _deviceInfoDictionary.put("mdl", Build.DEVICE);
        _deviceInfoDictionary.put("manufact", Build.MANUFACTURER);
    }

    HashMap<String, Object> _deviceInfoDictionary;
    private static DeviceInfo _deviceInfo;

    public static DeviceInfo getInstance(Context context)
    {
        // Only the first call builds the instance.
        if (_deviceInfo == null)
            _deviceInfo = new DeviceInfo(context);
        return _deviceInfo;
    }

    private void computeAvailableConnection()
    {
        // Connection type (wifi; gsm; wimax; ethernet; offline)
        String connectionType = "";
        for (ConnectionType ct : NetworkUtils.getAvailableConnection(_context))
            switch (ct)
            {
            case WIFI:
                connectionType += "wifi;";
                break;
            case ETHERNET:
                connectionType += "ethernet;";
                break;
            case MOBILE:
                connectionType += "gsm;";
                break;
            case WIMAX:
                connectionType += "wimax;";
                break;
            default:
                break;
            }
        // Example: WIFI then MOBILE gives "wifi;gsm;", and the trailing ";" is cut to give
        // "wifi;gsm". If no listed type is found, the value is "offline".
        if (connectionType.equals(""))
            connectionType = "offline";
        else
            connectionType = connectionType.substring(0, connectionType.length() - 1);

        _deviceInfoDictionary.put("cn", connectionType);
    }

    public HashMap<String, Object> toDictionary()
    {
        // Runs on every call, so "cn" matches the connection at call time while other entries stay
        // as first built.
        computeAvailableConnection();
        return _deviceInfoDictionary;
    }
}
