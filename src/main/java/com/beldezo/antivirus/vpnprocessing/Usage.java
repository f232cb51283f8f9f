package com.beldezo.antivirus.vpnprocessing;

//Usage holds the bytes sent and received for one destination, as counted by the native side.
public class Usage {
    public long Time;
    public int Version;
    public int Protocol;
    public String DAddr;
    public int DPort;
    public int Uid;
    public long Sent;
    public long Received;

    public Usage() {
    }
}
