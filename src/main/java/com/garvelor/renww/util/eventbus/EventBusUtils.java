/*
 * Singleton over the default EventBus. Register and unregister check the current state first, so
 * repeating either does not throw. post reaches only the subscribers registered at that moment.
 */
package com.garvelor.renww.util.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    private static final EventBusUtils INSTANCE = new EventBusUtils();

    public static EventBusUtils getInstance() {
        return INSTANCE;
    }

    public void addRegister(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void removeRegister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
