/*
 * Immutable event payload: the type is fixed at construction and is only read after that.
 */
package com.selretix.clothjxc.bean;

/**
 * EventBus message between screens; the type says what happened.
 */
public class MyMessage {
    private int messageType;

    public MyMessage(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }
}
