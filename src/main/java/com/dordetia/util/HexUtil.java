/*
 * Byte helpers: shortToBytes splits a short little-endian, e.g. 0x1234 gives {0x34, 0x12}, and
 * hexToBytes parses a hex string into bytes, two characters per byte, with colons allowed.
 */
package com.dordetia.util;

public class HexUtil {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * 短整型转byte[2]
     */
    public static byte[] shortToBytes(short s) {
        return new byte[]{
                (byte) (s & 0xff), (byte) ((s & 0xff00) >> 8)
        };
    }

    //字符串转byte[]
    public static byte[] hexToBytes(String sentence) {
        sentence = sentence.trim().replace(":", "").toUpperCase();
        // An odd trailing character is dropped, and "FF" becomes byte -1.
        byte[] resultData = new byte[sentence.length()/2];
        for (int i = 0; i < sentence.length()/2; i++) {
            String start = sentence.substring(i * 2, i * 2 + 1) + sentence.substring(i * 2 + 1, i * 2 + 2);//将2个字符按前后顺序合成1个字节，比如A8
            int t = Integer.decode("0x" + start);//将十六进制的字符串转换为整型
            byte bt = (byte) t;
            resultData[i] = bt;
        }
        return resultData;
    }
}
