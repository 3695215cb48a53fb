package com.dordetia.jsoa.gps;

/**
 * Codes for msg.what on the GPS handler; GPSServiceCompany acts on 10 and 11.
 */
public class IMessengerServiceGPSMessages {

    public static final int MSG_CLIENT_SET_CONFIG = 10;

    public static final int MSG_SERVICE_UPDATE_GPSDATA = 11;

    public static final int MSG_CLIENT_UPDATE_GPSDATA = 12;
    
}
