/*
 * Keeps recently chosen search results per property in a private SharedPreferences file, one JSON
 * map per property id, keyed by text and type. putRecentSearchItem loads a map, adds or replaces
 * one entry and writes the whole map back; getRecentSearchItems loads the same map and returns its
 * entries newest first. Only two result types are ever written or returned.
 */
package com.calvitia.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calvitia.ui.LibraryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class RecentSearchResultsRepository {
    private final SharedPreferences prefs;

    public RecentSearchResultsRepository(@NonNull Context context) {
        prefs = Objects.requireNonNull(context)
                .getSharedPreferences("recent_search_results", Context.MODE_PRIVATE);

        // At or below a fixed library version code, every stored key is written as null, which
        // SharedPreferences treats as removal, so earlier data is dropped.
        if (LibraryInfo.VERSION_CODE <= 4068900L) {
            prefs.getAll().keySet().forEach(key -> prefs.edit().putString(key, null).apply());
        }
    }

    @NonNull
    public List<SearchResultItem> getRecentSearchItems(int propertyId) {
        // only outdoor stores (50) and stores in a property (55) are kept as recent results
        final List<SearchResultItem> sortedResult = loadSearchResults(String.valueOf(propertyId)).values()
                .stream()
                .filter(item -> item.type == SearchResultItemType.OUTDOOR_STORE || item.type == SearchResultItemType.STORE_IN_PROPERTY)
                .collect(Collectors.toList());

        // The collected list is copied before sorting, since Collectors.toList does not promise a
        // mutable list; timestamps 100, 300, 200 come out as 300, 200, 100.
        final List<SearchResultItem> modifiableList = new ArrayList<>(sortedResult);
        modifiableList.sort((item1, item2) -> Long.compare(item2.getTimestamp(), item1.getTimestamp()));

        return modifiableList;
    }

    @NonNull
    private Map<String, SearchResultItem> loadSearchResults(@NonNull String prefKey) {
        TypeToken<Map<String, SearchResultItem>> typeToken = new TypeToken<Map<String, SearchResultItem>>() {};

        String json = prefs.getString(prefKey, null);

        // A missing or empty entry and malformed JSON both give an empty mutable map.
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        } else {
            try {
                return new Gson().fromJson(json, typeToken.getType());
            } catch (JsonSyntaxException ignore) {
                return new HashMap<>();
            }
        }
    }

    public void putRecentSearchItem(int propertyId, @NonNull SearchResultItem item) {
        if (item.type != SearchResultItemType.OUTDOOR_STORE && item.type != SearchResultItemType.STORE_IN_PROPERTY) {
            return;
        }

        // The map is read under the item's own property id but written under the propertyId
        // argument; the adapter passes item.getPropertyId() for both.
        Map<String, SearchResultItem> map = loadSearchResults(String.valueOf(item.getPropertyId()));
        String type = SearchResultItemType.asString(item.type);
        // Key is text then type, e.g. text "Cafe" gives "Cafe:" followed by the type string, so
        // each text and type pair holds one entry.
        String key = new CacheKey(type, item.text).toString();
        map.put(key, item); // if added more than once, item will be de duplicated
        prefs.edit().putString(String.valueOf(propertyId), new Gson().toJson(map)).apply();
    }

    static final class CacheKey {
        private final String type;
        private final String text;

        CacheKey(String type, String text) {
            this.type = type;
            this.text = text;
        }

        @NonNull
        @Override
        public final String toString() {
            return text + ":" + type;
        }
    }
}
