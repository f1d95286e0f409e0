// Stand-in for the FileDownloader library's entry point (not served): takes the configuration and the download threads.
package org.wlf.filedownloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FileDownloader {
    static FileDownloadConfiguration configuration;
    static ExecutorService executor;

    public static synchronized void init(FileDownloadConfiguration configuration) {
        if (executor != null) {
            executor.shutdown();
        }
        FileDownloader.configuration = configuration;
        executor = Executors.newFixedThreadPool(configuration.threadCount, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "FileDownloader");
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
