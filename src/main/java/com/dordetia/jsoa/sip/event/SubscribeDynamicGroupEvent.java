/*
 * Carries an int expires value and an isNew flag, both set at construction and changeable through
 * setters; expires is stored as given, with no range check.
 */
package com.dordetia.jsoa.sip.event;

public class SubscribeDynamicGroupEvent {
  private int expires;
  private boolean isNew;

  public SubscribeDynamicGroupEvent(int expires, boolean isNew) {
    super();
    this.expires = expires;
    this.isNew = isNew;
  }

  public int getExpires() {
    return expires;
  }

  public void setExpires(int expires) {
    this.expires = expires;
  }

  public boolean isNew() {
    return isNew;
  }

  public void setNew(boolean isNew) {
    this.isNew = isNew;
  }

}
