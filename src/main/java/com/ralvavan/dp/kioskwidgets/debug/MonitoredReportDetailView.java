/*
 * Shows the details of one Monitored item. Its info map becomes list rows, each drawn by
 * MonitoringDetailRowView, and the annotate button's text shows whether the item is annotated. The
 * close, email and annotate buttons are only exposed here; whoever holds this view attaches their
 * click handling.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * State up the view for a monitored annotated report
 */
public class MonitoredReportDetailView extends LinearLayout{
	
	AFGenAdapter<Map.Entry<String, String>> adapter;
	ListView infoList = null;
	Button closeButton = null;
	Button emailButton = null;
	Button annotateButton = null;

	Monitored monitored = null;

	public MonitoredReportDetailView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.afdpkw_monitoring_report_monitored_detail, this, true);	
		infoList = (ListView)findViewById(R.id.monitoring_report_detail_infos);
		closeButton = (Button)findViewById(R.id.monitoring_report_detail_action_close);
		emailButton = (Button)findViewById(R.id.monitoring_report_detail_action_email);
		annotateButton = (Button)findViewById(R.id.monitoring_report_detail_action_annotate);	
          
	}
	
	/**
	 * A null argument is ignored, so the previously shown item and rows stay in place.
	 */
	public void update(Monitored monitored){
		if(monitored != null){	
			this.monitored = monitored;
			Map<String, String> data = this.supplyInfos(this.monitored);	
			// A new adapter is built on each update from a copy of the map's entries, so the row
			// order follows the map's iteration order.
			adapter = new AFGenAdapter<Map.Entry<String, String>>(getContext(), new ArrayList<Map.Entry<String,String>>(data.entrySet()), MonitoringDetailRowView.class);
			infoList.setAdapter(adapter);
			toggleAnnotationText(this.monitored.isAnnotated());
			
		}
	}
	
	/**
	 * update reads the rows through this overridable method rather than straight from the item, so
	 * a subclass can choose which key/value pairs are listed.
	 */
	public Map<String, String> supplyInfos(Monitored m){
		return m.getInfos();
	}
	
	public Button getCloseButton(){
		return this.closeButton;
	}
	
	public Button getEmailButton(){
		return emailButton;
	}
	
	public Button getAnnotateButton(){
		return annotateButton;
	}
	
	public void toggleAnnotationText(boolean annotated){
		if(annotated) annotateButton.setText(R.string.af_monitoring_report_detail_action_unannotate);
		else annotateButton.setText(R.string.af_monitoring_report_detail_action_annotate);
	}
}
