/*
 * Renders one key/value entry of a monitored item's info map as two text views, filled by
 * updateModel when the generic adapter binds a row.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.adapter.AFItem;

import java.util.Map;

/**
 * State up the view for a key/value pair row
 */
public class MonitoringDetailRowView extends AFItem<Map.Entry<String, String>>{

	TextView keyView;
	TextView valueView;
	
	public MonitoringDetailRowView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.afdpkw_simple_entry_adapter_key_value_layout, this, true);
		keyView = (TextView)findViewById(R.id.monitoring_report_adapter_key_value_key);
		valueView = (TextView)findViewById(R.id.monitoring_report_adapter_key_value_value);
	}

	@Override
	public void updateModel(Map.Entry<String, String> model) {
		keyView.setText(model.getKey());
		valueView.setText(model.getValue());
		// Only the "Debug" entry is cut to one line ending in an ellipsis; a null key would throw
		// here.
		if(model.getKey().equals("Debug")){
			valueView.setLines(1);
			valueView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
	
}
