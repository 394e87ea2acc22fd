/*
 * Replacement for the download library's manager: downloads each request's URL to its file on a thread of its
 * own, retrying as asked, and calls back on the main thread; a cancelled download stops and leaves no file.
 */
package com.coolerfall.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
    private final AtomicInteger lastId = new AtomicInteger();
    private final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Starts the download; returns its id. */
    public int add(final DownloadRequest request) {
        final int id = lastId.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        });
        return id;
    }

    public void cancel(int downloadId) {
        cancelled.add(downloadId);
    }

    private void download(final int id, final DownloadRequest request) {
        int status = 0;
        String message = "";
        for (int attempt = 0; attempt <= request.retryTime; attempt++) {
            try {
                if (attempt > 0) {
                    Thread.sleep(request.retryIntervalMillis);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                try {
                    status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        message = "HTTP " + status;
                        continue;
                    }
                    transfer(id, request, connection);
                    return;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                message = "" + e;
            } catch (InterruptedException e) {
                return;
            }
        }
        final int failedStatus = status;
        final String failure = message;
        main.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onFailure(id, failedStatus, failure);
            }
        });
    }

    private void transfer(final int id, final DownloadRequest request, HttpURLConnection connection) throws IOException {
        final long total = connection.getContentLengthLong();
        main.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onStart(id, total);
            }
        });
        File file = new File(request.destinationFilePath);
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        InputStream in = connection.getInputStream();
        FileOutputStream out = new FileOutputStream(part);
        long written = 0;
        long lastProgress = System.currentTimeMillis();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (cancelled.contains(id)) {
                    part.delete();
                    return;
                }
                out.write(buffer, 0, n);
                written += n;
                if (System.currentTimeMillis() - lastProgress >= request.progressIntervalMillis) {
                    lastProgress = System.currentTimeMillis();
                    final long progress = written;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onProgress(id, progress, total);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onSuccess(id, file.getPath());
            }
        });
    }
}
