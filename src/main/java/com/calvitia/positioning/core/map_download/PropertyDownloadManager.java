package com.calvitia.positioning.core.map_download;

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
}
