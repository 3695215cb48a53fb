/*
 * Holds a group id that stays null until setCurGroupID is called.
 */
package com.dordetia.jsoa.sip.event;

public class SubScribeEvent {

  private String mGroupID;

  public void setCurGroupID(String id) {
    mGroupID = id;
  }

  public String getCurGroupID() {
    return mGroupID;
  }

}
