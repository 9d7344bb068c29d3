package com.calvitia.ui.data.local.db.repositories.tags;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Singleton repository that runs every tag database call on one background thread and reports
 * results through callbacks on that thread, or synchronously on the caller's thread for rejected
 * input.
 */
public class TagsRepository {

    private ExecutorService mExecutorService;

    private static TagsRepository instance;

    private final TagsDbHelper tagsDbHelper;

    /**
     * Only the context from the first call is used. Later arguments are ignored until onDestroy
     * clears the instance.
     */
    public static synchronized TagsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new TagsRepository(context);
        }
        return instance;
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones, so their callbacks never
     * fire. The next getInstance builds a fresh repository.
     */
    public static void onDestroy() {
        if (instance != null) {
            if (instance.mExecutorService != null && !instance.mExecutorService.isShutdown()) {
                instance.mExecutorService.shutdownNow();
            }
            instance.mExecutorService = null;
        }
        instance = null;
    }

    private TagsRepository(Context context) {
        this.tagsDbHelper = new TagsDbHelper(context);
    }

    /**
     * Asynchronously creates a new tag and provides the result via a callback.
     * <p>
     * The operation is performed on a background thread using an {@link ExecutorService}, and the result
     * is passed to the provided callback on that thread.
     * </p>
     *
     * @param tag            The {@link Tag} to be created.
     * @param callback       A callback that receives:
     *                       <ul>
     *                           <li><b>true</b> if the tag was successfully created.</li>
     *                           <li><b>false</b> otherwise.</li>
     *                       </ul>
     */
    public void createTag(Tag tag, Consumer<Boolean> callback) {
        // Reports true whenever insertTag gives anything other than -1.
        getExecutorService().execute(() -> {

            boolean created = tagsDbHelper.insertTag(tag) != -1;

            if (callback != null) {
                callback.accept(created);
            }
        });
    }

    public void createCustomTag(Tag tag, Consumer<Integer> callback) {
        // A null tag is answered with -1 at once, on the caller's thread, without queuing work.
        if (tag == null) {
            if (callback != null) {
                callback.accept(-1);
            }
            return;
        }
        getExecutorService().execute(() -> {

            // -1 here is the same value the null-tag path reports.
            int tagId = tagsDbHelper.insertTag(tag);

            if (callback != null) {
                callback.accept(tagId);
            }
        });
    }

    /**
     * Asynchronously updates or inserts a tag into the database using the provided callback.
     * <p>
     * The method performs the upsert operation in a background thread managed by an {@link ExecutorService}.
     * The updated or inserted {@code Tag} is passed to the callback once the operation completes,
     * or {@code null} if the insert failed.
     * </p>
     *
     * @param tag     The {@link Tag} object to update or insert. Must not be {@code null}.
     * @param callback A callback of type {@link Consumer} to receive the updated or inserted {@code Tag} object.
     */
    public void upsert(Tag tag, Consumer<Tag> callback) {
        getExecutorService().execute(() -> {
            int insertedId;

            SQLiteDatabase db = tagsDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // A tag that was never stored (id 0) gets a row of its own; a stored one replaces its row.
            if (tag.getId() > 0) {
                values.put("ID", tag.getId());
            }
            values.put("TITLE", tag.getTitle());
            values.put("ICON", tag.getTagIcon());
            values.put("ICON_SIZE", tag.getTagIconSize());
            values.put("PROPERTY_ID", tag.getPropertyId());
            values.put("BUILDING_ID", tag.getBuildingId());
            values.put("FLOOR_ID", tag.getFloorId());
            values.put("X", tag.getX());
            values.put("Y", tag.getY());
            values.put("Z", tag.getZ());
            values.put("TAG_TYPE", tag.getTagType());
            // Set on every call, so replacing an existing row also resets its creation time.
            values.put("CREATION_TIMESTAMP", System.currentTimeMillis());
            // CONFLICT_REPLACE swaps out the row with the same ID instead of failing. The call
            // returns -1 on failure, otherwise the row ID narrowed to int.
            insertedId = (int) db.insertWithOnConflict("tags", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (insertedId != -1) {
                // Re-reads the stored row so the callback gets the database's copy, not the
                // argument.
                Tag finalTag = tagsDbHelper.getTag(insertedId);
                if (callback != null) {
                    callback.accept(finalTag);
                }
                return;
            }
            if (callback != null) {
                callback.accept(null);
            }
        });
    }

    public void fetchTagById(int tagId, Consumer<Tag> callback) {
        getExecutorService().execute(() -> {
            Tag tag = tagsDbHelper.getTag(tagId);

            if (callback != null) {
                callback.accept(tag);
            }
        });
    }

    /**
     * Asynchronously fetches all tags from the database and provides the results via a callback.
     *
     * <p>This method performs the tag retrieval operation in a background thread using an
     * {@link ExecutorService}. Once the tags are fetched, the callback is executed on that thread.</p>
     *
     * @param callback A {@link Consumer} that will be invoked with the list of fetched {@link Tag}
     *                objects.
     */
    public void fetchTags(Consumer<List<Tag>> callback) {
        getExecutorService().execute(() -> {

            List<Tag> tags = tagsDbHelper.getAllTags();

            if (callback != null) {
                callback.accept(tags);
            }
        });
    }

    /**
     * Asynchronously fetches the tags of a property from the database and provides the results
     * via a callback.
     *
     * <p>This method performs the tag retrieval operation in a background thread using an
     * {@link ExecutorService}. Once the tags are fetched, the callback is executed on that thread.</p>
     *
     * @param propertyId The ID of the property whose tags are fetched.
     * @param callback   A {@link Consumer} that will be invoked with the list of fetched {@link Tag}
     *                   objects.
     * @see #fetchTags(Consumer)
     */
    public void fetchTagsByProperty(int propertyId, Consumer<List<Tag>> callback) {
        getExecutorService().execute(() -> {

            List<Tag> tags = tagsDbHelper.getTagsForProperty(propertyId);

            if (callback != null) {
                callback.accept(tags);
            }
        });
    }

    /**
     * Asynchronously removes a tag from the database.
     *
     * <p>This method performs the removal operation in a background thread using an
     * {@link ExecutorService}. Once the operation is complete, the callback is notified
     * on that thread.</p>
     *
     * <p>Behavior:
     * <ul>
     *     <li>If the provided {@code tag} is {@code null}:
     *         {@code false} is returned via the callback.</li>
     *     <li>If the tag can still be found after deletion:
     *         {@code false} is returned via the callback.</li>
     *     <li>If the tag is no longer found after deletion:
     *         {@code true} is returned via the callback.</li>
     * </ul>
     * </p>
     *
     * @param tag       The {@link Tag} object to be removed.
     * @param removeTag A {@link Consumer} that will be invoked with a {@link Boolean} result
     *                  indicating the success or failure of the operation.
     */
    public void removeTag(Tag tag, Consumer<Boolean> removeTag) {
        // Answered synchronously on the caller's thread. No database work is queued.
        if (tag == null) {
            if (removeTag != null) {
                removeTag.accept(false);
            }
            return;
        }

        getExecutorService().execute(() -> {
            tagsDbHelper.delete(tag);
            // Success is judged by reading back: the delete is treated as done only when the
            // lookup by ID returns null.
            boolean isTagRemoved = tagsDbHelper.getTag(tag.getId()) == null;

            if (removeTag != null) {
                removeTag.accept(isTagRemoved);
            }
        });
    }

    public void removeTags(ArrayList<Integer> tagsIds, Consumer<Boolean> removeTags) {
        // Null or empty input reports false immediately, even though nothing would remain to
        // delete.
        if (tagsIds == null || tagsIds.isEmpty()) {
            if (removeTags != null) {
                removeTags.accept(false);
            }
            return;
        }

        getExecutorService().execute(() -> {
            tagsDbHelper.delete(tagsIds);
            // True only if none of the given IDs can be read back after the delete.
            boolean isTagsDeleted = tagsDbHelper.getTags(tagsIds).isEmpty();

            if (removeTags != null) {
                removeTags.accept(isTagsDeleted);
            }
        });
    }

    /**
     * Asynchronously removes all entries from the tags table in the database.
     *
     * <p>This method performs the deletion operation in a background thread using an
     * {@link ExecutorService}. The result of the operation is returned via the callback
     * on that thread: {@code true} if no tags remain afterwards, {@code false} otherwise.</p>
     *
     * @param allTagsRemoved A {@link Consumer} that will be invoked with a {@link Boolean} result
     *                       indicating the success or failure of the operation.
     */
    public void removeAllTags(Consumer<Boolean> allTagsRemoved) {
        getExecutorService().execute(() -> {
            tagsDbHelper.deleteAll();
            // Verified by reading all tags back rather than trusting the delete.
            boolean deleted = tagsDbHelper.getAllTags().isEmpty();
            if (allTagsRemoved != null) {
                allTagsRemoved.accept(deleted);
            }
        });
    }

    /**
     * Asynchronously searches for tags that match the provided query and property ID.
     * The search is performed in a background thread, and the results are returned via a callback
     * on that thread.
     *
     * @param propertyId The ID of the property to filter the tags.
     * @param query      The search query used to filter tags.
     * @param tags       A {@link Consumer} callback that will receive the list of matching {@link Tag} objects.
     */
    public void searchTags(int propertyId, String query, Consumer<List<Tag>> tags) {
        getExecutorService().execute(() -> {

            List<Tag> filteredTags = tagsDbHelper.searchTagsByQuery(propertyId, query);

            if (tags != null) {
                tags.accept(filteredTags);
            }
        });
    }

    /**
     * Returns the single-thread executor used for database work, creating a new one
     * if none exists or the previous one was shut down.
     */
    private ExecutorService getExecutorService() {
        // A single thread keeps tasks in submission order, so a fetch queued after an upsert sees
        // its row. A shut-down executor is replaced, so a reference kept past onDestroy still
        // works.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mExecutorService;
    }
}
