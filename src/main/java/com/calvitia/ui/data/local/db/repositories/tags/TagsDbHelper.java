/*
 * Stores tags in one SQLite table named tags inside the database tagsDb, mapping each Tag to a row
 * and back. Writes go through insertTag and the delete methods, while reads go through the query
 * methods, which turn rows into Tag objects via cursorToTag. The database version follows the
 * library version code, and any change to it, up or down, drops the table and recreates it empty.
 * Row ids come from SQLite's autoincrement and become each Tag's id when read back.
 */
package com.calvitia.ui.data.local.db.repositories.tags;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calvitia.positioning.LibraryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsDbHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = (int) LibraryInfo.VERSION_CODE;

    public static final String TAG_TYPE_DEFAULT = "default";
    public static final String TAG_TYPE_1 = "type1";
    public static final String TAG_TYPE_2 = "type2";
    public static final String TAG_TYPE_3 = "type3";
    public static final String TAG_TYPE_4 = "type4";

    TagsDbHelper(Context context) {
        super(context, "tagsDb", null, DB_VERSION);
    }

    /**
     * X, Y and Z are TEXT columns, so the doubles written by insertTag are kept as text and parsed
     * back with Double.parseDouble in cursorToTag; IF NOT EXISTS keeps a repeated call harmless.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Creating the Tags table where tags metadata will be stored
        String sql = "CREATE TABLE IF NOT EXISTS tags(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT," + "TITLE TEXT NOT NULL," + "ICON" +
                " INTEGER NOT NULL," + "ICON_SIZE REAL NOT NULL," + "PROPERTY_ID INTEGER NOT NULL," + "BUILDING_ID" +
                " INTEGER NOT NULL," + "FLOOR_ID INTEGER NOT NULL," + "X TEXT NOT NULL," + "Y TEXT NOT NULL," +
                "Z TEXT NOT NULL," + "TAG_TYPE TEXT NOT NULL," + "CREATION_TIMESTAMP INTEGER" + ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping rather than migrating discards every stored tag; onCreate then builds the empty
        // table again.
        db.execSQL("DROP TABLE IF EXISTS tags");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled the same way, so moving to an older library version also empties
        // the table.
        db.execSQL("DROP TABLE IF EXISTS tags");
        onCreate(db);
    }

    /**
     * Returns every readable tag with the given property id, in no guaranteed order; rows
     * cursorToTag cannot read are left out, and an empty list comes back when nothing matches.
     */
    final List<Tag> getTagsForProperty(int propertyId) {
        List<Tag> tags = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        try (Cursor cursor = db.query("tags", null, "PROPERTY_ID=?",
                new String[]{String.valueOf(propertyId)}, null, null, null)) {

            if (cursor == null || cursor.isClosed()) {
                return tags;
            }
            while (cursor.moveToNext()) {
                Tag tag = cursorToTag(cursor);
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }

    /**
     * Writes the tag as a new row and returns its row id cast to int, or -1 if the insert fails.
     * ID is not put, so SQLite assigns the next autoincrement value, and the Tag object passed in
     * keeps its old id.
     */
    final int insertTag(Tag tag) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("TITLE", tag.getTitle());
        contentValues.put("ICON", tag.getTagIcon());
        contentValues.put("ICON_SIZE", tag.getTagIconSize());
        contentValues.put("PROPERTY_ID", tag.getPropertyId());
        contentValues.put("BUILDING_ID", tag.getBuildingId());
        contentValues.put("FLOOR_ID", tag.getFloorId());
        contentValues.put("X", tag.getX());
        contentValues.put("Y", tag.getY());
        contentValues.put("Z", tag.getZ());
        contentValues.put("TAG_TYPE", tag.getTagType());
        // The stored timestamp is the insert time, not the tag's own lastUpdatedTimeStamp;
        // cursorToTag later reads it back into that field.
        contentValues.put("CREATION_TIMESTAMP", System.currentTimeMillis());

        long tagsId = db.insertWithOnConflict("tags", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);

        return (int) tagsId;
    }

    /**
     * Same reading loop as getTagsForProperty but without a filter, so tags of every property are
     * returned.
     */
    final List<Tag> getAllTags() {
        List<Tag> tags = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        try (Cursor cursor = db.query("tags", null, null, null, null, null, null)) {
            if (cursor == null || cursor.isClosed()) {
                return tags;
            }

            while (cursor.moveToNext()) {
                Tag tag = cursorToTag(cursor);
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }

    /**
     * A null or empty query gives an empty list without touching the database.
     */
    public List<Tag> searchTagsByQuery(int propertyId, String query) {
        List<Tag> tags = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            return tags;
        }

        SQLiteDatabase db = getReadableDatabase();

        // The query is wrapped as %query%, so it matches anywhere in the title; SQLite's LIKE
        // ignores ASCII case, so "caf" finds "Cafe", and any % or _ in the query act as wildcards.
        try (Cursor cursor = db.query("tags", null, "PROPERTY_ID=? AND TITLE LIKE ?",
                new String[]{String.valueOf(propertyId), "%"+query+"%"},null, null, null)) {
            if (cursor == null || cursor.isClosed()) {
                return tags;
            }

            while (cursor.moveToNext()) {
                Tag tag = cursorToTag(cursor);
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }

    /**
     * Returns the tag with this id, or null when no row has it or the row cannot be read; ID is
     * the primary key, so at most one row matches.
     */
    final Tag getTag(int id) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor =
                     db.rawQuery("select * from tags where ID='" + id + "'", null)) {
            if (cursor == null || cursor.isClosed()) {
                return null;
            }

            if (cursor.moveToFirst()) {
                return cursorToTag(cursor);
            }
        }

        return null;
    }

    /**
     * Loads the tags whose ids are in the list, with one ? placeholder per id: for [3, 7] the
     * selection becomes ID in (?,?) with args {"3","7"}.
     */
    final ArrayList<Tag> getTags(ArrayList<Integer> tagIds) {
        ArrayList<Tag> tags = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] args = toStrings(tagIds);
        Cursor cursor = db.query("tags", null,
                String.format("ID in (%s)", TextUtils.join(",", Collections.nCopies(args.length, "?"))),
                args, null, null, null);
        if (cursor == null || cursor.isClosed()) {
            if (cursor != null) {
                cursor.close();
            }

            return tags;
        }
        while (cursor.moveToNext()) {
            Tag tag = cursorToTag(cursor);
            tags.add(tag);
        }
        cursor.close();

        return tags;
    }

    private static String[] toStrings(List<Integer> numbers) {
        // Returns an empty array for null or empty input, so "ID in ()" matches no row.
        if ((numbers == null) || (numbers.isEmpty())) {
            return new String[0];
        }

        String[] strings = new String[numbers.size()];
        if (numbers.size() > 0) {
            for (int i = 0; i < numbers.size(); i++) {
                strings[i] = numbers.get(i).toString();
            }
        }

        return strings;
    }

    /**
     * Builds a Tag from the current cursor row, parsing the coordinates from text, then fills in
     * id, icon, icon size and the insert timestamp. A missing column or unparsable coordinate
     * throws and yields null.
     */
    private static Tag cursorToTag (Cursor cursor) {
        try {
            Tag tag = new Tag(cursor.getString(cursor.getColumnIndexOrThrow("TAG_TYPE")),
                    cursor.getString(cursor.getColumnIndexOrThrow("TITLE")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("PROPERTY_ID")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("BUILDING_ID")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("FLOOR_ID")),
                    Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("X"))),
                    Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("Y"))),
                    Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("Z"))));
            tag.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
            tag.setTagIconId(cursor.getInt(cursor.getColumnIndexOrThrow("ICON")));
            tag.setTagIconSize(cursor.getFloat(cursor.getColumnIndexOrThrow("ICON_SIZE")));
            tag.setLastUpdatedTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("CREATION_TIMESTAMP")));

            return tag;

        } catch (Exception e) {
            // Rows that can't be read are skipped
            return null;
        }
    }

    public int deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("tags", null, null);
    }

    /**
     * Matches on the tag's id alone, so the other fields need not agree with the stored row;
     * returns the number of rows removed, 0 or 1.
     */
    public int delete(Tag tag) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("tags", "ID=?",
                new String[]{String.valueOf(tag.getId())});
    }

    /**
     * Uses the same placeholder list as getTags; a null or empty list yields ID in (), which
     * deletes nothing and returns 0.
     */
    public int delete(ArrayList<Integer> tagsIds) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = toStrings(tagsIds);
        return db.delete("tags", String.format("ID in (%s)", TextUtils.join(",", Collections.nCopies(args.length, "?"))),
                args);
    }

    public int deleteTagsForProperty(int propertyId) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("tags", "PROPERTY_ID=?",
                new String[]{String.valueOf(propertyId)});
    }
}
