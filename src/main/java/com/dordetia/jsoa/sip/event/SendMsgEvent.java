/*
 * Describes one outgoing message: a target number and body, plus an id, special type, sign id,
 * destroy time and send type, depending on the constructor used. Each constructor fills a
 * different subset and leaves the rest at defaults. The (num, body, id) form leaves the other
 * strings null and destroy_time 0, the (num, body, sendMsgType) form leaves id and destroy_time 0,
 * and the six-argument form leaves sendMsgType null. All fields have setters.
 */
package com.dordetia.jsoa.sip.event;

public class SendMsgEvent {
  /** 消息ID */
  private long id;

  /** 指定发送方用户名／号码 */
  private String num;

  /** 消息内容 */
  private String megBody;
  /** 特殊消息类型 */
  private String specialType;
  /** 标记ID */
  private String signId;
  /** 销毁时间 */
  private int destroy_time;
  
  /**消息发送类型*/
  private String sendMsgType;

  public SendMsgEvent(String num, String megBody, long id) {
    this.num = num;
    this.megBody = megBody;
    this.id=id;
  }
  
  /**
   * SendMsgTypeEvent calls this constructor through super; id stays 0 and specialType and signId
   * stay null.
   */
  public SendMsgEvent(String num, String megBody,String sendMsgType) {
    this.num = num;
    this.megBody = megBody;
    this.sendMsgType = sendMsgType;
  }
  
  public SendMsgEvent(String num, String megBody, long id,
      String specialType, String signId, int destroy_time) {
    super();
    this.num = num;
    this.megBody = megBody;
    this.id = id;
    this.specialType = specialType;
    this.signId = signId;
    this.destroy_time = destroy_time;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getNum() {
    return num;
  }

  public void setNum(String num) {
    this.num = num;
  }

  public String getMegBody() {
    return megBody;
  }

  public void setMegBody(String megBody) {
    this.megBody = megBody;
  }

  public String getSpecialType() {
    return specialType;
  }

  public void setSpecialType(String specialType) {
    this.specialType = specialType;
  }

  public String getSignId() {
    return signId;
  }

  public void setSignId(String signId) {
    this.signId = signId;
  }

  public int getDestroy_time() {
    return destroy_time;
  }

  public void setDestroy_time(int destroy_time) {
    this.destroy_time = destroy_time;
  }

  public String getSendMsgType() {
    return sendMsgType;
  }

  public void setSendMsgType(String sendMsgType) {
    this.sendMsgType = sendMsgType;
  }

}
