package com.garvelor.renww.entity;

/** One entry of the app's settings list from the server (personateapp). */
public class ProDataBean {
    private String key;
    private String value;

    public ProDataBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
