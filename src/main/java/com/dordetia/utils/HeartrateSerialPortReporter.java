/*
 * Reads a multi-sensor board over a serial port and publishes each valid frame as a JSON string in
 * JsoaGlobalVar.heartrateJson. Setup follows the same steps as COSerialPortReporter: JNI power-up,
 * port and bitrate from the heartrateCom preferences, and a receive thread started before the port
 * opens. It then sends four fixed hex commands in order. Frames pass from onDataReceived into a
 * 30-entry queue that drops its oldest items, and the receive thread parses one frame per 200 ms.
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

public class HeartrateSerialPortReporter {
    private static SharedPreferences prefs;
    ComSerialHelper helper;
    ReceiveThread receiveThread;

    public HeartrateSerialPortReporter(Context context) {
        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        DordetiaLog.d("HeartrateSerialPortReporter", "start Heartrate thread");

        int openDeviceResult=JoyatelJniNative.OpenDevice();
        int gpsUartOnResult=JoyatelJniNative.GpsUartOn();
        DordetiaLog.d("HeartrateSerialPortReporter", "openDevice:"+openDeviceResult+",gpsUartOn:"+gpsUartOnResult);

        helper = new ComSerialHelper();
        String COM = prefs.getString("heartrateComName", "");
        // Non-numeric bitrate text makes parseInt throw NumberFormatException out of the
        // constructor.
        int BITRATE = Integer.parseInt(prefs.getString("heartrateComBitrate", "9600"));
        helper.setPort(COM);
        helper.setBaudRate(BITRATE);
        // Assigned before openPort because onDataReceived enqueues through this field.
        receiveThread = new ReceiveThread();
        receiveThread.start();

        openPort(helper);
    }

    /**
     * Accepts only 84-byte frames starting with 0xFF. Bytes 1–2 are gas, 3–4 CO and 5–6 the
     * temperature magnitude, all big-endian unsigned. Byte 7 is a sign flag and byte 8 the XOR
     * check. Bytes 9–72 are acdata, and 73, 74 and 75 are heartrate, spo2 and bk. The receive
     * thread ignores the boolean result, because a valid frame's effect is the write to
     * heartrateJson.
     */
    private boolean parseFrame(ComBean recData) {
        try {
            byte[] packet=recData.bRec;
            int expectBagLength=84;
            if(packet.length!=expectBagLength ||packet[0]!= -1){
                return false;
            }

            int gasConcentration=(packet[1]&0xFF)*256+(packet[2]&0xFF);
            int coConcentration=(packet[3]&0xFF)*256+(packet[4]&0xFF);
            int temperatureValue=(packet[5]&0xFF)*256+(packet[6]&0xFF);

            // A nonzero flag makes the temperature negative, so bytes 5–6 = 0x01,0x05 with flag 1
            // give "-261" in the JSON.
            int temperaturePositive=packet[7]&0xFF;
            DordetiaLog.d("HeartrateSerialPortReporter", "gprmcParse, isNegative:"+temperaturePositive);

            int xorSum=0;
            // The XOR includes the 0xFF header byte. It must match byte 8.
            for(int i=0;i<8;i++){
                xorSum=xorSum^(packet[i]&0xFF);
            }
            DordetiaLog.d("HeartrateSerialPortReporter", "gprmcParse, xorSum:"+xorSum);

            int xorResult=packet[8]&0xFF;
            DordetiaLog.d("HeartrateSerialPortReporter", "gprmcParse, verify:"+xorResult);
            if(xorSum!=xorResult){
                return false;
            }

            byte[] acdata = new byte[64];
            /**
             * 使用System.arraycopy()方法
             * @param  src    源数组
             * @param  srcPos 源数组中的起始位置
             * @param  dest   目标数组
             * @param  destPos 目标数组中的起始位置
             * @param  length  要复制的数组元素的数量
             *          */
            System.arraycopy(packet, 9, acdata, 0, acdata.length);
            // Copies bytes 9 through 72 inclusive and writes them as comma-separated unsigned
            // values.
            String acdataString=bytesToString(acdata,acdata.length);

            int heartrate=packet[73]&0xFF;
            int spo2=packet[74]&0xFF;
            int bk=packet[75]&0xFF;

            // Numeric fields are written as quoted strings, while acdata is a bare JSON array. The
            // previous string is replaced only after the XOR check passes.
            JsoaGlobalVar.heartrateJson="{\"gas\":\""+gasConcentration
                    +"\",\"co\":\""+coConcentration
                    +"\",\"temp\":\""+(temperaturePositive!=0?-temperatureValue:temperatureValue)
                    +"\",\"acdata\":"+"["+acdataString+"]"
                    +",\"heartrate\":\""+heartrate+"\",\"spo2\":\""+spo2+"\",\"bk\":\""+bk+"\"}";
            DordetiaLog.d("HeartrateSerialPortReporter", "gprmcParse, heartrateJson:"+JsoaGlobalVar.heartrateJson);
        }catch (Exception e){
            DordetiaLog.e("HeartrateSerialPortReporter", "gprmcParse:", e);
        }
        return false;
    }

    /**
     * Joins unsigned byte values with commas and cuts off the trailing comma, so {1, 255} gives
     * "1,255". length must be at least 1 for the final substring to be valid.
     */
    private String bytesToString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(data[i] & 0xFF).append(',');
        }
        String out=sb.toString().trim().toUpperCase();
        return out.substring(0,out.length()-1);
    }

    private void openPort(SerialHelper ss) {
        try {
            ss.open();
            // The four commands go out in this order right after open. If open throws, none of
            // them are sent.
            helper.sendHex("244346474d53472c302c312c300a");
            helper.sendHex("244346474d53472c302c322c300a");
            helper.sendHex("244346474d53472c302c332c300a");
            helper.sendHex("244346474d53472c302c342c310a");
        } catch (SecurityException e) {
            DordetiaLog.e("HeartrateSerialPortReporter", "打开串口失败:没有串口读/写权限!");
        } catch (InvalidParameterException r) {
            DordetiaLog.e("HeartrateSerialPortReporter", "打开串口失败:参数错误!");
        } catch (Exception e) {
            DordetiaLog.e("HeartrateSerialPortReporter", e.getMessage());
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
                // Handles at most one frame, then sleeps 200 ms before polling again. With faster
                // input, the 30-entry bound discards the oldest frames.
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
