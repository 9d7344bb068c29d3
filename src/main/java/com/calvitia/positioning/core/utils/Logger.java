package com.calvitia.positioning.core.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Log lines of the core, tagged with the calling class and method.
 */
public class Logger {
    private static final String TAG = "Calvitia";

    /** Verbose trace: the format is filled with the arguments; surplus arguments are appended. */
    public static void vv(String format, Object... args) {
        if (!Log.isLoggable(TAG, Log.VERBOSE)) return;
        String text = format + (args.length > 0 ? " " + Arrays.toString(args) : "");
        if (format.contains("%")) {
            try {
                text = String.format(Locale.US, format, args);
            } catch (IllegalFormatException ignored) {
            }
        }
        Log.v(TAG, caller() + text);
    }

    public static void wtf(String message) {
        Log.w(TAG, caller() + message);
    }

    public static void wtf(Throwable throwable, String message) {
        Log.w(TAG, caller() + message, throwable);
    }

    /** Logs the message with the current stack trace. */
    public static void dStacktrace(String message) {
        Log.d(TAG, caller() + message, new Throwable("stack trace"));
    }

    private static String caller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : stack) {
            String name = e.getClassName();
            if (!name.equals(Logger.class.getName()) && !name.startsWith("java.") && !name.startsWith("dalvik.")
                    && !name.startsWith("jdk.")) {
                return name.substring(name.lastIndexOf('.') + 1) + "." + e.getMethodName() + ": ";
            }
        }
        return "";
    }
}
