/*
 * Receives position, animation, visibility, heading, heading-accuracy and nearby-property
 * callbacks through the core positioning bridge interfaces and forwards each to its listener list.
 * Each callback is forwarded on one of three single-thread executors: one for positions,
 * visibility and nearby ids, one shared by all four heading kinds, and one for animation events.
 * Each callback recreates its executor when that executor is null or shut down and then queues a
 * task, so events in one group reach listeners in arrival order and off the caller's thread. The
 * last position, headings, accuracy, visibility and nearby id set are cached. Headings are
 * forwarded only when they differ from the last forwarded value by at least AngleCalc.DEG_TO_RAD,
 * and accuracy only when it changes. New position and nearby listeners get the cached state at
 * once, while the others receive only later events.
 */
package com.calvitia.positioning.cppObjects.modules.positioning;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.BearingCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NearbyLocationChangeCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.PositioningCallback;
import com.calvitia.corepositioning.cppObjects.swig.Confidence;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSet;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSetIterator;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.SdkPermissionsWrapper;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.calcs.AngleCalc;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class CalvitiaPositioning implements BearingCallback, NearbyLocationChangeCallback, PositioningCallback {
    /**
     * Used to look up SdkPermissionsWrapper before position and animation events are forwarded.
     */
    private final Context appContext;
    /**
     * Built from the WebApiClient given to the constructor. It receives each raw position while
     * locationLoggingEnabled is true.
     */
    private final PostUserPosition postUserPosition;

    // single-thread executors, made up front so that callbacks on different threads share one,
    // and recreated on demand when shut down
    private ExecutorService positionExecutor = Executors.newSingleThreadExecutor(),
            headingExecutor = Executors.newSingleThreadExecutor(),
            animationExecutor = Executors.newSingleThreadExecutor();


    /**
     * The copy most recently sent to listeners, set on positionExecutor after they run. It is null
     * until the first permitted position.
     */
    private Position lastPosition;

    /**
     * CopyOnWriteArrayList lets callers add or remove listeners from any thread while an executor
     * task iterates a snapshot with forEach. The same listener may be added twice, and then it is
     * called twice.
     */
    private final List<CoreApi.Location.PositionChangeListener> positionChangeListeners = new CopyOnWriteArrayList<>();
    private final List<CoreApi.Location.PositionAnimationListener> positionAnimationListeners = new CopyOnWriteArrayList<>();
    private final List<CoreApi.PhoneHeadingChangeListener> phoneHeadingListeners = new CopyOnWriteArrayList<>();
    private final List<CoreApi.PhoneHeadingAccuracyChangeListener> phoneHeadingAccuracyListeners = new CopyOnWriteArrayList<>();
    private final List<CoreApi.UserHeadingChangeListener> userHeadingListeners = new CopyOnWriteArrayList<>();
    private final List<CoreApi.FusedUserHeadingChangeListener> fusedUserHeadingListeners = new CopyOnWriteArrayList<>();
    private final List<CoreApi.Location.NearbyPropertiesChangedListener> nearbyPropertyListeners = new CopyOnWriteArrayList<>();
    private final List<CoreApi.Location.PositionVisibilityListener> positionVisibilityListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts at kUnknownConfidence, so a first accuracy callback with that same value counts as
     * unchanged and is not forwarded.
     */
    private Confidence lastPhoneHeadingAccuracy = Confidence.kUnknownConfidence;
    /**
     * Null means no heading has been forwarded yet, so the first heading of each kind always
     * passes the change check.
     */
    private Float lastPhoneHeading = null;
    private Float lastUserHeading = null;
    private Float lastFusedUserHeading = null;
    /**
     * Guarded by its own monitor. It is changed on positionExecutor and copied on the caller's
     * thread in addNearbyPropertyChangeListener.
     */
    private final HashSet<Integer> nearbyPropertyIds = new HashSet<>();

    /**
     * Written by enablePostUserPosition and read at the start of each onPositionChange.
     */
    private boolean locationLoggingEnabled = false;
    /**
     * Null means visibility was never set. onPositionChange treats null the same as false, and
     * getLastPositionVisibility reports it as false.
     */
    private AtomicBoolean positionVisible = null;

    public CalvitiaPositioning(Context appContext, WebApiClient webApiClient) {
        // Only the application context is kept, and the given context must not be null because
        // getApplicationContext is called on it.
        this.appContext = appContext.getApplicationContext();
        postUserPosition = new PostUserPosition(webApiClient);
    }

    /**
     * May be null. The returned object is the same instance that listeners received.
     */
    public Position getLastPosition() {
        return lastPosition;
    }


    public boolean addNearbyPropertyChangeListener(CoreApi.Location.NearbyPropertiesChangedListener nearbyPropertiesChangedListener) {
        // The add result from the copy-on-write list decides whether the initial snapshot is sent.
        // The listener gets that snapshot even when it is empty.
        boolean result = nearbyPropertyListeners.add(nearbyPropertiesChangedListener);
        // A new listener is immediately given a copy of the current nearby id set on the caller's
        // thread, taken under the set's lock, since the executor changes the set.
        if (result) {
            HashSet<Integer> ids;
            synchronized (nearbyPropertyIds) { ids = new HashSet<>(nearbyPropertyIds); }
            nearbyPropertiesChangedListener.onAdded(ids);
        }
        return result;
    }

    public boolean removeNearbyPropertyChangeListener(CoreApi.Location.NearbyPropertiesChangedListener nearbyPropertiesChangedListener) {
        // Removes only the first registration of the listener, so a listener added twice must be
        // removed twice.
        return nearbyPropertyListeners.remove(nearbyPropertiesChangedListener);
    }

    public boolean addPositionChangeListener(CoreApi.Location.PositionChangeListener positionChangeListener) {
        boolean result = positionChangeListeners.add(positionChangeListener);
        // Replays the cached position at once on the caller's thread, before any queued position
        // task reaches this listener.
        if (result && lastPosition != null)
            positionChangeListener.accept(lastPosition);
        return result;
    }

    public boolean removePositionChangeListener(CoreApi.Location.PositionChangeListener positionChangeListener) {
        return positionChangeListeners.remove(positionChangeListener);
    }

    public boolean addPositionAnimationChange(CoreApi.Location.PositionAnimationListener positionAnimationChangeListener) {
        // Animation listeners get no replay and hear only events that arrive after they register;
        // the same holds for the visibility and heading listeners below.
        return positionAnimationListeners.add(positionAnimationChangeListener);
    }

    public boolean removePositionAnimationChange(CoreApi.Location.PositionAnimationListener positionAnimationChangeListener) {
        return positionAnimationListeners.remove(positionAnimationChangeListener);
    }

    public boolean addPositionVisibilityChange(CoreApi.Location.PositionVisibilityListener positionVisibilityListener) {
        return positionVisibilityListeners.add(positionVisibilityListener);
    }

    public boolean removePositionVisibilityChange(CoreApi.Location.PositionVisibilityListener positionVisibilityListener) {
        return positionVisibilityListeners.remove(positionVisibilityListener);
    }

    public Float getLastKnownPhoneHeading() {
        // Null until the first phone heading is forwarded. After that it holds the last forwarded
        // value, not the last one received.
        return lastPhoneHeading;
    }

    public boolean addPhoneHeadingChangeListener(CoreApi.PhoneHeadingChangeListener phoneHeadingChangeListener) {
        return phoneHeadingListeners.add(phoneHeadingChangeListener);
    }

    public boolean removePhoneHeadingChangeListener(CoreApi.PhoneHeadingChangeListener phoneHeadingChangeListener) {
        return phoneHeadingListeners.remove(phoneHeadingChangeListener);
    }

    public Confidence getLastKnownPhoneHeadingAccuracy() {
        // kUnknownConfidence until a different confidence has been forwarded.
        return lastPhoneHeadingAccuracy;
    }

    public boolean addPhoneHeadingAccuracyChangeListener(CoreApi.PhoneHeadingAccuracyChangeListener phoneHeadingAccuracyChangeListener) {
        return phoneHeadingAccuracyListeners.add(phoneHeadingAccuracyChangeListener);
    }

    public boolean removePhoneHeadingAccuracyChangeListener(CoreApi.PhoneHeadingAccuracyChangeListener phoneHeadingAccuracyChangeListener) {
        return phoneHeadingAccuracyListeners.remove(phoneHeadingAccuracyChangeListener);
    }

    public Float getLastKnownUserHeading() {
        return lastUserHeading;
    }

    public boolean addUserHeadingChangeListener(CoreApi.UserHeadingChangeListener userHeadingChangeListener) {
        return userHeadingListeners.add(userHeadingChangeListener);
    }

    public boolean removeUserHeadingChangeListener(CoreApi.UserHeadingChangeListener userHeadingChangeListener) {
        return userHeadingListeners.remove(userHeadingChangeListener);
    }

    public Float getLastKnownFusedUserHeading() {
        return lastFusedUserHeading;
    }

    public boolean addFusedUserHeadingChangeListener(CoreApi.FusedUserHeadingChangeListener fusedUserHeadingChangeListener) {
        return fusedUserHeadingListeners.add(fusedUserHeadingChangeListener);
    }

    public boolean removeFusedUserHeadingChangeListener(CoreApi.FusedUserHeadingChangeListener fusedUserHeadingChangeListener) {
        return fusedUserHeadingListeners.remove(fusedUserHeadingChangeListener);
    }

    @Override
    public void onPositionChange(Position position) {
        // Every incoming position is logged and, when enabled, posted, before the permission
        // check, so positions are posted even when they are then dropped.
        Logger.vv("onPositionChange: position %s (numListeners: %d)", StringsHelper.asString(position), positionChangeListeners.size());
        if (locationLoggingEnabled) {
            postUserPosition.post(position);
        }

        // Without positioning permission the position is dropped. Listeners, lastPosition and
        // visibility are then left unchanged.
        if (!SdkPermissionsWrapper.getInstance(appContext).isPositioning()) {
            Logger.wtf("onPositionChange: SDKPermissions.isPositioning() was false ");
            return;
        }

        if (positionExecutor == null || positionExecutor.isShutdown()) {
            positionExecutor = Executors.newSingleThreadExecutor();
        }

        positionExecutor.execute(()->{
                    // Copies the callback's Position inside the task, and that one copy goes to
                    // every listener and to lastPosition.
                    Position pos = new Position(position);

                    positionChangeListeners.forEach(positionChangeListener -> positionChangeListener.accept(pos));

                    // Set after the listeners run, so a listener that calls getLastPosition during
                    // accept still sees the previous position.
                    lastPosition = pos;

                    // if we're not displaying the position (or we have not been made aware that we are displaying the position
                    // via the setPositionVisibilty api), then lets tell the listeners that now we are
                    if (positionVisible == null || positionVisible.get() == false) {
                        // Runs on positionExecutor's own thread, and the visibility notification
                        // is queued as a further task on that executor. Listeners therefore hear
                        // of visibility only after this position task has finished.
                        setPositionVisibility(true);
                    }
                }
        );
    }

    @Override
    public void onPositionAnimationEvent(Position newPosition, boolean movingTowards) {
        // Animation events are dropped without a log when positioning is not permitted, and
        // nothing is cached for them.
        if (!SdkPermissionsWrapper.getInstance(appContext).isPositioning()) {
            return;
        }

        if (animationExecutor == null || animationExecutor.isShutdown()) {
            animationExecutor = Executors.newSingleThreadExecutor();
        }

        // Runs on its own executor, so animation events stay in order among themselves but not
        // relative to position events.
        animationExecutor.execute(() -> {
            Position pos = new Position(newPosition);
            positionAnimationListeners.forEach(positionAnimationListener -> positionAnimationListener.accept(pos));
        });
    }

    public boolean getLastPositionVisibility() {
        // False both when visibility was never set and when it was last set to false.
        return positionVisible != null && positionVisible.get() == true;
    }

    @Override
    public void setPositionVisibility(boolean visible) {
        boolean pos = false;

        // we only care about the visibility if we're also positioning
        if (visible & SdkPermissionsWrapper.getInstance().isPositioning()) {
            pos = true;
        }

        // did the visiblity actually change??
        if (positionVisible == null || positionVisible.get() != pos) {
            if (positionVisible == null)
                positionVisible = new AtomicBoolean(pos);
            else
                positionVisible.set(pos);

            // The lambda needs an effectively final copy, because pos is reassigned above.
            boolean finalPos = pos;
            if (positionExecutor == null || positionExecutor.isShutdown()) {
                positionExecutor = Executors.newSingleThreadExecutor();
            }

            positionExecutor.execute(() -> {
                    positionVisibilityListeners.forEach(positionVisibilityListener -> positionVisibilityListener.accept(finalPos));
                }
            );
        }
    }

    @Override
    public void onPhoneHeadingChange(float heading) {
        // One executor serves the phone, accuracy, user and fused heading callbacks, so all
        // heading notifications keep their arrival order relative to each other.
        if (headingExecutor == null || headingExecutor.isShutdown()) {
            headingExecutor = Executors.newSingleThreadExecutor();
        }

        headingExecutor.execute(()->{
            // check if there was a considerable change in heading
            boolean headingNotChanged = lastPhoneHeading != null && AngleCalc.angleDiff(lastPhoneHeading, heading) < AngleCalc.DEG_TO_RAD;
            if (headingNotChanged) return; // else, notify listeners

            // Only forwarded headings update the cache, so the check compares against the last
            // forwarded value. Several small steps, each under the threshold, are forwarded once
            // their total drift from that value reaches it.
            lastPhoneHeading = heading;
            phoneHeadingListeners.forEach(phoneHeadingChangeListener -> phoneHeadingChangeListener.onPhoneHeadingChange(heading));
        });
    }

    @Override
    public void onPhoneHeadingAccuracyChange(final Confidence confidence) {
        if (headingExecutor == null || headingExecutor.isShutdown()) {
            headingExecutor = Executors.newSingleThreadExecutor();
        }

        headingExecutor.execute(()->{
            // Compared with ==, so only a different Confidence instance counts as a change.
            boolean confidenceUnchanged = lastPhoneHeadingAccuracy == confidence;
            confidence.toString();
            lastPhoneHeadingAccuracy.toString();
            if (confidenceUnchanged) return;

            // Updated only on a change, so the getter reports the last confidence that listeners
            // were told.
            lastPhoneHeadingAccuracy = confidence;
            phoneHeadingAccuracyListeners.forEach(headingAccuracyChangeListener -> headingAccuracyChangeListener.onPhoneHeadingAccuracyChange(confidence));
        });
    }

    @Override
    public void onUserHeadingChange(float heading) {
        if (headingExecutor == null || headingExecutor.isShutdown()) {
            headingExecutor = Executors.newSingleThreadExecutor();
        }

        headingExecutor.execute(()->{
            // check if there was a considerable change in heading
            boolean headingNotChanged = lastUserHeading != null && AngleCalc.angleDiff(lastUserHeading, heading) < AngleCalc.DEG_TO_RAD;
            if (headingNotChanged) return; // else, notify listeners

            lastUserHeading = heading;
            userHeadingListeners.forEach(userHeadingChangeListener -> userHeadingChangeListener.onUserHeadingChange(heading));
        });
    }

    @Override
    public void onFusedUserHeadingChange(float heading) {
        if (headingExecutor == null || headingExecutor.isShutdown()) {
            headingExecutor = Executors.newSingleThreadExecutor();
        }

        headingExecutor.execute(()->{
            // check if there was a considerable change in heading
            boolean headingNotChanged = lastFusedUserHeading != null && AngleCalc.angleDiff(lastFusedUserHeading, heading) < AngleCalc.DEG_TO_RAD;
            if (headingNotChanged) return; // else, notify listeners

            lastFusedUserHeading = heading;
            fusedUserHeadingListeners.forEach(userHeadingChangeListener -> userHeadingChangeListener.onFusedUserHeadingChange(heading));
        });
    }

    @Override
    public void addNearbyProperties(final IntHashSet addedIntHashSet) {
        // Null is ignored, but an empty set still queues a task and calls onAdded with an empty
        // set.
        if (addedIntHashSet == null) return;

        if (positionExecutor == null || positionExecutor.isShutdown()) {
            positionExecutor = Executors.newSingleThreadExecutor();
        }

        positionExecutor.execute(()->{
            HashSet<Integer> set = new HashSet<>();

            // The given set is read inside the task, after this callback has returned.
            IntHashSetIterator intHashSetIterator = addedIntHashSet.getIterator();
            while (intHashSetIterator.hasNext()) {
                int next = intHashSetIterator.next();
                set.add(next);
                // Each id is added under the lock, because addNearbyPropertyChangeListener copies
                // the set from another thread.
                synchronized (nearbyPropertyIds) { nearbyPropertyIds.add(next); }
            }

            // Listeners get only this batch, all sharing one set instance. For example, with {1,2}
            // cached and {2,3} added, the cache becomes {1,2,3} and listeners get {2,3}.
            nearbyPropertyListeners.forEach(nearbyPropertiesChangedListener -> nearbyPropertiesChangedListener.onAdded(set));
        });
    }

    @Override
    public void removeNearbyProperties(final IntHashSet removedIntHashSet) {
        // Null is ignored, while an empty set still causes an onRemoved call with no ids.
        if (removedIntHashSet == null) return;

        if (positionExecutor == null || positionExecutor.isShutdown()) {
            positionExecutor = Executors.newSingleThreadExecutor();
        }

        positionExecutor.execute(()->{
            HashSet<Integer> set = new HashSet<>();
            IntHashSetIterator intHashSetIterator = removedIntHashSet.getIterator();
            while (intHashSetIterator.hasNext()) {
                int next = intHashSetIterator.next();
                set.add(next);
                // An id that is not in the cache leaves the cache unchanged, but it is still
                // reported to listeners as removed.
                synchronized (nearbyPropertyIds) { nearbyPropertyIds.remove(next); }
            }
            nearbyPropertyListeners.forEach(nearbyPropertiesChangedListener -> nearbyPropertiesChangedListener.onRemoved(set));
        });
    }

    /**
     * Blocks until the task runs on positionExecutor, so the result reflects every add or remove
     * queued before it. It must not be called from a task on that executor, because the single
     * thread would then wait on itself.
     */
    public HashSet<Integer> getNearbyProperties() {
        try {
            if (positionExecutor == null || positionExecutor.isShutdown()) {
                positionExecutor = Executors.newSingleThreadExecutor();
            }

            Future<HashSet<Integer>> future = positionExecutor.submit(() -> {
                try {
                    // Runs on the same thread that changes the set, so the clone reads it without
                    // taking the lock.
                    return (HashSet<Integer>) nearbyPropertyIds.clone();
                } catch (Exception e) {
                }
                return new HashSet<Integer>();
            });
            // Any failure in submitting, cloning or waiting, including interruption, returns an
            // empty set.
            return future.get();
        } catch (Exception ex) {}

        return new HashSet<Integer>();
    }

    public void enablePostUserPosition(boolean enable) {
        // Takes effect from the next onPositionChange. Positions already queued are not posted
        // again.
        locationLoggingEnabled = enable;
    }
}
