package com.calvitia.positioning;

/**
 * Why the SDK could not start or do what was asked. 9701: the host gave no activity or containers,
 * or the permission flow was aborted.
 */
public class SdkError {
    public final int code;

    public SdkError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "SdkError " + code;
    }
}
