/*
 * Holds the state behind the packet report: the captured packets, the ordered columns to show, an
 * annotation filter and the packet selected for detail. One row model is built per packet from the
 * current headers. The setters for the detail, the filter, the packet list and the headers notify
 * the single registered listener so the view can refresh, while the add methods change state
 * silently.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PacketReportViewModel {
		
	/**
	 * Created once by rebuildRowModels and afterwards only cleared and refilled, so the list
	 * returned by getPacketsRowModels stays the same object across rebuilds.
	 */
	private ArrayList<MonitoredPacketRowModel> packetRowModels;
	
	private MonitoredPacket detail = null;
	private ArrayList<MonitoredPacket> packets = new ArrayList<MonitoredPacket>();
	private LinkedList<PacketHeader> headers = new LinkedList<PacketHeader>();
	private AnnotationState annotationState;
	
	private PacketReportViewModelListener listener;
	
	public enum PacketHeader {
		ID, URL, DATA, SOURCE, CODE, TARGET, RESPONSE, DATE
	}
	
	public enum AnnotationState {
		ANNOTATED, UNANNOTATED, ANY
	}
	
	/**
	 * Defaults show the ID, URL and DATA columns with no annotation filtering; this first rebuild
	 * yields an empty row list because no packets are held yet.
	 */
	public PacketReportViewModel(){
		headers.add(PacketHeader.ID);
		headers.add(PacketHeader.URL);
		headers.add(PacketHeader.DATA);
		annotationState = AnnotationState.ANY;
		rebuildRowModels();
	}
	
	private void rebuildRowModels() {
		if (packetRowModels == null){
			packetRowModels = new ArrayList<MonitoredPacketRowModel>();
		} else {
			packetRowModels.clear();
		}
		for (MonitoredPacket packet : packets) {
			packetRowModels.add(new MonitoredPacketRowModel(packet, headers));
		}
	}
	
	
	public MonitoredPacket getDetail() {
		return detail;
	}

	public void setDetail(MonitoredPacket detail) {
		this.detail = detail;
		if (listener != null )listener.onPacketReportViewModelMonitoredDetailChanged(this);
	}
	
	public AnnotationState getAnnoted(){
		return annotationState;
	}
	
	public void setAnnoted(AnnotationState annotationState){
		this.annotationState = annotationState;
		if (listener != null) listener.onPacketReportViewModelFilterChanged(this);
	}

	public ArrayList<MonitoredPacket> getPackets() {
		return packets;
	}
	
	public synchronized void setPackets(ArrayList<MonitoredPacket> packets) {
		// The argument is copied first because it may be the very list returned by getPackets;
		// clearing that shared list before addAll would otherwise leave it empty.
		ArrayList<MonitoredPacket> copy = new ArrayList<MonitoredPacket>(packets);
		this.packets.clear();
		this.packets.addAll(copy);
		rebuildRowModels();
		if (listener != null) listener.onPacketReportViewModelListChanged(this);
	}
	
	/**
	 * Adds without rebuilding row models or notifying the listener, and locks this object as
	 * setPackets does.
	 */
	public void addPackets(MonitoredPacket packet) {
		synchronized (this) {
			packets.add(packet);
		}
	}
	
	public void setHeaders(LinkedList<PacketHeader> headers) {
		this.headers.clear();
		this.headers.addAll(headers);
		if (listener != null) listener.onPacketReportViewModelHeaderChanged(this);
	}
	
	public LinkedList<PacketHeader> getHeaders(){
		return headers;
	}
	
	/**
	 * Unlike setHeaders, this neither notifies the listener nor rebuilds the row models.
	 */
	public void addHeader(PacketHeader header) {
		headers.add(header);
	}

	public List<MonitoredPacketRowModel> getPacketsRowModels() {
		return packetRowModels;
	}
	
	public void setPacketReportViewModelListener(PacketReportViewModelListener listener){
		this.listener = listener;
	}

}
