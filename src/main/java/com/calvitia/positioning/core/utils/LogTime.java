package com.calvitia.positioning.core.utils;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures how long named steps take and logs the durations.
 */
public class LogTime {
    private static final LogTime INSTANCE = new LogTime();
    private final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    public static LogTime getInstance() {
        return INSTANCE;
    }

    /** A running measurement; {@link #end()} logs its duration. */
    public static class Ref {
        private final String name;
        private final long start = SystemClock.elapsedRealtime();

        Ref(String name) {
            this.name = name;
        }

        public void end() {
            Logger.vv("%s took %d ms", name, SystemClock.elapsedRealtime() - start);
        }
    }

    public Ref start(String name) {
        return new Ref(name);
    }

    /** Starts (or restarts) the measurement kept under this name. */
    public void forceStart(String name) {
        starts.put(name, SystemClock.elapsedRealtime());
    }

    public void end(String name) {
        Long start = starts.remove(name);
        if (start != null) Logger.vv("%s took %d ms", name, SystemClock.elapsedRealtime() - start);
    }
}
