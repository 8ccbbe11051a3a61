package com.dravitix;

/**
 * Bytes written so far and the expected total (-1 while the server gives no length).
 */
public class DownloadProgress {
    public final long currentBytes;
    public final long totalBytes;

    public DownloadProgress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
