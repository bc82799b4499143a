/*
 * Records the stack trace of every uncaught exception in a file on external storage, then passes
 * the exception on to whatever was the default handler before this object was created.
 */
package com.jalrotro.kommander.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class UnCaughtThreadException implements Thread.UncaughtExceptionHandler {
    Thread.UncaughtExceptionHandler handler;

    public UnCaughtThreadException() {
        // Read before installing itself; in the reverse order, handler would point back to this
        // object.
        this.handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            //record
            File file = new File(Environment.getExternalStorageDirectory(), "debug.txt");
            // true appends, so traces from earlier crashes are kept.
            FileWriter fileWriter = new FileWriter(file, true);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            e.printStackTrace(printWriter);
            printWriter.flush();
            fileWriter.flush();
            printWriter.close();
            fileWriter.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        // Runs even when writing the file fails, so the usual crash handling still follows.
        handler.uncaughtException(t, e);
    }
}
