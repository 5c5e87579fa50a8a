/*
 * One row of the packet report list. It inflates a row layout with eight text cells and fills them
 * from the packet in a MonitoredPacketRowModel. It then shows only the cells whose PacketHeader is
 * in the model's header list. The adapter creates rows through the AFIGenItem contract and calls
 * updateModel for each item, and headerViews lets visibility be switched by header.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.HashMap;

public class MonitoredPacketRowView extends LinearLayout implements AFIGenItem<MonitoredPacketRowModel>
{

	private TextView idText;
	private TextView dateText;
	private TextView urlText;
	private TextView dataText;
	private TextView sourceText;
	private TextView codeText;
	private TextView targetText;
	private TextView responseText;

	/**
	 * Maps each of the eight PacketHeader values to its cell. It is filled once in the constructor
	 * and only read afterwards by updateModel.
	 */
	HashMap<PacketReportViewModel.PacketHeader, View> headerViews = new HashMap<>();

	/**
	 * Create the monitored packet row view.
	 *
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public MonitoredPacketRowView(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot true, so the row layout's views become children of this
		// LinearLayout and the findViewById calls below find them here.
		inflater.inflate(com.ralvavan.dp.kioskwidgets.R.layout.afdpkw_monitoring_report_list_item, this, true);
		idText = (TextView) findViewById(com.ralvavan.dp.kioskwidgets.R.id.montoring_report_row_id);
		dateText = (TextView) findViewById(com.ralvavan.dp.kioskwidgets.R.id.montoring_report_row_date);
		urlText = (TextView) findViewById(com.ralvavan.dp.kioskwidgets.R.id.montoring_report_row_url);
		dataText = (TextView) findViewById(com.ralvavan.dp.kioskwidgets.R.id.montoring_report_row_data);
		sourceText = (TextView) findViewById(com.ralvavan.dp.kioskwidgets.R.id.montoring_report_row_source);
		codeText = (TextView) findViewById(com.ralvavan.dp.kioskwidgets.R.id.montoring_report_row_code);
		targetText = (TextView) findViewById(com.ralvavan.dp.kioskwidgets.R.id.montoring_report_row_target);
		responseText = (TextView) findViewById(com.ralvavan.dp.kioskwidgets.R.id.montoring_report_row_response);
		setBackgroundResource(com.ralvavan.dp.kioskwidgets.R.drawable.list_selector);

		headerViews.put(PacketHeader.ID, idText);
		headerViews.put(PacketHeader.DATE, dateText);
		headerViews.put(PacketHeader.URL, urlText);
		headerViews.put(PacketHeader.DATA, dataText);
		headerViews.put(PacketHeader.SOURCE, sourceText);
		headerViews.put(PacketHeader.CODE, codeText);
		headerViews.put(PacketHeader.TARGET, targetText);
		headerViews.put(PacketHeader.RESPONSE, responseText);

	}

	@Override
	public void updateModel(MonitoredPacketRowModel model)
	{
		MonitoredPacket packet = model.getMonitoredPacket();
		// Appending an empty string turns the request id into a String, so setText shows it as
		// text instead of treating a number as a resource id.
		idText.setText(packet.getRequestId() + "");
		dateText.setText(packet.getTimeAsString());
		urlText.setText(packet.getUrl());
		dataText.setText(packet.getData());
		sourceText.setText(packet.getSource());
		codeText.setText(packet.getCode());
		targetText.setText(packet.getTarget());
		responseText.setText(packet.getResponse());
		// Texts are set first, then visibility is decided per header. A header absent from
		// model.getHeaders() makes its cell GONE so it takes no width, and a present one is set
		// VISIBLE so a cell hidden by an earlier call shows again. With headers [ID, URL], six
		// cells are gone and only the id and url cells show.
		for (PacketHeader header : headerViews.keySet() )
		{
			if ( model.getHeaders().contains(header))
			{
				headerViews.get(header).setVisibility(View.VISIBLE);
			}
			else
			{
				headerViews.get(header).setVisibility(View.GONE);
			}
		}
	}

}
