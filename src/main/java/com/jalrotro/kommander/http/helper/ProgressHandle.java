/*
 * Receives download progress: bytes read so far, the total length (-1 when unknown) and whether
 * the body has been read to its end.
 */
package com.jalrotro.kommander.http.helper;

public interface ProgressHandle {
    void onProgress(long current, long max, boolean done);
}
