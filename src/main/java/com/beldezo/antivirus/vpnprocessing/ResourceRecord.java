package com.beldezo.antivirus.vpnprocessing;

//ResourceRecord is one DNS answer the native side resolved.
public class ResourceRecord {

    public ResourceRecord() {
    }
}
