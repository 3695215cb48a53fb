package com.dordetia.jsoa.bluetooth;

import java.util.List;

/**
 * iBeacon report sent as JSON: {"type":"ibeacon","user":..,"time":..,"data":[{major,minor,battery,rssi}]}.
 */
public class IBeaconData {
    private String type;
    private String user;
    private long time;
    private List<DataBean> data;

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int major;
        private int minor;
        private int battery;
        private int rssi;

        public DataBean(int major, int minor, int battery, int rssi) {
            this.major = major;
            this.minor = minor;
            this.battery = battery;
            this.rssi = rssi;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getRssi() {
            return rssi;
        }
    }
}
