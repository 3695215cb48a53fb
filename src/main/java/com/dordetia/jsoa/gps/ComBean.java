/*
 * Holds one chunk of bytes read from a serial port: the first size bytes of the read buffer, the
 * port name and a yyyyMMddHHmmss receive timestamp.
 */
package com.dordetia.jsoa.gps;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComBean {
	public byte[] bRec=null;
	public String sRecTime="";
	public String sComPort="";
	//收集ComBean属性
	public ComBean(String sPort,byte[] buffer,int size){
		sComPort = sPort;
		bRec=new byte[size];
		// The copy lets the caller reuse its buffer; a size larger than buffer.length throws.
		for(int i=0; i < size;i++){
			bRec[i] = buffer[i];
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		sRecTime = sDateFormat.format(new java.util.Date());
	}
}
