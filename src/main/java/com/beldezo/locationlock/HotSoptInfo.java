/*
 * Holds a Wi-Fi network id and SSID as strings, both empty until they are set.
 */
package com.beldezo.locationlock;

public class HotSoptInfo {

    private String networkID = "";

    private String networkSSID = "";

    public String getNetworkID() {
        return networkID;
    }

    public void setNetworkID(String networkID) {
        this.networkID = networkID;
    }

    public String getNetworkSSID() {
        return networkSSID;
    }

    public void setNetworkSSID(String networkSSID) {
        this.networkSSID = networkSSID;
    }

}
