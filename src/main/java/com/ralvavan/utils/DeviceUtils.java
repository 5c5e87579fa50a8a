package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.crypto.MD5;

import java.util.List;
import java.util.UUID;

public class DeviceUtils
{

	private static final String PREF_NAME = "AFDeviceUtilsData";
	private static final String PREF_DEVICE_ID_KEY = "deviceID";

	public enum DeviceType
	{
		NONE(-1), PHONE(0), TABLET(1), TWENNER_TABLET(2);

		private int _type = -1;

		private DeviceType(int type)
		{
			this._type = type;
		}

		@Override
		public final String toString()
		{
			// TWENNER_TABLET has type 2 and therefore prints "None", as NONE does.
			switch (_type)
			{
			case 0:
				return "Phone";
			case 1:
				return "Tablet";
			default:
				return "None";
			}
		}
	}

	public static int getDensity(Context context)
	{
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Get the Display size in pixels
	 * 
	 * @param context
	 *            the Android Context
	 * @return the Display size in pixels
	 */
	public static Point getDisplaySize(Context context)
	{

		Point size = new Point();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Display.getSize is not used before HONEYCOMB_MR2, so the older width and height getters
		// are used there.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			size.x = display.getWidth();
			size.y = display.getHeight();
		} else
		{
			display.getSize(size);
		}

		return size;
	}

	/**
	 * Get the Display size in pixels
	 * 
	 * @param context
	 *            the Android Context
	 * @return the Display size in pixels
	 */
	@Deprecated
	public static Rect getScreenPixelSize(Context context)
	{
		return new Rect(0, 0, context.getResources().getDisplayMetrics().widthPixels, context.getResources()
				.getDisplayMetrics().heightPixels);
	}

	/**
	 * Get the Wifi MAC adress
	 * 
	 * @param context
	 *            the Android Context
	 * @return the wifi adress
	 */
	public static String getWifiMacAdress(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// May return null, which getHardwareDeviceID handles by falling through.
		return wifiInfo.getMacAddress();
	}

	/**
	 * Get the dervice identification number
	 * 
	 * @param context
	 *            the Android Context
	 * @return The dervice identification number, or null.
	 */
	public static String getTelephonyDeviceID(Context context)
	{
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	private static String universalDeviceID = null;

	/**
	 * Get a device identification built from the MD5 of the telephony device id, or of the wifi MAC address, and
	 * cached in the shared preferences
	 * 
	 * Note that the getHardwareDeviceID is different from the OpenUDID
	 * 
	 * @param context
	 *            the Android Context
	 * @return The device identification number, or null
	 */
	public static String getHardwareDeviceID(Context context)
	{
		// The ID is cached in a static field shared with getRandomUUID, so whichever runs first
		// fixes the value for the process.
		if (universalDeviceID == null)
		{
			// if _univesalDeviceID is not set, try to get it from preferences
			SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			universalDeviceID = sharedPref.getString(PREF_DEVICE_ID_KEY, null);
			if (universalDeviceID == null)
			{
				// if UDID does not exist, try to create it with DEVICE ID
				String tmpId = getTelephonyDeviceID(context);
				// The telephony ID takes priority over the wifi MAC; both are stored only as their
				// MD5 hash.
				if (tmpId != null && !tmpId.contentEquals(""))
				{
					universalDeviceID = new String(MD5.getHashString(tmpId));
				}

				// if UDID does not exist, try to create it with WIFI MAC
				if (universalDeviceID == null)
				{
					tmpId = getWifiMacAdress(context);
					if (tmpId != null && !tmpId.contentEquals(""))
					{
						universalDeviceID = new String(MD5.getHashString(tmpId));
					} else
					{
						universalDeviceID = null;
					}
				}

				// Only a non-null ID is persisted, so a device with neither source tries again on
				// the next call.
				if (universalDeviceID != null)
				{
					// store the new device id
					sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(PREF_DEVICE_ID_KEY, universalDeviceID);
					editor.commit();
				}
			}
		}
		return universalDeviceID;
	}

	/**
	 * Generate a random OpenUDID, store it into the shared preferences
	 * 
	 * @param context
	 *            the Android Context
	 * @return OpenUDID
	 */
	public static String getRandomUUID(Context context)
	{
		// If getHardwareDeviceID already set the shared field, that hashed ID is returned here
		// instead of a UUID.
		if (universalDeviceID == null)
		{
			// if _openUDID is not set, try to get it from preferences
			SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// The same preference key as the hardware ID is used, so a stored value of either kind
			// is reused.
			universalDeviceID = sharedPref.getString(PREF_DEVICE_ID_KEY, null);
			if (universalDeviceID == null)
			{
				// store the new UDID
				universalDeviceID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(PREF_DEVICE_ID_KEY, universalDeviceID);
				editor.commit();
			}
		}
		return universalDeviceID;
	}

	/**
	 * Get the OpenUDID, try getHardwareDeviceID first, then getRandomUUID if getHardwareDeviceID fail.
	 * 
	 * Note that the getHardwareDeviceID is different from the OpenUDID
	 * 
	 * @param context
	 *            the Android Context
	 * @return OpenUDID
	 */
	public static String getOpenUDID(Context context)
	{
		String openUDID = getHardwareDeviceID(context);
		// Null only when neither the telephony ID nor the MAC is available; the random UUID then
		// becomes the stored ID.
		if (openUDID == null)
		{
			openUDID = getRandomUUID(context);
		}
		return openUDID;
	}

	/**
	 * @param context
	 *            The context of the host app.
	 * @param apkRootPackageName
	 *            The prefix of the apk package (The package names of all apk's must use the same prefix).
	 * @param filename
	 *            Name of the shared preferences.
	 * @return If the specified shared preferences exists, return it, else returns null.
	 */
	public static SharedPreferences getReadableSharedPrefs(Context context, String apkRootPackageName, String filename)
	{
		SharedPreferences prefs = null;
		// Retrieve a list of all installed apk's.
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

		// Browse all installed applications to find the one needed.
		for (int i = 0; prefs == null && i < packages.size(); i++)
		{
			if (packages.get(i).packageName.startsWith(apkRootPackageName))
			{
				try
				{
					// Try to access the application preferences as readable.
					prefs = context.createPackageContext(packages.get(i).packageName, Context.CONTEXT_INCLUDE_CODE)
							.getSharedPreferences(filename, Context.MODE_WORLD_READABLE);
				} catch (PackageManager.NameNotFoundException e)
				{
				}
			}
		}
		return prefs;
	}

	/**
	 * To differentiate the Phone (size < 7") from the Tablet (size >= 7")
	 * 
	 * @param context
	 *            the Android context
	 * @return DeviceType Phone, Tablet or Twenner tablet
	 */
	@SuppressLint("NewApi")
	public static DeviceType getDeviceType(Context context)
	{
		DeviceType deviceType = DeviceType.PHONE;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			// Inside this block the version is already at least HONEYCOMB, so only the upper bound
			// matters: 3.x devices are always tablets.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
					&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				return DeviceType.TABLET;
			}

			// Double-check for larger devices visually rendered but not declared as large
			Configuration configuration = context.getResources().getConfiguration();

			int smallestScreenWidth = configuration.smallestScreenWidthDp;
			// A smallest width of 600dp or more is a tablet, 480 to 599dp a twenner tablet, below
			// that a phone.
			if (smallestScreenWidth >= 600)
			{
				deviceType = DeviceType.TABLET;
			} else if (smallestScreenWidth >= 480)
			{
				deviceType = DeviceType.TWENNER_TABLET;
			}
		}

		return deviceType;
	}

	/**
	 * To determine if the device is a phone (<7")
	 * 
	 * @return if the device is a phone (< 7")
	 */
	@SuppressLint("NewApi")
	public static boolean isPhone(Context context)
	{
		return getDeviceType(context) == DeviceType.PHONE;
	}

	/**
	 * To get the smallest screen with in dp
	 * 
	 * @param context
	 *            the Android Context
	 * @return the smallest screen width in dp
	 */
	public static int getSmallestScreenWithDP(Context context)
	{
		int smallestWidthDP = 0;
		// Before HONEYCOMB_MR2 the value is derived from the smaller pixel side of the display
		// converted to dips.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point displaySize = getDisplaySize(context);

			smallestWidthDP = Pixels.convertPixelsToDips(context, Math.min(displaySize.x, displaySize.y));
		} else
		{
			smallestWidthDP = context.getResources().getConfiguration().smallestScreenWidthDp;
		}

		return smallestWidthDP;
	}

	public static boolean isInPortrait(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
