package com.calvitia.ui.data.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Singleton SQLite helper for the entities the user marked as favourite or viewed. One row per
 * place: property, building, entity, floor and name key. Its methods run synchronously on the
 * calling thread.
 */
public class SavedEntitiesDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "saved_entities_database";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "saved_entities";
    private static final String KEY_SELECTION =
            "PROPERTY_ID = ? AND BUILDING_ID = ? AND ENTITY_ID = ? AND FLOOR_ID = ? AND ENTITY_NAME_KEY = ?";

    private static SavedEntitiesDbHelper instance;

    public static synchronized SavedEntitiesDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SavedEntitiesDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private SavedEntitiesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "PROPERTY_ID INTEGER NOT NULL, " + "BUILDING_ID INTEGER NOT NULL, " + "ENTITY_ID INTEGER NOT NULL, "
                + "FLOOR_ID INTEGER NOT NULL, " + "ENTITY_NAME_KEY TEXT NOT NULL, " + "IS_FAVORITE INTEGER NOT NULL DEFAULT 0, "
                + "LAST_VIEWED INTEGER, "
                + "UNIQUE(PROPERTY_ID, BUILDING_ID, ENTITY_ID, FLOOR_ID, ENTITY_NAME_KEY)" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns the stored row of the place, or null when none is stored.
     */
    public SavedEntitiesEntity getSavedEntity(int propertyId, int buildingId, int entityId, int floorId, String entityNameKey) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(TABLE_NAME, new String[]{"IS_FAVORITE"}, KEY_SELECTION,
                keyArgs(propertyId, buildingId, entityId, floorId, entityNameKey), null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new SavedEntitiesEntity(cursor.getInt(0) != 0);
        }
    }

    /**
     * Writes the given columns into the place's row, creating the row first when it is missing.
     */
    public void upsert(int propertyId, int buildingId, int entityId, int floorId, String entityNameKey, ContentValues changes) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String[] args = keyArgs(propertyId, buildingId, entityId, floorId, entityNameKey);
            if (db.update(TABLE_NAME, changes, KEY_SELECTION, args) == 0) {
                ContentValues row = new ContentValues(changes);
                row.put("PROPERTY_ID", propertyId);
                row.put("BUILDING_ID", buildingId);
                row.put("ENTITY_ID", entityId);
                row.put("FLOOR_ID", floorId);
                row.put("ENTITY_NAME_KEY", nameKey(entityNameKey));
                db.insertOrThrow(TABLE_NAME, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String[] keyArgs(int propertyId, int buildingId, int entityId, int floorId, String entityNameKey) {
        return new String[]{String.valueOf(propertyId), String.valueOf(buildingId), String.valueOf(entityId),
                String.valueOf(floorId), nameKey(entityNameKey)};
    }

    /**
     * A missing name key is stored as "", since the UNIQUE key treats NULLs as all different.
     */
    private static String nameKey(String entityNameKey) {
        return entityNameKey == null ? "" : entityNameKey;
    }

    /**
     * A stored place's row, as far as it is read.
     */
    public static class SavedEntitiesEntity {
        private final boolean favorite;

        SavedEntitiesEntity(boolean favorite) {
            this.favorite = favorite;
        }

        public boolean isFavorite() {
            return favorite;
        }
    }
}
