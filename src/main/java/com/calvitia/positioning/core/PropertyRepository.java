/*
 * Loads and caches two kinds of property content: the catalogue of property infos, fetched from
 * the web API's properties endpoint, and per-property package data read from files the download
 * manager provides. getInfos makes concurrent requests share one fetch on the executor, writes the
 * raw JSON to a file on success and falls back to that file on failure. storedInfos and the per-id
 * lookups use the cache or the file without fetching. Package data is parsed on its first getData
 * and kept until forget drops it. One Gson instance, with custom mercator, hours and floor
 * deserializers, parses both kinds.
 */
package com.calvitia.positioning.core;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.internal.PropertyData;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.Hours;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * The content the core reads: the property catalogue (fetched from the content server and kept in
 * the app's files, so a downloaded property opens offline) and the downloaded packages' data.
 */
public class PropertyRepository {
    private final WebApiClient webApiClient;
    private final PropertyDownloadManager downloadManager;
    private final ExecutorService executor;
    private final File catalogueFile;
    /**
     * Shared with package parsing through getData and getGson, so these adapters shape both the
     * catalogue and the packages; plain dates use yyyy-MM-dd.
     */
    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd")
            .registerTypeAdapter(Mercator.class, (JsonDeserializer<Mercator>) (json, type, ctx) -> {
                JsonObject o = json.getAsJsonObject();
                // Positions arrive as lat and lon and are turned into mercator coordinates at
                // parse time.
                return MapCalc.toMercator(o.get("lat").getAsDouble(), o.get("lon").getAsDouble());
            })
            .registerTypeAdapter(Hours.class, (JsonDeserializer<Hours>) (json, type, ctx) -> {
                JsonObject o = json.getAsJsonObject();
                int open = minutes(o.get("open").getAsString()), close = minutes(o.get("close").getAsString());
                // Times are minutes after midnight, and a close earlier than the open is taken as
                // past midnight: open 22:00 is 1320, close 02:00 is 120, stored as 120 + 1440 =
                // 1560.
                return new Hours(o.get("dayOfWeek").getAsInt(), open, close < open ? close + 24 * 60 : close);
            })
            .registerTypeAdapter(FloorInfo.class, (JsonDeserializer<FloorInfo>) (json, type, ctx) -> {
                JsonObject o = json.getAsJsonObject();
                // Fields are read by name, so a missing one makes the whole parse fail.
                return new FloorInfo(o.get("floorId").getAsInt(), o.get("buildingId").getAsInt(), o.get("order").getAsInt(),
                        o.get("shortName").getAsString(), o.get("longName").getAsString());
            })
            .create();

    /** The catalogue as last read; null until known. */
    private volatile Map<Integer, PropertyInfo> infos;
    /**
     * Filled by readCatalogue from both the fetched and the kept copy; entries are never removed.
     */
    private final Map<Integer, Integer> packageVersions = new ConcurrentHashMap<>();
    /**
     * Guarded by this: fetching makes concurrent getInfos calls share one fetch, and fetched lets
     * later calls skip the server.
     */
    private boolean fetched, fetching;
    private final List<Consumer<Map<Integer, PropertyInfo>>> pendingInfos = new ArrayList<>();
    /**
     * Parsed package data by property id; getData fills it and forget empties one id.
     */
    private final Map<Integer, PropertyData> loaded = new ConcurrentHashMap<>();

    public PropertyRepository(Context context, WebApiClient webApiClient, PropertyDownloadManager downloadManager,
                              ExecutorService executor) {
        this.webApiClient = webApiClient;
        this.downloadManager = downloadManager;
        this.executor = executor;
        catalogueFile = new File(context.getFilesDir(), "property_catalogue.json");
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        // Expects H:MM or HH:MM, so 09:30 gives 570; text without a colon throws.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Hands the catalogue to the consumer (on the executor's thread): at once once fetched, else
     * after a fetch from the server; when that fails, the copy kept from an earlier fetch (or null).
     */
    public void getInfos(Consumer<Map<Integer, PropertyInfo>> consumer) {
        synchronized (this) {
            // Until a fetch succeeds every caller is queued and only the first starts a fetch;
            // after a failed fetch fetched stays false, so the next call tries the server again.
            if (!fetched) {
                pendingInfos.add(consumer);
                if (!fetching) {
                    fetching = true;
                    executor.execute(this::fetchCatalogue);
                }
                return;
            }
        }
        // Once fetched, the cached map is handed over on the executor, not on the caller's thread.
        executor.execute(() -> consumer.accept(infos));
    }

    private void fetchCatalogue() {
        try {
            String json = webApiClient.get("properties");
            // Parsing comes before writing, so a response that does not parse leaves the kept file
            // unchanged.
            Map<Integer, PropertyInfo> read = readCatalogue(json);
            Files.write(catalogueFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
            // infos is volatile, so readers on other threads see the new map once it is set.
            infos = read;
            synchronized (this) {
                fetched = true;
            }
        } catch (Exception e) {
            Logger.wtf(e, "property catalogue fetch failed");
            // Falls back to the kept copy: an infos already set stays, otherwise the file is read,
            // and null remains when the file is missing or unreadable.
            storedInfos();
        }
        // Queued consumers are taken under the lock and called outside it, so a consumer that
        // calls getInfos again does not block on this object and can start a new fetch.
        List<Consumer<Map<Integer, PropertyInfo>>> consumers;
        synchronized (this) {
            fetching = false;
            consumers = new ArrayList<>(pendingInfos);
            pendingInfos.clear();
        }
        for (Consumer<Map<Integer, PropertyInfo>> consumer : consumers) consumer.accept(infos);
    }

    /** The catalogue as known, reading the kept copy when nothing was fetched yet; null when none. */
    public Map<Integer, PropertyInfo> storedInfos() {
        // The file is read only while nothing is cached, so once a map is set later calls never
        // touch disk.
        if (infos == null && catalogueFile.exists()) {
            try {
                infos = readCatalogue(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                Logger.wtf(e, "kept property catalogue unreadable");
            }
        }
        return infos;
    }

    /** Whether the catalogue was fetched from the server in this run. */
    public synchronized boolean isFetched() {
        return fetched;
    }

    private Map<Integer, PropertyInfo> readCatalogue(String json) {
        Map<Integer, PropertyInfo> read = new LinkedHashMap<>();
        // The catalogue is a JSON array of properties, and each one is reshaped before Gson maps
        // it.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject property = element.getAsJsonObject();
            JsonObject buildings = new JsonObject();
            for (JsonElement b : property.getAsJsonArray("buildings")) {
                JsonObject building = b.getAsJsonObject();
                JsonArray urls = new JsonArray();
                // Cover image URLs are made absolute before parsing, so PropertyInfo holds full
                // links.
                for (JsonElement url : building.getAsJsonArray("coverImagesUrls")) urls.add(absoluteUrl(url.getAsString()));
                building.add("coverImagesUrls", urls);
                // Buildings are re-keyed into an object by their id string, which Gson reads into
                // buildingInfos as a map keyed by building id.
                buildings.add(building.get("buildingId").getAsString(), building);
            }
            property.add("buildingInfos", buildings);
            PropertyInfo info = gson.fromJson(property, PropertyInfo.class);
            // A repeated property id replaces the earlier info but keeps its first position in the
            // LinkedHashMap.
            read.put(info.getPropertyId(), info);
            // Stored as each property is read, so a read that fails part-way keeps the versions of
            // the properties before the failure.
            packageVersions.put(info.getPropertyId(), property.get("packageVersion").getAsInt());
        }
        return Collections.unmodifiableMap(read);
    }

    public String absoluteUrl(String url) {
        // Relative paths get the API base URL in front; null, empty and anything with a scheme
        // pass through, so img/a.png becomes the base URL followed by img/a.png.
        return url == null || url.isEmpty() || url.contains("://") ? url : webApiClient.getBaseUrl() + url;
    }

    /** The catalogue's package version of a property, or -1 when unknown. */
    public int getPackageVersion(int propertyId) {
        Integer version = packageVersions.get(propertyId);
        // -1 also results before any catalogue has been read.
        return version == null ? -1 : version;
    }

    public PropertyInfo getInfo(int propertyId) {
        // May read the kept file on first use; it never fetches.
        Map<Integer, PropertyInfo> known = storedInfos();
        return known == null ? null : known.get(propertyId);
    }

    public BuildingInfo getBuildingInfo(int buildingId) {
        Map<Integer, PropertyInfo> known = storedInfos();
        if (known == null) return null;
        // Every property is scanned because only a building id is given; the first property
        // holding that id wins.
        for (PropertyInfo info : known.values()) {
            BuildingInfo building = info.getBuildingInfos().get(buildingId);
            if (building != null) return building;
        }
        return null;
    }

    /** The data of a downloaded property (read from its package on first use), or null. */
    public PropertyData getData(int propertyId) {
        // Data already loaded is returned without taking the lock.
        PropertyData data = loaded.get(propertyId);
        if (data != null) return data;
        // Checked again under the lock, so two threads asking for the same package parse it only
        // once.
        synchronized (loaded) {
            data = loaded.get(propertyId);
            File file = downloadManager.getPackageFile(propertyId);
            // A missing file or a failed parse returns null and caches nothing, so a later call
            // tries again.
            if (data == null && file.exists()) {
                try {
                    String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    // absoluteUrl is passed so that URLs in the package resolve against the same
                    // base as the catalogue.
                    data = new PropertyData(propertyId, json, gson, this::absoluteUrl);
                    loaded.put(propertyId, data);
                } catch (IOException | RuntimeException e) {
                    Logger.wtf(e, "package of property " + propertyId + " unreadable");
                }
            }
            return data;
        }
    }

    /** Drops the data read of a property, after its package changed. */
    public void forget(int propertyId) {
        // The next getData re-reads the package file; callers holding the old object keep it.
        loaded.remove(propertyId);
    }

    /** The data of the downloaded property holding the building, or null. */
    public PropertyData getDataOfBuilding(int buildingId) {
        BuildingInfo building = getBuildingInfo(buildingId);
        // Null when the building is unknown, has no property id, or its property's package is not
        // downloaded or not readable.
        return building == null || building.getPropertyId() == null ? null : getData(building.getPropertyId());
    }

    public Gson getGson() {
        return gson;
    }
}
