/*
 * Checks that, once the app has started, an uncaught exception on any thread is appended to
 * debug.txt in external storage and is still passed to the default handler that was in place
 * before the start. The test sets a recording handler, launches the app through AppStart.launch,
 * then crashes two threads one after the other. It then reads the file and counts what reached the
 * recorder, and the finally block puts back the runner's own handler.
 */
package com.jalrotro.kommander;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The application is made at the app's start in the test, after the handler it should hand on to. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashRecordTest {

    @Test
    public void uncaughtExceptionsAreAppendedToTheRecordThenHandedOn() throws Exception {
        // The runner's handler is kept so that tests run later in the same JVM do not inherit the
        // recording lambda.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // This is set before launch so that the app, starting after it, finds it as the handler to
        // hand on to. The list is thread-safe because the lambda runs on each crashing thread.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            // With lazy loading on, the application is first made here, after the recorder is in
            // place.
            AppStart.launch();
            for (String message : new String[]{"first crash", "second crash"}) {
                Thread thread = new Thread(() -> {
                    throw new IllegalStateException(message);
                });
                thread.start();
                // join lets each crash and its handling finish before the next thread starts and
                // before the file is read.
                thread.join();
            }
            File record = new File(Environment.getExternalStorageDirectory(), "debug.txt");
            String text = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
            // Both messages must be present, so the second crash was added to the record rather
            // than replacing the first. The file's text is the failure message.
            assertTrue(text, text.contains("IllegalStateException: first crash") && text.contains("IllegalStateException: second crash"));
            // The count must be exactly two: each crash is handed on once, with none dropped or
            // doubled.
            assertEquals(2, handedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }
}
