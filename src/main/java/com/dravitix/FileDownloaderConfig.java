/*
 * Immutable settings made through Builder. The setters change only the builder, and build copies
 * its values into a new config, so later builder changes never alter a config already built.
 */
package com.dravitix;

/**
 * Settings of {@link FileDownloader}: timeouts in milliseconds and whether partial downloads are
 * remembered between runs.
 */
public class FileDownloaderConfig {
    final int readTimeout;
    final int connectTimeout;
    final boolean databaseEnabled;

    private FileDownloaderConfig(Builder builder) {
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        databaseEnabled = builder.databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Both timeouts default to 20 seconds, and FileDownloader passes them to the connection as
         * its connect and read timeouts.
         */
        int readTimeout = 20000;
        int connectTimeout = 20000;
        boolean databaseEnabled;

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public FileDownloaderConfig build() {
            return new FileDownloaderConfig(this);
        }
    }
}
