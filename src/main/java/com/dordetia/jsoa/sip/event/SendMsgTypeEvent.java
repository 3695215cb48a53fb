/*
 * Extends SendMsgEvent with its own private num, megBody and sendMsgType fields, which shadow the
 * parent's. The constructor passes the values to the parent and also stores them locally. The
 * overridden getters and setters read and write only the local copies, leaving the parent's
 * private fields at their constructor values.
 */
package com.dordetia.jsoa.sip.event;

public class SendMsgTypeEvent extends SendMsgEvent{

  /** 指定发送方用户名／号码 */
  private String num;

  /** 消息内容 */
  private String megBody;
  /**消息发送类型*/
  private String sendMsgType;

  public SendMsgTypeEvent(String num, String megBody, String sendMsgType) {
    super(num, megBody,sendMsgType);
    this.num = num;
    this.megBody = megBody;
    this.sendMsgType = sendMsgType;
  }
  @Override
  public String getNum() {
    return num;
  }

  @Override
  public void setNum(String num) {
    this.num = num;
  }

  @Override
  public String getMegBody() {
    return megBody;
  }

  @Override
  public void setMegBody(String megBody) {
    this.megBody = megBody;
  }
  @Override
  public String getSendMsgType() {
    return sendMsgType;
  }
  @Override
  public void setSendMsgType(String sendMsgType) {
    this.sendMsgType = sendMsgType;
  }


}
