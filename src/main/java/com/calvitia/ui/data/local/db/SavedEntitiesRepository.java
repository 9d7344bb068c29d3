package com.calvitia.ui.data.local.db;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.Entity;

/**
 * Favourite and just-viewed entities, kept in SQLite across app restarts. An entity without a
 * floor (floor id 0 or less) is a building-wide place and is stored without entity and floor
 * (both -1), under its name key.
 */
public class SavedEntitiesRepository {
    private final SavedEntitiesDbHelper dbHelper;

    /**
     * @param coreApi not read: the stored rows carry the ids themselves
     */
    public SavedEntitiesRepository(CoreApi coreApi, SavedEntitiesDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the entity's stored row, or null when it was never saved or viewed.
     */
    @Nullable
    public SavedEntitiesDbHelper.SavedEntitiesEntity getFavoriteEntity(Entity entity) {
        boolean onFloor = entity.getFloorId() > 0;
        return dbHelper.getSavedEntity(entity.getPropertyId(), entity.getBuildingId(),
                onFloor ? entity.getEntityId() : -1, onFloor ? entity.getFloorId() : -1, entity.getEntityNameKey());
    }

    public void updateAsJustViewedByEntity(Entity entity) {
        boolean onFloor = entity.getFloorId() > 0;
        ContentValues values = new ContentValues();
        values.put("LAST_VIEWED", System.currentTimeMillis());
        dbHelper.upsert(entity.getPropertyId(), entity.getBuildingId(), onFloor ? entity.getEntityId() : -1,
                onFloor ? entity.getFloorId() : -1, entity.getEntityNameKey(), values);
    }

    public void updateFavorite(int propertyId, int buildingId, int entityId, int floorId, String entityNameKey, boolean isFavorite) {
        ContentValues values = new ContentValues();
        values.put("IS_FAVORITE", isFavorite ? 1 : 0);
        dbHelper.upsert(propertyId, buildingId, entityId, floorId, entityNameKey, values);
    }
}
