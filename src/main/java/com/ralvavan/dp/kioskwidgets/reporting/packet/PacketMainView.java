/*
 * Main area of the packet report: a ListView whose header row labels can be shown or hidden per
 * PacketHeader. The header row is inflated from its own layout and wrapped in a ToggleView
 * subclass that knows each header's label id before it is added to the list. refreshHeader toggles
 * those labels and, once an adapter is set, makes the rows redraw so their cells match.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.debug.ToggleView;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;

import java.util.List;

public class PacketMainView extends LinearLayout {

    


    private LinearLayout listHeader;
    private MonitoredPacketListViewReportHeader listHeaderTogglableView;
    private ListView monitoredPacketsListView;
    private BaseAdapter adapter;



    /**
     * Binds each PacketHeader to the id of its label in the list header layout, so toggleView can
     * find the label for a header.
     */
    private static class MonitoredPacketListViewReportHeader extends ToggleView<PacketHeader> {
        public MonitoredPacketListViewReportHeader(View projectHeader) {
            super(projectHeader);
        }

        @Override
        public void bindHeaderToView() {
            _headerToViewId.put(PacketHeader.ID, R.id.montoring_report_header_id);
            _headerToViewId.put(PacketHeader.DATE, R.id.montoring_report_header_date);
            _headerToViewId.put(PacketHeader.URL, R.id.montoring_report_header_url);
            _headerToViewId.put(PacketHeader.CODE, R.id.montoring_report_header_code);
            _headerToViewId.put(PacketHeader.DATA, R.id.montoring_report_header_data);
            _headerToViewId.put(PacketHeader.SOURCE, R.id.montoring_report_header_source);
            _headerToViewId.put(PacketHeader.TARGET, R.id.montoring_report_header_target);
            _headerToViewId.put(PacketHeader.RESPONSE, R.id.montoring_report_header_response);
        }
    }

    public PacketMainView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.afdpkw_monitoring_report_packet_main, this, true);


        monitoredPacketsListView = (ListView) this.findViewById(R.id.monitoring_report_list);
        // Inflated without a parent because addHeaderView attaches it. It then takes list position
        // 0, which shifts every data row down by one.
        listHeader = (LinearLayout) inflater.inflate(R.layout.afdpkw_monitoring_report_list_header, null, false);
        listHeaderTogglableView = new MonitoredPacketListViewReportHeader(listHeader);
        monitoredPacketsListView.addHeaderView(listHeader);


    }


    public void refreshHeader(List<PacketHeader> headers){
        refreshHeader(headers, true);
    }

    /**
     * With autoUpdate false only the labels change, and rows keep their old cell visibility until
     * the adapter is notified. The null check covers calls made before setAdapter.
     */
    public void refreshHeader(List<PacketHeader> headers, boolean autoUpdate) {
        listHeaderTogglableView.toggleView(headers);
        if ( autoUpdate && adapter!=null)
            adapter.notifyDataSetChanged();
    }


    public ListView getMonitoredPacketsListView() {
        return monitoredPacketsListView;
    }

    public LinearLayout getListHeader() {
        return listHeader;
    }

    public void setListHeader(LinearLayout listHeader) {
        this.listHeader = listHeader;
    }

    public MonitoredPacketListViewReportHeader getListHeaderTogglableView() {
        return listHeaderTogglableView;
    }

    public void setListHeaderTogglableView(MonitoredPacketListViewReportHeader listHeaderTogglableView) {
        this.listHeaderTogglableView = listHeaderTogglableView;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * The adapter is kept so refreshHeader can notify it. The header view was already added in the
     * constructor, before any adapter, as older Android versions require.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        monitoredPacketsListView.setAdapter(adapter);
    }
}
