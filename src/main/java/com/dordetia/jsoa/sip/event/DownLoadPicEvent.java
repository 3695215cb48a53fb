package com.dordetia.jsoa.sip.event;

import a.a.b.a.e;

/**
 *下载图片成功事件
 */
public class DownLoadPicEvent {
	  private final String csq1;
	  private final String fileName;
	  private final e to;

	  /**
	   * There are no setters, so these three references cannot be replaced after construction.
	   */
	  public DownLoadPicEvent(String csq1,String fileName,e to) {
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

	  public e getTo() {
        return to;
	  }
}
