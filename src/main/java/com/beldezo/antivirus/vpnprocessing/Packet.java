package com.beldezo.antivirus.vpnprocessing;

//Packet is filled by the native side for each packet read from the tun; allowed is set by the service.
public class Packet {
    public long time;
    public int version;
    public int protocol;
    public String flags;
    public String saddr;
    public int sport;
    public String daddr;
    public int dport;
    public String data;
    public int uid;
    public boolean allowed;

    public Packet() {
    }
}
