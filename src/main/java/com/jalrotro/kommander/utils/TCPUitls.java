/*
 * Network helpers that read the device's Wi-Fi IPv4 address as an int, turn it into dotted text or
 * four octets, and test whether a TCP endpoint accepts a connection.
 */
package com.jalrotro.kommander.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPUitls {

    /**
     * 获得本机IPV4地址 仅支持IPV4
     */
    public static int getIpAddress(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // int2Ip and int2Ips treat the lowest byte of this int as the first octet.
        return wifiInfo.getIpAddress();
    }

    public static String int2Ip(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }

    public static int[] int2Ips(int ip) {
        return new int[]{ip & 0xFF, ip >> 8 & 0xFF, ip >> 16 & 0xFF, ip >> 24 & 0xFF};
    }

    /**
     * 获取指定地址或端口是否可以连接，超时1.5s
     */
    public static boolean canConnected(String host, int port) {
        try {
            Socket socket = new Socket();
            // Connects with a 1500 ms timeout. A refused connection, a timeout and an unresolved
            // host all end in the catch and give false.
            socket.connect(new InetSocketAddress(host, port), 1500);
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
