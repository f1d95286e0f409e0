// Stand-in for the FileDownloader library's download info (not served): one download's URL and file.
package org.wlf.filedownloader;

public class DownloadFileInfo {
    final String url;
    volatile String filePath;

    DownloadFileInfo(String url) {
        this.url = url;
    }

    /** The path of the downloaded file (null until the URL has been read). */
    public String getFilePath() {
        return filePath;
    }
}
