/*
 * Reads RMC and GGA sentences from a serial port and writes position and altitude into the shared
 * GPSDataModel. The constructor powers the device through JoyatelJniNative, sets up a
 * SerialControl from the bdgpsComName and bdgpsComBitrate preferences, starts DispQueueThread and
 * then opens the port. Received chunks go from SerialControl.onDataReceived into a bounded queue,
 * and the thread takes one chunk per pass and hands it to gprmcParse. Latitude, longitude and
 * height samples are appended to GPSUtil lists and reduced by GPSUtil.parse, and latitude and
 * longitude then get a correction value from preferences.
 */
package com.dordetia.jsoa.gps;

import android.content.Context;
import android.content.SharedPreferences;

import android_serialport_api.JoyatelJniNative;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.BoundedQueue;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Queue;

public class BDGPSSerialPortReporter{
	private static final String TAG="BDGPSSerialPortReporter";
	private static GPSDataModel gpsDataModel;
	DispQueueThread dispQueue; //显示缓冲区的线程封装
	SerialControl bdcom;//串口控制类
	private GPSUtil gpsUtil;

	/**
	 * Static and reassigned by every constructor call; gprmcParse reads the correction values from
	 * it.
	 */
	private static SharedPreferences sp;
	
	public BDGPSSerialPortReporter(Context context){
		sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		GPSLog.d(TAG, "start BDGPS thread");
		gpsDataModel = GPSDataModel.getInstance();
		gpsUtil= GPSUtil.getInstance(); 
		int tem = JoyatelJniNative.OpenDevice();
		int uartOn = JoyatelJniNative.GpsUartOn();
		GPSLog.d(TAG, "openDevice:"+tem+",gpsUartOn:" + uartOn);
		bdcom = new SerialControl();
		//参数配置串口号
		String comName = sp.getString("bdgpsComName", "");
		// The baud rate is stored as a string, so a non-numeric value throws NumberFormatException
		// out of the constructor before the thread starts.
		int bitrate = Integer.parseInt(sp.getString("bdgpsComBitrate", "9600"));
		bdcom.setPort(comName);

		bdcom.setBaudRate(bitrate);
		// dispQueue is assigned before openComPort because SerialControl.onDataReceived forwards
		// every chunk into it.
		dispQueue = new DispQueueThread();
		dispQueue.start();
		//打开串口
		openComPort(bdcom); 
	}

	//控制类
	private class SerialControl extends SerialHelper{
		public SerialControl(){
		}
		@Override
		protected void onDataReceived(final ComBean ComRecData){
			dispQueue.AddQueue(ComRecData);//线程定时刷新显示(推荐)
		}
	}

	private class DispQueueThread extends Thread{
		/**
		 * Capacity 30, bounded by BoundedQueue.
		 */
		private Queue<ComBean> QueueList = new BoundedQueue<ComBean>(30);
		@Override
		public void run() {
			super.run();
			while(!isInterrupted()){
				ComBean ComData = null;
				// The inner loop handles a single chunk: it parses, sleeps 200 ms and breaks,
				// which limits parsing to about five chunks per second; an empty queue sends the
				// outer loop straight to the next poll.
				while ((ComData = PollQueue()) != null){
					if(ComData != null){
						try{
							gprmcParse(ComData);
						}catch(Exception e){
							continue;
						}
					}
					try{
						Thread.sleep(200);//显示性能高的话，可以把此数值调小。
					}catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		/**
		 * AddQueue and PollQueue lock the thread object, because the caller of AddQueue and this
		 * thread use the queue at the same time.
		 */
		public synchronized void AddQueue(ComBean ComData){
			QueueList.add(ComData);
		}
		private synchronized ComBean PollQueue(){
			return QueueList.poll();
		}
	}

	// 解析RMC语句的经纬度和GGA语句的海拔高
	private boolean gprmcParse(ComBean ComRecData){
		try{
			String data = new String(ComRecData.bRec);
			GPSLog.d(TAG, "gprmcParse, data:"+data);
			// RMC is checked first, so a chunk that holds both sentences only updates latitude and
			// longitude.
			if(data.indexOf("RMC") > -1){
				data = data.substring(data.indexOf("RMC"));
				// After cutting at RMC, index 3 is latitude and index 5 is longitude, e.g.
				// "RMC,123519,A,4807.038,N,01131.000,E" gives split[3]="4807.038" and
				// split[5]="01131.000".
				String[] split = data.split("\\,"); 
				if(split.length < 6){
					GPSLog.d(TAG, "gprmcParse, split.length < 6");
					gpsDataModel.lat = (double) 0;
					gpsDataModel.lon = (double) 0;
				}else{
					String str_temlat = split[3];  //纬度
					String str_temlon = split[5];  //经度
					if("".equals(str_temlat) || "".equals(str_temlon)){
						gpsDataModel.lat = (double) 0;
						gpsDataModel.lon = (double) 0;
					}else{
						String str_temlatH = str_temlat.substring(0, 2);
						String str_temlonH = str_temlon.substring(0, 3);
						str_temlat = str_temlat.substring(2, str_temlat.length());
						str_temlon = str_temlon.substring(3, str_temlon.length());
						// Converts degrees and minutes to decimal degrees: "4807.038" gives 48 +
						// 7.038/60 = 48.1173, and longitude takes three degree digits, so
						// "01131.000" gives 11 + 31/60 ≈ 11.5167.
						double d_temlat = parseDouble(str_temlatH) + (parseDouble(str_temlat) / (double)60);
						double d_temlon = parseDouble(str_temlonH) + (parseDouble(str_temlon) / (double)60);
						Gps gps = new Gps(d_temlat,d_temlon);
						if(gpsUtil != null){
							double temLon = (Double) 0.0;
							gpsUtil.getLongitudes().add( gps.getWgLon());
							temLon = gpsUtil.parse(gpsUtil.getLongitudes());
							double reviseLon = gpsUtil.getGPSRevise(sp,"gps_longitude_revise");
							GPSLog.d(TAG, "temLat:" + temLon + ",reviseLon:" + reviseLon);
							// Only a positive filtered value replaces the stored one, so a zero
							// result keeps the previous longitude.
							if(temLon > 0){
								gpsDataModel.lon = temLon + reviseLon;
							}
							double temLat = (Double) 0.0;
							gpsUtil.getLatitudes().add(gps.getWgLat());
							temLat = gpsUtil.parse(gpsUtil.getLatitudes());
							double reviseLat = gpsUtil.getGPSRevise(sp,"gps_latitude_revise");
							GPSLog.d(TAG, "temLat:" + temLat + ",reviseLat:" + reviseLat);
							if(temLat > 0){
								gpsDataModel.lat = temLat + reviseLat;
							}
						}
						gpsDataModel.time = ComRecData.sRecTime;
					}
				}
			}else if(data.indexOf("GGA") > -1){
				data = data.substring(data.indexOf("GGA"));
				String[] split = data.split("\\,"); 
				// Altitude is field 9 after cutting at GGA; fewer than ten fields resets height to
				// 0.
				if(split.length > 9){
					String str_temHeight = split[9]; //海拔高:单位米
					double temHeight = 0.0;
					if(gpsUtil != null){
						gpsUtil.getHeights().add(parseDouble(str_temHeight));
						temHeight = gpsUtil.parse(gpsUtil.getHeights()); 
					}
					GPSLog.d(TAG, "temHeight:" + temHeight);
					if(temHeight > 0){
						gpsDataModel.height = temHeight;
					} 
				}else{
					gpsDataModel.height = (double) 0; 
				}
			}else{
				GPSLog.d(TAG,"gprmcParse 不包含RMC和GGA");
			}
		}catch(Exception e){
			// Any exception, such as a coordinate field shorter than its degree digits or a
			// non-numeric field, zeroes all three values.
			gpsDataModel.lat = (double) 0;
			gpsDataModel.lon = (double) 0;
			gpsDataModel.height = (double) 0;
			GPSLog.e(TAG, "gprmcParse:", e);
		}
		return false;
	}
	private static Double parseDouble(String value){
		// null or empty fields count as 0.0 instead of throwing.
		if(value == null || "".equals(value)){
			return 0.0;
		}
		return Double.parseDouble(value);
	}
	//关闭串口
	private void closeComPort(SerialHelper ComPort){
		if (ComPort!=null){
			ComPort.stopSend();
			ComPort.close();
		}
	}
	//打开串口
	private void openComPort(SerialHelper ComPort){
		try{
			ComPort.open();
			// Four configuration commands are written in hex right after opening, and only if open
			// did not throw.
			bdcom.sendHex("244346474d53472c302c312c300a");
			bdcom.sendHex("244346474d53472c302c322c300a");
			bdcom.sendHex("244346474d53472c302c332c300a");
			bdcom.sendHex("244346474d53472c302c342c310a");
		}catch(SecurityException e){
			GPSLog.e(TAG, "打开串口失败:没有串口读/写权限!");
		}catch(IOException e){
			GPSLog.e(TAG, "打开串口失败:未知错误!");
		}catch(InvalidParameterException e){
			GPSLog.e(TAG, "打开串口失败:参数错误!");
		}catch(Exception e){
			GPSLog.e(TAG, e.getMessage());
		}
	}
	public static String message;
	
	/**
	 * dataType "hex" sends Data as hex and "tex" as text; any other value sends nothing.
	 */
	public void setComParameter(String dataType, String Data){
		if(bdcom != null){
			GPSLog.d(TAG, "setComParameter, parameter:" + Data);
			if("hex".equals(dataType)){
				bdcom.sendHex(Data);
			}else if("tex".equals(dataType)){
				bdcom.sendTxt(Data);
			}
		}
	}
}
