/*
 * Keeps app-wide connection state in a single instance that is created when the class is first
 * used. It holds the server currently in use in memory. It stores the list of saved servers and a
 * device id as JSON files in the app's private "json_data" directory. The constructor reads or
 * creates the device id through MyApp.get(), so the first call to get() must come after
 * MyApp.onCreate has run. Callers read the server list, change it, and write it back with
 * saveServerList. updateServer does all three steps for a server that has just logged in.
 */
package com.jalrotro.kommander;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.utils.GsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class KommanderMgr {
    private static final KommanderMgr _instance = new KommanderMgr();
    private KServer mServer;
    private String deviceId;

    private KommanderMgr() {
        init();
    }

    public static KommanderMgr get() {
        return _instance;
    }

    public KServer getServer() {
        return mServer;
    }

    /**
     * Reads the file again on every call and returns a new list. Changes to that list therefore
     * stay in memory until saveServerList is called. A missing file or a null parse result gives
     * an empty list that can still be changed.
     */
    public List<KServer> getServerList() {
        try {
            List<KServer> list = GsonUtil.parseFromFile(generateFile("kommander_server_list"), new TypeToken<List<KServer>>() {
            }.getType());
            return list != null ? list : new ArrayList<KServer>();
        } catch (IOException e) {
            return new ArrayList<>();
        }

    }

    /**
     * Overwrites the whole file. An IO failure is only printed, so the disk can keep the previous
     * list while callers carry on.
     */
    public void saveServerList(List<KServer> list) {
        try {
            GsonUtil.saveToFile(list, generateFile("kommander_server_list"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is one file directly under the private "json_data" directory.
     */
    private static File generateFile(String key) {
        return new File(MyApp.get().getDir("json_data", Context.MODE_PRIVATE), key);
    }

    /**
     * Keeps the saved list newest-first with one entry per IP, matched with equals on getIp. For
     * example, [A(ip1), B(ip2)] updated with B' for ip2 becomes [B', A]. A new IP is inserted at
     * the front. Entries already in the list must have a non-null IP for the comparison.
     */
    public void updateServer(KServer server) {
        server.setLastLoginTime(new Date());
        mServer = server;
        List<KServer> serverList = getServerList();
        for (int i = 0; i < serverList.size(); i++) {
            KServer kServer = serverList.get(i);
            if (kServer.getIp().equals(server.getIp())) {
                serverList.remove(i);
                serverList.add(0, server);
                saveServerList(serverList);
                return;
            }
        }
        serverList.add(0, server);
        saveServerList(serverList);
    }

    /**
     * Loads the saved id. If the load fails or gives null, it makes 100000 + nextInt(900000),
     * which is always six digits from 100000 to 999999; a draw of 42 gives "100042". It then tries
     * to save the id, and if saving fails, a new id is made on the next launch.
     */
    private void init() {
        try {
            deviceId = GsonUtil.parseFromFile(generateFile("deviceId"), String.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ignore) {
        }
        if (deviceId == null) {
            Random random = new Random();
            deviceId = (100000 + random.nextInt(900000)) + "";

            try {
                GsonUtil.saveToFile(deviceId, generateFile("deviceId"));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ignore) {
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

}
