/*
 * Reads a CO sensor over a serial port and publishes the latest valid reading to
 * JsoaGlobalVar.carbonMonoxide. The constructor powers the device through the JNI calls,
 * configures a SerialHelper subclass from preferences, starts a receive thread, then opens the
 * port and sends one fixed hex command. Incoming frames pass from onDataReceived into a 30-entry
 * queue that drops its oldest items. The receive thread then takes one frame at a time, validates
 * it and stores the value.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import android_serialport_api.JoyatelJniNative;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.gps.ComBean;
import com.dordetia.jsoa.gps.SerialHelper;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.security.InvalidParameterException;
import java.util.Queue;

public class COSerialPortReporter {
    private static SharedPreferences prefs;
    ComSerialHelper helper;
    ReceiveThread receiveThread;

    public COSerialPortReporter(Context context) {
        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        DordetiaLog.d("COSerialPortReporter", "start CO thread");

        // Both JNI results are only logged, and construction continues whatever they return.
        int openDeviceResult=JoyatelJniNative.OpenDevice();
        int gpsUartOnResult=JoyatelJniNative.GpsUartOn();
        DordetiaLog.d("COSerialPortReporter", "openDevice:"+openDeviceResult+",gpsUartOn:"+gpsUartOnResult);

        helper = new ComSerialHelper();
        String COM = prefs.getString("coComName", "");
        // The bitrate is stored as a string, so non-numeric text makes parseInt throw
        // NumberFormatException out of the constructor.
        int BITRATE = Integer.parseInt(prefs.getString("coComBitrate", "9600"));
        helper.setPort(COM);
        helper.setBaudRate(BITRATE);
        // receiveThread must be assigned before openPort, because onDataReceived enqueues through
        // this field.
        receiveThread = new ReceiveThread();
        receiveThread.start();

        // openPort catches its own failures, so the receive thread runs even when the port did
        // not open.
        openPort(helper);
    }

    //CO传感器解析
    private boolean parseFrame(ComBean recData) {
        // Accepts only 9-byte frames whose first byte is 0xFF (-1 as a signed byte). Bytes 4–5 are
        // the big-endian CO value, so 0x01,0x2C gives 300. Bytes 6–7 are the range, which is only
        // logged.
        try {
            byte[] packet=recData.bRec;
            int expectBagLength=9;
            if(packet.length!=expectBagLength ||packet[0]!= -1){
                return false;
            }
            int co=(packet[4]&0xFF)*256+(packet[5]&0xFF);
            DordetiaLog.d("COSerialPortReporter", "co:"+co);

            int range=(packet[6]&0xFF)*256+(packet[7]&0xFF);
            DordetiaLog.d("COSerialPortReporter", "range:"+range);

            // Byte 8 must equal the two's complement of the low 8 bits of the sum of bytes 1 to 7.
            // For example, a sum of 0x86 needs a checksum of 0x7A. The byte accumulator wraps,
            // which keeps exactly those low 8 bits.
            int recvChecksum=packet[8]&0xFF;
            byte checkSum=0;
            for(int i=1;i<packet.length-1;i++){
                checkSum+=packet[i]&0xFF;
            }
            checkSum=(byte)((~checkSum+1)&0xFF);
            DordetiaLog.d("COSerialPortReporter", "checksum:"+recvChecksum+",compute checksum:"+(checkSum&0xFF));
            if(recvChecksum!=(checkSum&0xFF)){
                return false;
            }
            // This is reached only when the checksum matches, so a corrupted frame leaves the
            // previous reading unchanged.
            JsoaGlobalVar.carbonMonoxide=co;
            return true;
        } catch (Exception e) {
            DordetiaLog.e("COSerialPortReporter", "gprmcParse:", e);
        }
        return false;
    }


    private void openPort(SerialHelper ss) {
        try {
            ss.open();
            // Sent right after open and inside the same try, so the command is skipped when open
            // throws.
            helper.sendHex("244346474d53472c302c342c310a");
        } catch (SecurityException e) {
            DordetiaLog.e("COSerialPortReporter", "打开串口失败:没有串口读/写权限!");
        } catch (InvalidParameterException r) {
            DordetiaLog.e("COSerialPortReporter", "打开串口失败:参数错误!");
        } catch (Exception e) {
            DordetiaLog.e("COSerialPortReporter", e.getMessage());
        }
    }

    private class ComSerialHelper extends SerialHelper {
        @Override
        protected void onDataReceived(final ComBean ComRecData) {
            receiveThread.enqueue(ComRecData);
        }
    }

    private class ReceiveThread extends Thread {
        /**
         * Only enqueue and pollFrame touch this queue, and both synchronize on this thread object.
         */
        private Queue<ComBean> queue = new BoundedQueue<>(30);

        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                ComBean comRecData;
                // The inner loop handles at most one frame, then sleeps 200 ms and breaks. Frames
                // are therefore consumed at about five per second, and faster input loses its
                // oldest frames to the 30-entry bound.
                while ((comRecData = pollFrame()) != null) {
                    if (comRecData != null) {
                        try {
                            parseFrame(comRecData);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        public synchronized void enqueue(ComBean ComRecData) {
            queue.add(ComRecData);
        }

        private synchronized ComBean pollFrame() {
            return queue.poll();
        }
    }
}
