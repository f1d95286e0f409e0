// Stand-in for the FileDownloader library's listener base (not served): every callback does nothing until overridden.
package org.wlf.filedownloader.listener.simple;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * Gives every status callback an empty body, so a subclass overrides only the download states it
 * handles.
 */
public abstract class OnSimpleFileDownloadStatusListener implements OnFileDownloadStatusListener {
    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo info) {
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo info) {
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo info) {
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo info, float downloadSpeed, long remainingTime) {
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo info) {
    }

    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo info, int retryTimes) {
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo info) {
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo info, FileDownloadStatusFailReason failReason) {
    }
}
