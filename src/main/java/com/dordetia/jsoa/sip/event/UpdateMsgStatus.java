/*
 * Pairs a message id with an int status code, both set at construction and read-only, since there
 * are no setters.
 */
package com.dordetia.jsoa.sip.event;

public class UpdateMsgStatus {
  /** 消息ID */
  private long id;

  /** 状态码 */
  private int statusCode;
  
  public UpdateMsgStatus(long id,
      int statusCode) {
    super();
    this.id = id;
    this.statusCode = statusCode;
  }

  public long getId() {
    return id;
  }


  public int getStatusCode() {
    return statusCode;
  }


}
