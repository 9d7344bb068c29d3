package com.calvitia.positioning.core.models.internal;

/**
 * Where a property's data package stands on this device.
 */
public class DownloadStatus {
    /** Being checked. */
    public static final short UNKNOWN = 0;
    public static final short NOT_DOWNLOADED = 1;
    public static final short DOWNLOADING = 2;
    public static final short DOWNLOADED = 3;
    /** Downloaded, and the server has a newer package. */
    public static final short UPDATE_AVAILABLE = 4;

    private final short status;

    public DownloadStatus(short status) {
        this.status = status;
    }

    public short getStatus() {
        return status;
    }
}
