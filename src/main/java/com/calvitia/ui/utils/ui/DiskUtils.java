package com.calvitia.ui.utils.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Keeps objects as JSON in the app's private storage, one per key, across app restarts.
 */
public class DiskUtils {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public DiskUtils(Context context) {
        prefs = context.getSharedPreferences("disk_utils", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key or the stored JSON does not fit type.
     */
    public <T> T loadFromDisk(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public void saveToDisk(String key, Object value) {
        prefs.edit().putString(key, gson.toJson(value)).apply();
    }

    public void clearDisk(String key) {
        prefs.edit().remove(key).apply();
    }
}
