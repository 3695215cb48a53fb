/*
 * Two static helpers: hex-encoding a byte array, and nonlinear scaling of a value against a limit.
 */
package com.dordetia.utils;

public class ByteUtils {
    /**
     * Each byte becomes two lowercase hex digits, so {0x0A, 0xFF} gives "0aff". Null or empty
     * input returns null, not an empty string.
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        String ret;

        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }

            ret = sb.toString();
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * A value of zero maps to -1. Otherwise the ratio r = value/scaleLimit gives r^10 below 1 and
     * 0.89976·r^7.7095 + 0.111 from 1 upward. For example, r = 0.5 gives about 0.00098.
     */
    public static double scaleValue(int scaleLimit,double value){
        double tmp;
        if(value==0.0){
            tmp=-1;
        }else{
            tmp = value * 1.0 / scaleLimit;
            tmp= tmp < 1 ? Math.pow(tmp, 10) : 0.89976 * Math.pow(tmp, 7.7095) + 0.111;
        }
        return tmp;
    }
}
