/*
 * Builds the packet monitoring report screen: it inflates a shared report layout into itself, then
 * places a filter view, a main view and a detail view into the layout's three containers. A
 * header-to-label map is filled from string resources so callers can show a readable title for
 * each PacketHeader. The three child views are exposed through getters, and showDetail shows or
 * hides the detail panel depending on whether a Monitored item is given.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.debug.MonitoredReportDetailView;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;

import java.util.LinkedHashMap;

public class PacketReportView extends LinearLayout {
	
	/**
	 * Insertion order sets iteration order, so walking this map yields ID, DATE, URL, DATA,
	 * SOURCE, CODE, TARGET, RESPONSE, which differs from the enum's declared order.
	 */
	public final LinkedHashMap<PacketReportViewModel.PacketHeader, String> _headerToLabel = new LinkedHashMap<PacketReportViewModel.PacketHeader, String>();
	
	LinearLayout detailContainer = null;
	LinearLayout filterContainer = null;
	LinearLayout mainContainer = null;
	
	PacketMainView mainView = null;
	PacketFilterView filterView = null;
	MonitoredReportDetailView detailView = null;
	
	public PacketReportView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this view; the
		// findViewById calls below depend on that and must come after this line.
		layoutInflater.inflate(R.layout.afdpkw_monitoring_report_layout, this, true);
		Resources res = this.getResources();
		
		_headerToLabel.put(PacketReportViewModel.PacketHeader.ID, res.getString(R.string.af_monitoring_report_packet_model_header_label_id));
		_headerToLabel.put(PacketReportViewModel.PacketHeader.DATE, res.getString(R.string.af_monitoring_report_packet_model_header_label_date));
		_headerToLabel.put(PacketReportViewModel.PacketHeader.URL, res.getString(R.string.af_monitoring_report_packet_model_header_label_url));
		_headerToLabel.put(PacketReportViewModel.PacketHeader.DATA, res.getString(R.string.af_monitoring_report_packet_model_header_label_data));
		_headerToLabel.put(PacketReportViewModel.PacketHeader.SOURCE, res.getString(R.string.af_monitoring_report_packet_model_header_label_source));
		_headerToLabel.put(PacketReportViewModel.PacketHeader.CODE, res.getString(R.string.af_monitoring_report_packet_model_header_label_code));
		_headerToLabel.put(PacketReportViewModel.PacketHeader.TARGET, res.getString(R.string.af_monitoring_report_packet_model_header_label_target));
		_headerToLabel.put(PacketReportViewModel.PacketHeader.RESPONSE, res.getString(R.string.af_monitoring_report_packet_model_header_label_response));
		
		filterContainer = (LinearLayout)findViewById(R.id.monitoring_report_filter_container);
		filterView = new PacketFilterView(getContext());
		filterContainer.addView(filterView);
		
		mainContainer = (LinearLayout)findViewById(R.id.monitoring_report_main_container);
		mainView = new PacketMainView(getContext());
		mainContainer.addView(mainView);
		
		detailView = new MonitoredReportDetailView(getContext());
		detailContainer = (LinearLayout)findViewById(R.id.monitoring_report_detail_container_bibu);
		detailContainer.addView(detailView);
		
	}
	
	public PacketMainView getMainView(){
		return mainView;
	}
	
	public PacketFilterView getFilterView(){
		return filterView;
	}
	
	public MonitoredReportDetailView getDetailView(){
		return detailView;
	}

	/**
	 * Returns the view's own map rather than a copy, so changes a caller makes to it show up here
	 * too.
	 */
	public LinkedHashMap<PacketReportViewModel.PacketHeader, String> getHeaderTolabel(){
		return _headerToLabel;
	}
	
	/**
	 * A null argument hides the detail panel; otherwise the detail view is filled before the panel
	 * is made visible. Only GONE and VISIBLE are switched between, so a panel set to INVISIBLE
	 * stays that way in both branches.
	 */
	public void showDetail(Monitored monitored){
		if (monitored == null){
			if (detailContainer.getVisibility() == View.VISIBLE){
				detailContainer.setVisibility(View.GONE);
			}			
		} else {
			detailView.update(monitored);
			if (detailContainer.getVisibility() == View.GONE){
				detailContainer.setVisibility(View.VISIBLE);
			}
		}
	}
}
