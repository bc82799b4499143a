/*
 * Logging front end whose level methods v through e pass an android.util.Log priority and their
 * arguments to println. It also has a helper that names a calling source line and one that appends
 * timestamped lines to a log file on external storage. The file is named and opened once, when the
 * class loads.
 */
package com.jalrotro.kommander.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TLog {

    /**
     * This pattern is used only to build the file name. The static block then replaces it with the
     * pattern for log-line timestamps, so this field must stay ahead of file and of that block.
     */
    static SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
    static File file = new File("/sdcard/kommander-" + sf.format(new Date()) + "-log.txt");

    static OutputStream mOutputStream;

    static {
        try {
            // If the file cannot be opened, the exception is swallowed and mOutputStream stays
            // null.
            mOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
        }

        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    }

    public static final String LOG_TAG = "kommander";
    public static final boolean Debug = false;


    public static final void v(Object... msg) {
        println(Log.VERBOSE, msg);
    }

    public static final void d(Object... msg) {
        println(Log.DEBUG, msg);
    }

    public static final void i(Object... msg) {
        println(Log.INFO, msg);
    }

    public static final void w(Object... msg) {
        println(Log.WARN, msg);
    }

    public static final void e(Object... msg) {
        println(Log.ERROR, msg);
    }

    private static int println(int priority, Object... msg) {
        return 0;
    }

    public static String getLineNumber() {
        StackTraceElement[] traceElements = new Throwable().fillInStackTrace()
                .getStackTrace();
        // Index 0 is this method, so index 3 is three frames up: for a call chain X -> TLog.e ->
        // println -> getLineNumber, it names X.
        if (3 < traceElements.length) {
            return traceElements[3].getClassName() + "  lineNumber:" + traceElements[3].getLineNumber() + " "
                    + traceElements[3].getMethodName();
        } else {
            return "";
        }
    }

    static private String[] levels = new String[]{"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};

    private static void writeFile(int level, String msg) {
        // Priorities below 4 (VERBOSE 2, DEBUG 3) are not written.
        if (level < 4) return;
        // levels starts at VERBOSE, whose priority is 2, hence level - 2: WARN (5) gives levels[3]
        // = "WARN".
        StringBuffer sb = new StringBuffer()
                .append(levels[level - 2]).append(" ")
                .append(sf.format(new Date())).append(" ")
                .append(msg).append("\n");
        try {
            mOutputStream.write(sb.toString().getBytes());
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
