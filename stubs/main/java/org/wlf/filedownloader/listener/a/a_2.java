// Stand-in for the FileDownloader library's listener base (not served): every callback does nothing until overridden.
package org.wlf.filedownloader.listener.a;

import org.wlf.filedownloader.e_2;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public abstract class a_2 implements OnFileDownloadStatusListener {
    @Override
    public void a(e_2 info) {
    }

    @Override
    public void b(e_2 info) {
    }

    @Override
    public void c(e_2 info) {
    }

    @Override
    public void a(e_2 info, float downloadSpeed, long remainingTime) {
    }

    @Override
    public void d(e_2 info) {
    }

    @Override
    public void a(e_2 info, int retryTimes) {
    }

    @Override
    public void e(e_2 info) {
    }

    @Override
    public void a(String url, e_2 info, FileDownloadStatusFailReason failReason) {
    }
}
