package com.sylerel.medical.app.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The one bus the screens talk through.
 */
public final class EventBusProvider {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }

    private EventBusProvider() {
    }
}
