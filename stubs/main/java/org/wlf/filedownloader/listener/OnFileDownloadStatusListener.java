// Stand-in for the FileDownloader library's status listener (not served): one callback per download state.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {
    /** Waiting for a free download thread. */
    void onFileDownloadStatusWaiting(DownloadFileInfo info);

    /** Connecting. */
    void onFileDownloadStatusPreparing(DownloadFileInfo info);

    /** Connected; the transfer starts. */
    void onFileDownloadStatusPrepared(DownloadFileInfo info);

    /** Transferring: speed in KB/s, remaining time in seconds (-1 when unknown). */
    void onFileDownloadStatusDownloading(DownloadFileInfo info, float downloadSpeed, long remainingTime);

    /** Paused. */
    void onFileDownloadStatusPaused(DownloadFileInfo info);

    /** Trying again after a failure, for the given time. */
    void onFileDownloadStatusRetrying(DownloadFileInfo info, int retryTimes);

    /** Done: the file is at info.getFilePath(). */
    void onFileDownloadStatusCompleted(DownloadFileInfo info);

    /** Failed for good. */
    void onFileDownloadStatusFailed(String url, DownloadFileInfo info, FileDownloadStatusFailReason failReason);

    class FileDownloadStatusFailReason {
        public static final String TYPE_URL_ILLEGAL = "url_illegal";
        public static final String TYPE_STORAGE_SPACE_IS_FULL = "storage_space_is_full";
        public static final String TYPE_NETWORK_DENIED = "network_denied";
        public static final String TYPE_NETWORK_TIMEOUT = "network_timeout";

        private final String url;
        private final String type;
        private final String cause;
        private final String message;

        public FileDownloadStatusFailReason(String url, String type, Throwable cause) {
            this.url = url;
            this.type = type;
            this.cause = cause.toString();
            this.message = cause.getMessage();
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getCause() {
            return cause;
        }

        public String getMessage() {
            return message;
        }
    }
}
