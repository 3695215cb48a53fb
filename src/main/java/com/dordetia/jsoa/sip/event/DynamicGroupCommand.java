/*
 * Describes one change to a dynamic group: a Command of ADD, UPDATE or DELETE plus the contact
 * number, contact name and previous group name. The one-argument constructor leaves the three
 * strings as empty strings, while the four-argument constructor overwrites them with whatever is
 * passed, null included. Every field stays mutable through its setter.
 */
package com.dordetia.jsoa.sip.event;

public class DynamicGroupCommand {
  public DynamicGroupCommand(Command command) {
    this.command = command;
  }

  /** 指令 */
  private Command command;
  /** 联系人用户名／号码 */
  private String num = "";
  /** 联系人名称 */
  private String name = "";
  /** 前一动态组名称 */
  private String previousGroup = "";

  public DynamicGroupCommand(Command command, String num, String name,
      String previousGroup) {
    super();
    this.command = command;
    this.num = num;
    this.name = name;
    this.previousGroup = previousGroup;
  }

  public Command getCommand() {
    return command;
  }

  public void setCommand(Command command) {
    this.command = command;
  }

  public String getNum() {
    return num;
  }

  public void setNum(String num) {
    this.num = num;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPreviousGroup() {
    return previousGroup;
  }

  public void setPreviousGroup(String previousGroup) {
    this.previousGroup = previousGroup;
  }

  /** 指令清单 */
  public enum Command {
    ADD, UPDATE, DELETE
  }

}
