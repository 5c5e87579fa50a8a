package com.ralvavan.dp.kioskwidgets.reporting.packet;

/**
 * Informed when a value of the packet report view model changes.
 */
public interface PacketReportViewModelListener {
	/**
	 * Called when the list of the model changes.
	 */
	void onPacketReportViewModelListChanged(PacketReportViewModel model);

	/**
	 * Called when the header of the model changes.
	 */
	void onPacketReportViewModelHeaderChanged(PacketReportViewModel model);

	/**
	 * Called when the filter of the model changes.
	 */
	void onPacketReportViewModelFilterChanged(PacketReportViewModel model);

	/**
	 * Called when the detail of the monitored object changes.
	 */
	void onPacketReportViewModelMonitoredDetailChanged(PacketReportViewModel model);
}
