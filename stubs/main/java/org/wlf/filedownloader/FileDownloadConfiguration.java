// Stand-in for the FileDownloader library's settings (not served): folder, threads, retries, debug log, timeout.
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
    final String downloadFolder;
    final int threadCount;
    final int retryTimes;
    final boolean debug;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        downloadFolder = builder.downloadFolder != null ? builder.downloadFolder
                : builder.context.getFilesDir().getAbsolutePath();
        threadCount = builder.threadCount;
        retryTimes = builder.retryTimes;
        debug = builder.debug;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private final Context context;
        private String downloadFolder;
        private int threadCount = 1;
        private int retryTimes = 0;
        private boolean debug = false;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.context = context;
        }

        /** The folder downloads are saved in. */
        public Builder configFileDownloadDir(String downloadFolder) {
            this.downloadFolder = downloadFolder;
            return this;
        }

        /** How many downloads run at the same time (at least one). */
        public Builder configDownloadTaskSize(int threadCount) {
            this.threadCount = Math.max(1, threadCount);
            return this;
        }

        /** How many times a failed download is tried again. */
        public Builder configRetryDownloadTimes(int retryTimes) {
            this.retryTimes = Math.max(0, retryTimes);
            return this;
        }

        /** Whether each download's progress is written to the log. */
        public Builder configDebugMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Connect and read timeout in milliseconds. */
        public Builder configConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
