package com.calvitia.positioning;

/**
 * A step of the SDK start, for progress display.
 */
public class SdkStatusUpdate {
    public final String message;

    public SdkStatusUpdate(String message) {
        this.message = message;
    }
}
