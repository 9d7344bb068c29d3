/*
 * Keeps saved routes in one SQLite table behind a single shared helper obtained through
 * getInstance. onCreate builds the table with unique route names and unique itineraries plus an
 * index on itinerary, and any version change, up or down, drops the table and rebuilds it,
 * discarding stored routes. The other methods run their SQL directly on the calling thread and
 * return the raw SQLite result or a boolean derived from it.
 */
package com.calvitia.ui.data.local.db.savedroutes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SavedRouteDbHelper extends SQLiteOpenHelper {

    private static final String SAVED_ROUTES_DATABASE_NAME = "saved_routes_database";
    private static final int SAVED_ROUTES_DATABASE_VERSION = 1;
    private static final String ROUTES_TABLE_NAME = "SavedRouteItem";
    private static final String ITINERARY_INDEX_NAME = "itinerary_index";

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still produce only one
     * helper.
     */
    private static SavedRouteDbHelper instance;

    public static synchronized SavedRouteDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SavedRouteDbHelper(context);
        }
        return instance;
    }

    private SavedRouteDbHelper(Context context) {
        super(context, SAVED_ROUTES_DATABASE_NAME, null, SAVED_ROUTES_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraints make a second route with an already used name or itinerary fail
        // to insert; saveDate is the only column allowed to be null.
        String createTableQuery = "CREATE TABLE IF NOT EXISTS " + ROUTES_TABLE_NAME + "( " + "routeId INTEGER PRIMARY KEY AUTOINCREMENT, " + "routeName TEXT UNIQUE NOT NULL, " + "itinerary TEXT UNIQUE NOT NULL, " + "propertyId INTEGER NOT NULL, " + "saveDate INTEGER" + ");";
        db.execSQL(createTableQuery);
        // execSQL runs only a single statement, so the index is created separately
        String createIndexQuery = "CREATE INDEX IF NOT EXISTS " + ITINERARY_INDEX_NAME + " ON " + ROUTES_TABLE_NAME + "(itinerary);";
        db.execSQL(createIndexQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schema changes drop every saved route instead of migrating it.
        String dropTableQuery = "DROP TABLE IF EXISTS " + ROUTES_TABLE_NAME;
        db.execSQL(dropTableQuery);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropTableQuery = "DROP TABLE IF EXISTS " + ROUTES_TABLE_NAME;
        db.execSQL(dropTableQuery);
        onCreate(db);
    }

    public long insertSavedRoute(SavedRouteItem route) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("routeName", route.getRouteName());
        values.put("itinerary", route.getItinerary());
        values.put("propertyId", route.getPropertyId());
        values.put("saveDate", route.getSaveDate());
        // insert returns the new routeId, or -1 when a NOT NULL or UNIQUE constraint rejects the
        // row, for example saving an itinerary that is already stored.
        return db.insert(ROUTES_TABLE_NAME, null, values);
    }

    public List<SavedRouteItem> getSavedRoutesByPropertyId(int propertyId) {
        List<SavedRouteItem> saveRoutes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // A property with no routes yields an empty list rather than null.
        String selectQuery = "SELECT * FROM " + ROUTES_TABLE_NAME + " WHERE propertyId = " + propertyId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty result, so the do-while body only runs when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                SavedRouteItem route = new SavedRouteItem(cursor.getInt(cursor.getColumnIndexOrThrow("routeId")), cursor.getString(cursor.getColumnIndexOrThrow("routeName")), cursor.getString(cursor.getColumnIndexOrThrow("itinerary")), cursor.getInt(cursor.getColumnIndexOrThrow("propertyId")), cursor.getLong(cursor.getColumnIndexOrThrow("saveDate")));
                saveRoutes.add(route);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return saveRoutes;
    }

    public boolean updateRouteName(int routeId, String newRouteName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts other routes already using the new name; excluding routeId lets a route keep its
        // current name, and returning false early avoids the UNIQUE violation the update would
        // hit.
        String checkQuery = "SELECT COUNT(*) FROM " + ROUTES_TABLE_NAME + " WHERE routeName = ? AND routeId != ?";
        Cursor cursor = db.rawQuery(checkQuery, new String[]{newRouteName, String.valueOf(routeId)});
        // COUNT(*) always yields exactly one row, so the result of moveToFirst needs no check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("routeName", newRouteName);
        int rowsAffected = db.update(ROUTES_TABLE_NAME, values, "routeId = ?", new String[]{String.valueOf(routeId)});
        // Also false when no route has this routeId.
        return rowsAffected > 0;
    }

    public int deleteSavedRoute(int routeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // routeId is the primary key, so this returns 1 when the route existed and 0 otherwise.
        return db.delete(ROUTES_TABLE_NAME, "routeId = ?", new String[]{String.valueOf(routeId)});
    }

    public boolean doesRouteExist(String itinerary) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + ROUTES_TABLE_NAME + " WHERE itinerary = ?";
        Cursor cursor = db.rawQuery(query, new String[]{itinerary});
        // Matches the itinerary text exactly; any matching row makes this true.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
}
