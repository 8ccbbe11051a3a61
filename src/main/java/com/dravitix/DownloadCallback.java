/*
 * Receives downloaded content as a byte array through onData.
 */
package com.dravitix;

public interface DownloadCallback {
    void onData (byte[] data);
}
