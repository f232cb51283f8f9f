package com.beldezo.antivirus.vpnprocessing;

//Packet is filled by the native side for each packet read from the tun; allowed is set by the service.
public class Packet {
    public String daddr;
    public boolean allowed;

    public Packet() {
    }
}
