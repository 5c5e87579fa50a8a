package com.ralvavan.dp.kioskwidgets.debug;

/**
 * Informed when a value of the debug view model changes.
 */
public interface DebugViewModelListener {
	/**
	 * Called when the monitoring state changes.
	 */
	void onMonitoringChanged(DebugViewModel model);

	/**
	 * Called when the database availability changes.
	 */
	void onHasDatabaseChanged(DebugViewModel model);

	/**
	 * Called when the report can be viewed or no longer can.
	 */
	void onCanViewReportChanged(DebugViewModel model);

	/**
	 * Called when sending the device id becomes possible or not.
	 */
	void onCanSendDeviceId(DebugViewModel model);
}
