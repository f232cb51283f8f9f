package com.beldezo.antivirus.vpnprocessing;

//ResourceRecord is one DNS answer the native side resolved.
public class ResourceRecord {
    public long Time;
    public String QName;
    public String AName;
    public String Resource;
    public int TTL;

    public ResourceRecord() {
    }
}
