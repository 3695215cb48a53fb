/*
 * Holds one int key value; the initializer of 0 is always replaced by the constructor argument.
 */
package com.dordetia.jsoa.sip.event;

/**
 * DTMF按键事件
 *
 */
public class DtmfEvent {
    private int value = 0;

    public int getValue() {
        return value;
    }

    public DtmfEvent(int value) {
        this.value = value;
    }

}
