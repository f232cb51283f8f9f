package com.beldezo.antivirus.vpnprocessing;

//Usage holds the bytes sent and received for one destination, as counted by the native side.
public class Usage {

    public Usage() {
    }
}
