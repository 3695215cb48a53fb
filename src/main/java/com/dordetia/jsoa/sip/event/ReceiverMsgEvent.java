/*
 * Carries one received message: its text, source URI and numeric id, plus an optional group
 * number, sender number, extension name, MIME type, timestamp and server-side id. The three
 * constructors form a chain in which the longer ones delegate to the three-argument one for the
 * shared fields and then assign the rest. Any field a constructor does not take stays null for
 * strings and 0 for longs. Every field has a setter, so values can be filled in or replaced after
 * construction.
 */
package com.dordetia.jsoa.sip.event;

import javax.sip.address.URI;

public class ReceiverMsgEvent {
  /** 消息内容 */
  private String message;

  /** 消息来源 */
  private URI fromCaller;


  /** 消息ID */
  private long id;

  /** 群组号码 */
  private String groupNumber;

  /** 发送方用户名／号码 */
  private String senderNumber;

  /** 分机名称 */
  private String smsExtension;

  /** 消息类型 */
  private String mime_type;

  /** 消息时间戳 */
  private long date;

  /** 服务器上的消息ID */
  private String server_msg_id;

  /**
   * Sets only the three base fields; the other six keep their defaults of null or 0.
   */
  public ReceiverMsgEvent(String message, URI fromCaller, long id) {
    this.message = message;
    this.fromCaller = fromCaller;
    this.id = id;
  }

  /**
   * Leaves mime_type and server_msg_id null and date at 0.
   */
  public ReceiverMsgEvent(String message, URI fromCaller, long id,
      String groupNumber, String senderNumber, String smsExtension) {
    this(message, fromCaller, id);
    this.groupNumber = groupNumber;
    this.senderNumber = senderNumber;
    this.smsExtension = smsExtension;
  }

  /**
   * Sets all nine fields; the group, sender and extension assignments repeat those of the
   * six-argument constructor instead of delegating to it.
   */
  public ReceiverMsgEvent(String message, URI fromCaller, long id,
      String groupNumber, String senderNumber, String smsExtension,
      String mime_type, long date, String server_msg_id) {
    this(message, fromCaller, id);
    this.groupNumber = groupNumber;
    this.senderNumber = senderNumber;
    this.smsExtension = smsExtension;
    this.mime_type = mime_type;
    this.date = date;
    this.server_msg_id = server_msg_id;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public URI getFromCaller() {
    return fromCaller;
  }

  public void setFromCaller(URI fromCaller) {
    this.fromCaller = fromCaller;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getGroupNumber() {
    return groupNumber;
  }

  public void setGroupNumber(String groupNumber) {
    this.groupNumber = groupNumber;
  }

  public String getSenderNumber() {
    return senderNumber;
  }

  public void setSenderNumber(String senderNumber) {
    this.senderNumber = senderNumber;
  }

  public String getSmsExtension() {
    return smsExtension;
  }

  public void setSmsExtension(String smsExtension) {
    this.smsExtension = smsExtension;
  }

  public String getMime_type() {
    return mime_type;
  }

  public void setMime_type(String mime_type) {
    this.mime_type = mime_type;
  }

  public long getDate() {
    return date;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public String getServer_msg_id() {
    return server_msg_id;
  }

  public void setServer_msg_id(String server_msg_id) {
    this.server_msg_id = server_msg_id;
  }

}
