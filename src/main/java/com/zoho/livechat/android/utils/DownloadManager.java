package com.zoho.livechat.android.utils;

import android.os.Handler;
import android.os.Looper;

import com.zoho.livechat.android.ui.listeners.CompletionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files from the chat server into {@link FileStorage}, one job per URL. A file appears
 * under its name only once it is complete, so a stored file's length tells callers whether it is
 * downloaded (FormStorage marks it too); failed and cancelled jobs leave nothing behind.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final Map<String, Job> jobs = new HashMap<>();
    /**
     * A cached pool gives each concurrent download its own thread, with no upper limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized boolean isDownloading(String url) {
        return jobs.containsKey(url);
    }

    /**
     * Starts fetching url into the stored file of this name, unless that URL is being fetched
     * already. A size above 0 is the least length the file must have to count as complete. The
     * listener (may be null) runs on the main thread when the job ends, done or failed, not when
     * it is cancelled.
     */
    public synchronized void download(String url, String name, long size, CompletionListener listener) {
        // Jobs are keyed by URL, so a second request for a running URL joins that job and its name
        // and size are ignored.
        Job job = jobs.get(url);
        if (job == null) {
            job = new Job(url, FileStorage.INSTANCE.getFile(name), size);
            jobs.put(url, job);
            executor.execute(job);
        }
        // Adding after execute still reaches the job: finish takes the same lock, so a listener is
        // either in the list it returns or not attached at all.
        addListener(url, listener);
    }

    public synchronized void addListener(String url, CompletionListener listener) {
        Job job = jobs.get(url);
        if (job != null && listener != null) {
            job.listeners.add(listener);
        }
    }

    public synchronized void cancel(String url) {
        // Removing the entry at once lets a new download of this URL start a fresh job while the
        // old one stops at its next read.
        Job job = jobs.remove(url);
        if (job != null) {
            job.cancelled = true;
        }
    }

    private synchronized List<CompletionListener> finish(Job job) {
        // Only removes the entry if it still maps to this job, so a cancelled job does not remove
        // the new job that replaced it.
        if (jobs.get(job.url) == job) {
            jobs.remove(job.url);
        }
        return job.cancelled ? new ArrayList<CompletionListener>() : job.listeners;
    }

    private class Job implements Runnable {
        final String url;
        final File file;
        final long size;
        final List<CompletionListener> listeners = new ArrayList<>();
        volatile boolean cancelled;

        Job(String url, File file, long size) {
            this.url = url;
            this.file = file;
            this.size = size;
        }

        @Override
        public void run() {
            File part = null;
            try {
                file.getParentFile().mkdirs();
                // The part file sits in the target folder so the rename stays on one filesystem,
                // and its unique name keeps parallel jobs apart; a name under three characters
                // makes createTempFile throw.
                part = File.createTempFile(file.getName(), ".part", file.getParentFile());
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status but 200 fails the job; the exception is logged below and the
                // listeners still run.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("Download answered " + connection.getResponseCode() + ": " + url);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while (!cancelled && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                // A body shorter than size is dropped as incomplete; with size 0 any length
                // counts, even empty.
                if (!cancelled && part.length() >= size) {
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("Cannot store " + file);
                    }
                    // Marked only after the rename, so the flag never names a partial file.
                    FormStorage.setDownloaded(file.getName());
                }
            } catch (Exception e) {
                ChatUtils.logException(e);
            }
            if (part != null) {
                // After a successful rename the part no longer exists, so this only clears failed
                // or cancelled leftovers.
                part.delete();
            }
            // Listeners run after failures too, so they must check the stored file themselves.
            for (final CompletionListener listener : finish(this)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete();
                    }
                });
            }
        }
    }
}
