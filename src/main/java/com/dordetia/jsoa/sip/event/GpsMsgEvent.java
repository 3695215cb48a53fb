/*
 * Pairs a number with a message body string, both set at construction and replaceable later
 * through setters; neither is checked or parsed here.
 */
package com.dordetia.jsoa.sip.event;

public class GpsMsgEvent {
  private String num;
  private String megBody;

  public GpsMsgEvent(String num, String megBody) {
    this.num = num;
    this.megBody = megBody;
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

}
