package com.selnelor.dv.ui._interface;

import java.util.TreeMap;

/**
 * Receives the camera's Wi-Fi settings, keys "wifissid" and "wifikey".
 */
public interface GetWifiInforListener {
    void getWifiIsFinish(TreeMap<String, String> map);
}
