/*
 * Immutable event passed over EventBus, where eventcode names the kind. For a login answer, code
 * holds the auth code on success and error holds the failure code otherwise. The other of the two
 * is null.
 */
package com.garvelor.renww.util.eventbus.bean;

public class EventMessage {
    private final int eventcode;
    private final String code;
    private final String error;

    public EventMessage(int eventcode, String code, String error) {
        this.eventcode = eventcode;
        this.code = code;
        this.error = error;
    }

    public int getEventcode() {
        return eventcode;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
