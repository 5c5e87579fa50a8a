package com.ralvavan.utils.net;

import android.net.ConnectivityManager;

/**
 * Enum Representing different possibles types of network connections
 * 
 * Act as a wrapper to ConnectivityManager.TYPE_* ints
 *
 *
 */
public enum ConnectionType
{
	/**
	 * NONE's -1 is not a ConnectivityManager type. It only serves as the result for unknown
	 * values.
	 */
	NONE(-1),
	WIFI(ConnectivityManager.TYPE_WIFI),
	WIMAX(ConnectivityManager.TYPE_WIMAX),
	ETHERNET(ConnectivityManager.TYPE_ETHERNET),
	MOBILE(ConnectivityManager.TYPE_MOBILE),
	;
	
	private ConnectionType(int type) {
		_connectType = type;
	}
	
	/**
	 * Return the ConnectionType as int per ConnectivityManager.TYPE_* constants
	 * @return int
	 */
	public final int getConnectionType() {
		return _connectType;
	}
	
	/**
	 * Return a ConnectionType from the given connection type
	 * 
	 * @param connect_type A type in the form of a ConnectivityManager.TYPE_* int
	 * @return ConnectionType
	 */
	public static ConnectionType fromInt(int connect_type) {
		// Any int that matches no constant, including -1, maps to NONE. The first match in
		// declaration order wins.
		ConnectionType type = ConnectionType.NONE;
		
		for (ConnectionType ct : ConnectionType.values()) {
			if (ct._connectType == connect_type) {
				type = ct;
				break;
			}
		}
		
		return type;
	}
	
	private int _connectType;
}
