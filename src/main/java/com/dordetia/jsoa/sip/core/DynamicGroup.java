/*
 * Holds a group's SIP address as host and user parts, along with parameters and a name. The
 * strings start as empty rather than null.
 */
package com.dordetia.jsoa.sip.core;

public class DynamicGroup {

    private String host = "";
    private String user = "";
    private String[] parameters = null;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }


    public void setParameters(String[] _v) {
        parameters = _v;

    }

    private String name = "";

    /**
     * The group number: the user part of the group's SIP address.
     */
    public String getNum() {
        return user;
    }

    public String getName() {
        return name;
    }
}
