// Stand-in for the FileDownloader library's entry point (not served): takes the configuration and the download threads, downloads over HTTP into the configured folder.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each download runs on a FileDownloader thread; the registered listeners hear of it on the main
 * thread.
 */
public class FileDownloader {
    static FileDownloadConfiguration configuration;
    static ExecutorService executor;

    private static final String TAG = "FileDownloader";
    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static final List<OnFileDownloadStatusListener> listeners =
            new CopyOnWriteArrayList<OnFileDownloadStatusListener>();

    /** What to tell each listener. */
    private interface Callback {
        void tell(OnFileDownloadStatusListener listener);
    }

    /** A failure to write the file, as opposed to one of the network. */
    private static class StorageException extends IOException {
        StorageException(String message, Throwable cause) {
            super(message, cause);
        }
    }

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

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /** Downloads the URL into the configured folder, under the last segment of its path. */
    public static void start(final String url) {
        final FileDownloadConfiguration config = FileDownloader.configuration;
        if (config == null) {
            throw new IllegalStateException("FileDownloader.init has not been called");
        }
        final DownloadFileInfo info = new DownloadFileInfo(url);
        notify(config, "waiting " + url, l -> l.onFileDownloadStatusWaiting(info));
        FileDownloader.executor.execute(() -> run(config, info));
    }

    private static void run(FileDownloadConfiguration config, DownloadFileInfo info) {
        notify(config, "preparing " + info.url, l -> l.onFileDownloadStatusPreparing(info));
        // Every attempt writes the file again from its first byte, whereas the library resumes a
        // broken download from where it stopped.
        for (int attempt = 0; ; attempt++) {
            String type;
            IOException error;
            try {
                download(config, info);
                notify(config, "completed " + info.filePath, l -> l.onFileDownloadStatusCompleted(info));
                return;
            } catch (MalformedURLException e) {
                fail(config, info, FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, e);
                return;
            } catch (StorageException e) {
                fail(config, info, FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, e);
                return;
            } catch (SocketTimeoutException e) {
                type = FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT;
                error = e;
            } catch (IOException e) {
                type = FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
                error = e;
            }
            if (attempt >= config.retryTimes) {
                fail(config, info, type, error);
                return;
            }
            final int times = attempt + 1;
            notify(config, "retrying " + info.url + " (" + times + ") after " + error,
                    l -> l.onFileDownloadStatusRetrying(info, times));
        }
    }

    private static void download(FileDownloadConfiguration config, DownloadFileInfo info) throws IOException {
        if (info.url == null) {
            throw new MalformedURLException("no URL");
        }
        URL url = new URL(info.url);
        String name = new File(url.getPath()).getName();
        File file = new File(config.downloadFolder, name.isEmpty() ? "download" : name);
        info.filePath = file.getAbsolutePath();

        URLConnection opened = url.openConnection();
        if (!(opened instanceof HttpURLConnection)) {
            throw new MalformedURLException("not an HTTP URL: " + info.url);
        }
        HttpURLConnection connection = (HttpURLConnection) opened;
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.connectTimeout);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            long total = connection.getContentLength();
            File folder = file.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new StorageException("cannot create " + folder, null);
            }
            if (total > 0 && folder.getUsableSpace() < total) {
                throw new StorageException("not enough space for " + total + " bytes", null);
            }
            notify(config, "prepared " + info.url + " (" + total + " bytes)", l -> l.onFileDownloadStatusPrepared(info));
            transfer(config, info, connection.getInputStream(), file, total);
        } finally {
            connection.disconnect();
        }
    }

    private static void transfer(FileDownloadConfiguration config, DownloadFileInfo info, InputStream in,
                                 File file, long total) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            throw new StorageException("cannot write " + file, e);
        }
        boolean done = false;
        try {
            byte[] buffer = new byte[8192];
            long received = 0;
            long start = System.currentTimeMillis();
            long lastReport = start;
            int count;
            while ((count = in.read(buffer)) != -1) {
                try {
                    out.write(buffer, 0, count);
                } catch (IOException e) {
                    throw new StorageException("cannot write " + file, e);
                }
                received += count;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    final float speed = received / 1024f / ((now - start) / 1000f);
                    final long remaining = total > 0 && speed > 0
                            ? (long) Math.ceil((total - received) / 1024f / speed) : -1;
                    notify(config, "downloading " + info.url + " " + received + "/" + total,
                            l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
                }
            }
            try {
                out.close();
            } catch (IOException e) {
                throw new StorageException("cannot write " + file, e);
            }
            done = true;
        } finally {
            in.close();
            if (!done) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                // A partial file is deleted here, where the library keeps it so that the download
                // can be resumed later.
                file.delete();
            }
        }
    }

    private static void fail(FileDownloadConfiguration config, DownloadFileInfo info, String type,
                             IOException error) {
        final FileDownloadStatusFailReason reason =
                new FileDownloadStatusFailReason(info.url, type, error);
        notify(config, "failed " + info.url + ": " + type + " " + error,
                l -> l.onFileDownloadStatusFailed(info.url, info, reason));
    }

    private static void notify(FileDownloadConfiguration config, String status,
                               final Callback callback) {
        if (config.debug) {
            Log.d(TAG, status);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener listener : listeners) {
                    callback.tell(listener);
                }
            }
        });
    }
}
