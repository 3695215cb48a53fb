package com.dordetia.jsoa.mci;

import org.asteriskjava.manager.action.AbstractManagerAction;

/**
 * Manager action named "PttControl". Its setters fill the mode, extension, channel and user fields
 * it holds; the getters make them attributes of the sent action.
 */
public class PttControlAction extends AbstractManagerAction {
    private String mode;
    private String extension;
    private String channel;
    private String user;

    public void setChannel(String channel) {
        this.channel = channel;
    }
    /**
     * @return the action name
     */
    @Override
    public String getAction() {
        return "PttControl";
    }

    public void setMode(String mode) {
        this.mode = mode;
    }


    public void setUser(String user) {
        this.user = user;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMode() {
        return mode;
    }

    public String getExtension() {
        return extension;
    }

    public String getChannel() {
        return channel;
    }

    public String getUser() {
        return user;
    }
}
