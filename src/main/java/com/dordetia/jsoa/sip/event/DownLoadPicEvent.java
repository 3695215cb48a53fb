/*
 * Carries three final values set at construction, the csq1 string, a file name and a javax.sip
 * SipURI, each returned as stored by its getter.
 */
package com.dordetia.jsoa.sip.event;

import javax.sip.address.SipURI;

/**
 *下载图片成功事件
 */
public class DownLoadPicEvent {
	  private final String csq1;
	  private final String fileName;
	  private final SipURI to;

	  public DownLoadPicEvent(String csq1,String fileName,SipURI to) {
          this.csq1 = csq1;
          this.fileName = fileName;
          this.to = to;
	  }

	  public String getCsq1() {
		  return csq1;
	  }

	  public String getFileName() {
        return fileName;
	  }

	  public SipURI getTo() {
        return to;
	  }
}
