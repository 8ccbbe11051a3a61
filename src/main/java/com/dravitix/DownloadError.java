package com.dravitix;

/**
 * Why a download failed: a connection error (no HTTP status) or a server error with its status.
 */
public class DownloadError {
    public final boolean connectionError;
    public final int responseCode;
    public final Exception cause;

    public DownloadError(boolean connectionError, int responseCode, Exception cause) {
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.cause = cause;
    }
}
