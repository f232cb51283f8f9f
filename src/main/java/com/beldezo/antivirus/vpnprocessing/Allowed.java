package com.beldezo.antivirus.vpnprocessing;

//Allowed class only evaluated destination ip and port.
public class Allowed {
    public String raddr;
    public int rport;

    /**
     * Default leaves no destination: address null, port zero.
     */
    public Allowed() {
        raddr = null;
        rport = 0;
    }

    public Allowed(String raddr, int rport) {
        this.raddr = raddr;
        this.rport = rport;
    }
}
