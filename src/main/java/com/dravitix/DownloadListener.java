/*
 * Called on the main thread when a download succeeds or fails.
 */
package com.dravitix;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(DownloadError error);
}
