/*
 * Single process-wide holder of the current settings list. The list starts empty and is replaced
 * either by a copy of the server's list or by a one-entry default.
 */
package com.garvelor.renww.util;

import com.garvelor.renww.entity.ProDataBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Holds the app's settings list: the server's, or the default one. */
public class AppConfigLoader {
    private static final AppConfigLoader INSTANCE = new AppConfigLoader();
    /**
     * Never null. Both the empty list and the default are immutable, and loadProData installs a
     * fresh ArrayList.
     */
    private List<ProDataBean> proDataList = Collections.emptyList();

    public static AppConfigLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach here. A null list
     * throws.
     */
    public void loadProData(List<ProDataBean> list) {
        proDataList = new ArrayList<>(list);
    }

    public void loadDefaultProData() {
        proDataList = Collections.singletonList(new ProDataBean("homeUrl", "http://app.example/frontsong"));
    }

    public List<ProDataBean> getProDataList() {
        return proDataList;
    }
}
