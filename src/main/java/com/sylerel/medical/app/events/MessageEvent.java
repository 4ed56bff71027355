package com.sylerel.medical.app.events;

/**
 * A link clicked in a definition; message is the linked item's Url.
 */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
