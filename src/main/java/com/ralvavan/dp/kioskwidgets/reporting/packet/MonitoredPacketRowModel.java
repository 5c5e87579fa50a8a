/*
 * Pairs one monitored packet with the list of headers whose columns should be visible, so a row
 * view can fill its cells and hide those whose header is absent.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;

import java.util.List;

public class MonitoredPacketRowModel
{

    MonitoredPacket monitoredPacket;
    List<PacketHeader> headers;
    
    public MonitoredPacketRowModel(MonitoredPacket monitoredPacket, List<PacketHeader> headers)
    {
        this.monitoredPacket = monitoredPacket;
        this.headers = headers;
    }

    
    public MonitoredPacket getMonitoredPacket()
    {
        return monitoredPacket;
    }

    public List<PacketHeader> getHeaders()
    {
        return headers;
    }
}
