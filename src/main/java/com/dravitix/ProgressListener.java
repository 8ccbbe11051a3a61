/*
 * Callback through which a DownloadProgress update is handed to a listener.
 */
package com.dravitix;

public interface ProgressListener {
    void onProgress(DownloadProgress progress);
}
