/*
 * Downloads a property's data package from the content server in the background, one download per
 * property at a time. The package is saved as <id>.json in the app's property_packages folder, and
 * its version goes into preferences of the same name. start registers a Download in running and
 * hands download to the executor; a later start for the same property only adds listeners to it.
 * download copies the data to a .part file and posts progress to the main thread. Under the
 * instance lock it then renames the file into place and stores the version, and finally removes
 * the entry and posts the outcome. stop only raises a flag that the copy loop and the rename step
 * check.
 */
package com.calvitia.positioning.core.map_download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.calvitia.positioning.core.network.WebApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.IntConsumer;

/**
 * Downloads of the properties' data packages. Listeners are called on the main thread.
 */
public class PropertyDownloadManager {
    public interface OnCompleteListener {
        void onComplete(int propertyId);

        void onFail(int propertyId, Exception exception);
    }

    public interface OnProgressListener {
        void onProgress(int propertyId, int processedBytes, int totalBytes);
    }

    /** One running download and who waits for it. */
    private static class Download {
        final List<OnCompleteListener> completeListeners = new CopyOnWriteArrayList<>();
        final List<OnProgressListener> progressListeners = new CopyOnWriteArrayList<>();
        volatile boolean stopped;
    }

    private final WebApiClient webApiClient;
    private final ExecutorService executor;
    private final File dir;
    /** The package version of each downloaded package. */
    private final SharedPreferences versions;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Download> running = new ConcurrentHashMap<>();
    /** Told (off the main thread) of each property whose package was replaced or removed. */
    private final IntConsumer onPackageChanged;

    public PropertyDownloadManager(Context context, WebApiClient webApiClient, ExecutorService executor,
                                   IntConsumer onPackageChanged) {
        this.webApiClient = webApiClient;
        this.executor = executor;
        this.onPackageChanged = onPackageChanged;
        dir = new File(context.getFilesDir(), "property_packages");
        versions = context.getSharedPreferences("property_packages", Context.MODE_PRIVATE);
    }

    public File getPackageFile(int propertyId) {
        return new File(dir, propertyId + ".json");
    }

    public boolean isDownloading(int propertyId) {
        return running.containsKey(propertyId);
    }

    /** The version of the downloaded package, or -1 when there is none. */
    public int getDownloadedVersion(int propertyId) {
        // A package file that has no stored version reads as version 0.
        return getPackageFile(propertyId).exists() ? versions.getInt(String.valueOf(propertyId), 0) : -1;
    }

    /**
     * Downloads the property's package (recorded as packageVersion), or joins the download that
     * runs; either listener may be null.
     */
    public synchronized void start(int propertyId, int packageVersion, OnCompleteListener onComplete, OnProgressListener onProgress) {
        // start is synchronized, and so is the removal in download. A caller therefore either
        // joins a Download that is still running, whose outcome is posted only after that removal
        // and so reaches the new listeners, or starts a fresh one.
        Download download = running.get(propertyId);
        if (download == null) {
            // started is kept as a separate, effectively final variable because download is
            // reassigned and the lambda cannot capture it.
            Download started = download = new Download();
            running.put(propertyId, started);
            executor.execute(() -> download(propertyId, packageVersion, started));
        }
        if (onComplete != null) download.completeListeners.add(onComplete);
        if (onProgress != null) download.progressListeners.add(onProgress);
    }

    /** Stops the running download; its listeners get onFail. */
    public void stop(int propertyId) {
        Download download = running.get(propertyId);
        // Nothing is interrupted here. The worker sees the flag at its next read or before the
        // rename and fails with an IOException.
        if (download != null) download.stopped = true;
    }

    /** Stops any download and removes the downloaded package; false when there was none. */
    public synchronized boolean delete(int propertyId) {
        // The rename in download runs under the same lock and rechecks stopped first, so a
        // download cannot put its file in place after this delete has run.
        stop(propertyId);
        versions.edit().remove(String.valueOf(propertyId)).apply();
        boolean deleted = getPackageFile(propertyId).delete();
        onPackageChanged.accept(propertyId);
        return deleted;
    }

    private void download(int propertyId, int packageVersion, Download download) {
        // Bytes go to <id>.part and reach <id>.json only by rename, so this class never leaves a
        // partial download at the package file's path.
        File part = new File(dir, propertyId + ".part");
        Exception failure = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            HttpURLConnection connection = webApiClient.openGet("properties/" + propertyId + "/package");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                // getContentLength gives -1 when the server sends no length. Progress then reports
                // the bytes so far as the total, for example 8192 of 8192.
                int total = connection.getContentLength();
                int processed = 0;
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (download.stopped) throw new IOException("download of property " + propertyId + " stopped");
                    out.write(buffer, 0, n);
                    processed += n;
                    // This copy gives the posted lambda a fixed value while processed keeps
                    // growing.
                    int done = processed;
                    mainHandler.post(() -> {
                        for (OnProgressListener l : download.progressListeners) l.onProgress(propertyId, done, total > 0 ? total : done);
                    });
                }
            } finally {
                connection.disconnect();
            }
            synchronized (this) {
                // A failed rename is handled like a stop: the download fails and no version is
                // stored.
                if (download.stopped || !part.renameTo(getPackageFile(propertyId))) {
                    throw new IOException("download of property " + propertyId + " not kept");
                }
                versions.edit().putInt(String.valueOf(propertyId), packageVersion).apply();
            }
            // This runs on the executor thread, outside the lock.
            onPackageChanged.accept(propertyId);
        } catch (Exception e) {
            failure = e;
            // Every failure, including a stop, discards the partial file.
            part.delete();
        }
        synchronized (this) {
            // The entry is removed before the outcome is posted. When listeners run, isDownloading
            // is already false, and a new start begins a fresh download.
            running.remove(propertyId);
        }
        Exception result = failure;
        mainHandler.post(() -> {
            for (OnCompleteListener l : download.completeListeners) {
                if (result == null) l.onComplete(propertyId);
                else l.onFail(propertyId, result);
            }
        });
    }
}
