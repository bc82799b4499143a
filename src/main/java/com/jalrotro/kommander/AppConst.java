/*
 * Shared constants: a base address, a socket port, and the update-check endpoint with its daily
 * interval.
 */
package com.jalrotro.kommander;

public interface AppConst {
    String BASE_URL = "http://www.vendor.example";
    int PORT_WS = 1702;

    String UPDATE_CHECK_URL = "http://203.0.113.10/upgrade-check?appid=YOUR_APP_ID&ver=2.1.2";
    long UPDATE_CHECK_FEQ = 24 * 60 * 60 * 1000;// 1000ms * 60s * 60min * 24hour
}
