/*
 * Inflates the debug layout into this LinearLayout and keeps references to the monitoring checkbox
 * and the four action buttons. A controller attaches its listeners to them through the getters.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.R;

/**
 * State up the view of our dialog object
 */
public class DebugView extends LinearLayout{
	
	//UI Components
	private CheckBox monitoringCheckBox = null;
	private Button wipeDataBaseButton = null;
	private Button showReportButton = null;
	private Button sendDeviceIdButton = null;
	private Button crashApplicationButton = null;
	private FrameLayout monitoringLayout = null;
	
	public DebugView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the inflated views become children of this view, so the
		// findViewById calls below search them; a call returns null if the layout lacks that id.
		inflater.inflate(R.layout.afdpkw_debug_layout, this, true);	
        monitoringCheckBox = (CheckBox)findViewById(R.id.debug_popup_toggle_monitoring);
        wipeDataBaseButton = (Button)findViewById(R.id.debug_popup_wide_database);
        showReportButton = (Button)findViewById(R.id.debug_popup_show_report);
        sendDeviceIdButton = (Button)findViewById(R.id.debug_popup_send_device_id);
        crashApplicationButton = (Button)findViewById(R.id.debug_generate_crash);
        monitoringLayout = (FrameLayout) findViewById(R.id.debug_monitoring_layout);
        // Hidden right after inflation; nothing in this class shows it again, and no getter
        // exposes it.
        monitoringLayout.setVisibility(View.GONE);
        
	}
	
	public Button getWipeDataBaseButton(){
		return wipeDataBaseButton;
	}
	
	public Button getShowRepportButton(){
		return showReportButton;
	}
	
	public Button getSendDeviceIdButton(){
		return sendDeviceIdButton;
	}

	public CheckBox getMonitoringCheckBox(){
		return this.monitoringCheckBox;
	}
	
	public Button getCrashApplicationButton(){
		return this.crashApplicationButton;
	}
}
