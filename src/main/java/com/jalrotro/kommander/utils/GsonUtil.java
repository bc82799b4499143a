/*
 * Reads and writes objects as JSON files through one shared Gson instance, which is created on
 * first use.
 */
package com.jalrotro.kommander.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;

public class GsonUtil {

    private static Gson _gson;

    public static Gson defaultGson() {
        // Created on the first call and reused by every later call and by the file helpers below.
        if (_gson == null) {
            _gson = new GsonBuilder()
                    .create();
        }
        return _gson;
    }

    public static void saveToFile(Object ob, File file) throws IOException {
        Gson gson = GsonUtil.defaultGson();

        // FileWriter truncates an existing file, so afterwards the file holds only the new JSON.
        try (FileWriter fw = new FileWriter(file)) {
            gson.toJson(ob, fw);
            fw.flush();
        }
    }

    public static <T> T parseFromFile(File file, Class<T> clazz) throws IOException {
        Gson gson = GsonUtil.defaultGson();

        try (FileReader fw = new FileReader(file)) {
            return gson.fromJson(fw, clazz);
        }
    }

    /**
     * Takes a Type rather than a Class so that generic targets, such as a List of some element
     * type, can be read.
     */
    public static <T> T parseFromFile(File file, Type type) throws IOException {
        Gson gson = GsonUtil.defaultGson();

        try (FileReader fw = new FileReader(file)) {
            return gson.fromJson(fw, type);
        }
    }
}
