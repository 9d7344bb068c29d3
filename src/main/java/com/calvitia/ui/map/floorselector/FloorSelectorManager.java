/*
 * Drives a floor picker inside a LinearLayout. When collapsed it shows the selected floor's short
 * name; when expanded it shows a reverse-ordered RecyclerView of the building's floors, and
 * separate up/down buttons step one index through the building's ordered floor list. setFloors and
 * updateCurrentFloor look floors up in the stored PropertyInfo and set currentFloor. View changes
 * are queued on a main-looper Handler, so they run after the views and adapter created in the
 * constructor's posted block. Floor changes made through the list or the step buttons are reported
 * to SelectedFloorListener with the old and new floor, while updateButtons and toggleExpanded
 * share the expanded flag and currentFloor to choose visible buttons and the animated height.
 */
package com.calvitia.ui.map.floorselector;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the floor selector: a collapsible list of floors plus up/down buttons
 * that step between the floors of the current building.
 */

public class FloorSelectorManager {

    /**
     * Callback for a floor change picked by the user; fromFloor is null when a list row is tapped
     * before any current floor was set.
     */
    public interface SelectedFloorListener {

        void onFloorItemSelected(FloorInfo fromFloor, FloorInfo toFloor);
    }

    // Height of a single floor item, used to size the floor list
    private final int itemHeight;
    /**
     * True while the list is shown; flipped inside toggleExpanded's posted block and read by the
     * label click and refreshFloorSelector.
     */
    boolean expanded = false;

    private final Context appContext;

    private final Group floorGroup;
    private final ImageButton upButton;
    private final ImageButton downButton;
    private final LinearLayout floorSelectorLayout;
    final TextView selectedFloorText;
    private final ImageButton scrollUpButton;
    private final ImageButton scrollDownButton;
    final RecyclerView floorRecycler;

    /**
     * Main-looper handler; posting through it keeps view work on the UI thread and in the order it
     * was posted.
     */
    private final Handler handler;

    /**
     * Both are created in the constructor's posted block and set to null when the lifecycle owner
     * is destroyed, so they are null before that block runs and after onDestroy.
     */
    private LinearLayoutManager layoutManager;
    private FloorSelectorAdapter adapter;

    /**
     * Set synchronously by setFloors, but by updateCurrentFloor and list taps only on the main
     * thread; compared by reference in the list callback and by floor id in indexOfFloor.
     */
    private FloorInfo currentFloor;
    private PropertyInfo property;

    private final SelectedFloorListener listener;

    /**
     * Looks up the four child views at once and throws IllegalArgumentException if any is missing;
     * the adapter, layout manager and click listeners are built in one posted block, so adapter
     * and layoutManager stay null until the main looper runs it.
     */
    public FloorSelectorManager(Context context, LifecycleOwner lifecycleOwner, Group floorSelectorGroup, ImageButton upButton, ImageButton downButton, LinearLayout floorSelectorLayout, SelectedFloorListener floorListener) {
        this.handler = new Handler(Looper.getMainLooper());
        this.appContext = context.getApplicationContext();

        // getDimension returns pixels as a float; the cast drops the fraction.
        this.itemHeight = (int) appContext.getResources().getDimension(R.dimen.floor_selector_item);

        this.floorGroup = floorSelectorGroup;
        this.upButton = upButton;
        this.downButton = downButton;
        this.floorSelectorLayout = floorSelectorLayout;

        this.selectedFloorText = floorSelectorLayout.findViewById(R.id.floor_selector_selected);
        this.scrollUpButton = floorSelectorLayout.findViewById(R.id.floor_selector_button_up);
        this.scrollDownButton = floorSelectorLayout.findViewById(R.id.floor_selector_button_down);
        this.floorRecycler = floorSelectorLayout.findViewById(R.id.floor_selector_recycler);

        if (this.selectedFloorText == null || this.scrollUpButton == null || this.scrollDownButton == null || this.floorRecycler == null) {
            throw new IllegalArgumentException("Parent must be a linear layout containing the floor selector elements");
        }

        this.listener = floorListener;

        this.handler.post(() -> {
            lifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    adapter = null;
                    layoutManager = null;
                }
            });

            // A row tap scrolls the row fully into view. If the row is a different object from
            // currentFloor, it updates the label, reports the change with the previous floor
            // first, then stores and highlights the new floor. The list then collapses whether or
            // not the floor changed.
            adapter = new FloorSelectorAdapter((position, floorInfo) -> {
                // Checks whether this item is currently displayed, otherwise scrolls within recyclerView
                if (position != RecyclerView.NO_POSITION && (position < layoutManager.findFirstCompletelyVisibleItemPosition() || position > layoutManager.findLastCompletelyVisibleItemPosition())) {
                    layoutManager.smoothScrollToPosition(floorRecycler, null, position);
                }

                if (currentFloor != floorInfo) {
                    selectedFloorText.setText(floorInfo.getShortName());
                    listener.onFloorItemSelected(currentFloor, floorInfo);
                    currentFloor = floorInfo;

                    adapter.selectFloor(floorInfo);

                }

                toggleExpanded();
            });

            layoutManager = new LinearLayoutManager(this.appContext);
            // Reverse layout puts position 0 at the bottom, so higher positions appear above,
            // matching the scroll-up button moving to a larger index.
            layoutManager.setReverseLayout(true);

            floorRecycler.setLayoutManager(layoutManager);
            floorRecycler.setAdapter(adapter);

            // Only opens the list and hides the step buttons; while expanded the label is gone,
            // and closing happens through a row tap or refreshFloorSelector.
            selectedFloorText.setOnClickListener(view -> {
                if (!expanded) {
                    handler.post(() -> {
                        this.upButton.setVisibility(View.INVISIBLE);
                        this.downButton.setVisibility(View.INVISIBLE);
                    });

                    toggleExpanded();
                }
            });

            scrollUpButton.setOnClickListener(view -> {
                if (floorRecycler.getAdapter() != null && floorRecycler.getAdapter().getItemCount() > 0) {

                    // With reverse layout the last completely visible item is the top one; e.g.
                    // positions 2 to 6 showing out of 9 scrolls to 7, while -1 (nothing fully
                    // visible) or the final position does nothing.
                    final int lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();

                    final boolean hasIndexAbove = lastVisibleIndex >= 0 && lastVisibleIndex + 1 < floorRecycler.getAdapter().getItemCount();

                    if (hasIndexAbove) {
                        layoutManager.smoothScrollToPosition(floorRecycler, null, lastVisibleIndex + 1);
                    }
                }
            });

            scrollDownButton.setOnClickListener(view -> {
                if (floorRecycler.getAdapter() != null && floorRecycler.getAdapter().getItemCount() > 0) {

                    final int itemCount = floorRecycler.getAdapter().getItemCount();

                    // Scrolls one row toward position 0 from the lowest fully visible row; e.g.
                    // with 9 items and first visible 3 it scrolls to 2, and nothing happens when
                    // first visible is 0, -1, or the last position.
                    final int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

                    final int indexBelow = firstVisibleIndex - 1;
                    final int indexAbove = firstVisibleIndex + 1;

                    final boolean shouldScroll = firstVisibleIndex > 0 && indexAbove < itemCount;

                    if (shouldScroll) {
                        layoutManager.smoothScrollToPosition(floorRecycler, null, indexBelow);
                    }
                }
            });

            this.upButton.setOnClickListener(view -> {
                // Works on the ordered floors of currentFloor's building and does nothing when the
                // current floor is not found there.
                List<FloorInfo> floorInfos = getFloorsForBuilding(currentFloor);
                int index = indexOfFloor(floorInfos, currentFloor);
                if (index < 0) {
                    return;
                }

                int newIndex = index + 1;

                // The button is hidden once the target is the last entry; e.g. with 4 floors at
                // index 2 the target 3 hides it but still moves, while a target of 4 returns
                // without change.
                if (newIndex >= floorInfos.size() - 1) {
                    upButton.setVisibility(View.INVISIBLE);

                    if (newIndex >= floorInfos.size()) {
                        return;
                    }
                }

                FloorInfo newFloor = floorInfos.get(newIndex);
                FloorInfo oldFloor = floorInfos.get(index);

                // The listener is told before currentFloor changes, since updateCurrentFloor
                // applies the new floor in a later posted block, which also recomputes both
                // buttons.
                listener.onFloorItemSelected(oldFloor, newFloor);

                updateCurrentFloor(newFloor.getBuildingId(), newFloor.getFloorId());
            });

            this.downButton.setOnClickListener(view -> {
                List<FloorInfo> floorInfos = getFloorsForBuilding(currentFloor);
                int index = indexOfFloor(floorInfos, currentFloor);
                if (index < 0) {
                    return;
                }

                int newIndex = index - 1;

                // Mirror of the up case: at index 1 the target 0 hides the button and still moves,
                // and at index 0 the click returns without change.
                if (newIndex <= 0) {
                    downButton.setVisibility(View.INVISIBLE);

                    if (newIndex < 0) {
                        return;
                    }
                }

                FloorInfo newFloor = floorInfos.get(newIndex);
                FloorInfo oldFloor = floorInfos.get(index);

                listener.onFloorItemSelected(oldFloor, newFloor);

                updateCurrentFloor(newFloor.getBuildingId(), newFloor.getFloorId());
            });
        });
    }

    /**
     * Stores the property and picks the current floor by floorId within the given building,
     * leaving currentFloor null when the property, building or floor is absent; only the view
     * update is posted.
     */
    public void setFloors(PropertyInfo propertyInfo, int buildingId, int floorId) {

        this.property = propertyInfo;

        final BuildingInfo buildingInfo = property != null ? property.getBuildingInfos().get(buildingId) : null;
        final List<FloorInfo> orderedFloorInfos = buildingInfo != null ? buildingInfo.getOrderedFloorInfos() : new ArrayList<>();

        this.currentFloor = orderedFloorInfos
                .stream()
                .filter(floorInfo -> floorInfo.getFloorId() == floorId)
                .findFirst()
                .orElse(null);


        // Queued after the constructor's block on the same looper, so the adapter has been created
        // by the time this runs.
        this.handler.post(() -> {

            if (currentFloor != null && !orderedFloorInfos.isEmpty()) {
                selectedFloorText.setText(currentFloor.getShortName());
                adapter.setFloors(orderedFloorInfos);
                adapter.selectFloor(currentFloor);

                if (orderedFloorInfos != null) {
                    ViewGroup.LayoutParams layoutParams = floorRecycler.getLayoutParams();

                    // Caps the list at five rows; e.g. eight floors with itemHeight 48 px give a
                    // 240 px list that scrolls, while five or fewer wrap their content.
                    if (orderedFloorInfos.size() > 5) {
                        layoutParams.height = 5 * itemHeight;
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    floorRecycler.setLayoutParams(layoutParams);
                }

                floorGroup.setVisibility(View.VISIBLE);
            } else {
                // A missing floor or empty building hides the whole group, and updateButtons still
                // runs afterwards to set the step buttons.
                floorGroup.setVisibility(View.INVISIBLE);
            }

            updateButtons(orderedFloorInfos, currentFloor);
        });
    }

    /**
     * Returns the ordered floors of the building that floorInfo belongs to, or a new empty list
     * when the floor, the property or the building is missing.
     */
    private List<FloorInfo> getFloorsForBuilding(FloorInfo floorInfo) {
        final BuildingInfo buildingInfo = floorInfo != null && property != null ? property.getBuildingInfos().get(floorInfo.getBuildingId()) : null;

        return (buildingInfo != null)
                ? buildingInfo.getOrderedFloorInfos()
                : new ArrayList<>();
    }

    /**
     * Returns false without touching the views when the property, building or floor cannot be
     * found; a true result means the change is queued, not yet shown, and the listener is not
     * called here.
     */
    public boolean updateCurrentFloor(int buildingId, int floorId) {

        final BuildingInfo buildingInfo = property != null ? property.getBuildingInfos().get(buildingId) : null;

        final FloorInfo floorInfo = (buildingInfo != null) ? buildingInfo.getFloorInfo(floorId) : null;

        if (floorInfo == null) {
            return false;
        }

        final List<FloorInfo> orderedFloorInfos = buildingInfo.getOrderedFloorInfos();


        this.handler.post(() -> {
            currentFloor = floorInfo;
            adapter.selectFloor(currentFloor);
            selectedFloorText.setText(currentFloor.getShortName());

            // Shown before the buttons are updated, since updateButtons hides both while the
            // layout is not visible.
            floorSelectorLayout.setVisibility(View.VISIBLE);

            updateButtons(orderedFloorInfos, currentFloor);
        });

        return true;
    }

    /**
     * Collapses the list if open; does nothing when already collapsed.
     */
    public void refreshFloorSelector() {
        if (expanded) {
            toggleExpanded();
        }
    }


    /**
     * The layout is hidden at once on the calling thread, while the step buttons are hidden later
     * on the main thread.
     */
    public void hide() {
        this.handler.post(() -> {
            this.upButton.setVisibility(View.INVISIBLE);
            this.downButton.setVisibility(View.INVISIBLE);
        });

        floorSelectorLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Matches by floorId only, not building id; returns -1 for a null floor or no match.
     */
    private static int indexOfFloor(List<FloorInfo> floorInfos, FloorInfo floorInfo) {
        if (floorInfo == null) {
            return -1;
        }

        for (int i = 0; i < floorInfos.size(); i++) {
            if (floorInfos.get(i).getFloorId() == floorInfo.getFloorId()) {
                return i;
            }
        }

        return -1;
    }

    public FloorInfo getCurrentFloor() {
        return currentFloor;
    }

    public int getPropertyId() {
        return property != null ? property.getPropertyId() : -1;
    }

    public int getBuildingId() {
        return currentFloor != null ? currentFloor.getBuildingId() : -1;
    }


    /**
     * Acts only while the layout is visible. With two or more floors, index 0 or -1 shows only up,
     * the last index shows only down, and any other index shows both. One floor, no floors or a
     * hidden layout hides both, some directly and some through a post.
     */
    private void updateButtons(List<FloorInfo> floorInfos, FloorInfo floorInfo) {

        if (floorSelectorLayout.getVisibility() == View.VISIBLE) {
            if (!floorInfos.isEmpty() && floorInfos.size() > 1 ) {
                int index = indexOfFloor(floorInfos, floorInfo);
                if (index <= 0) {
                    upButton.setVisibility(View.VISIBLE);
                    downButton.setVisibility(View.INVISIBLE);

                } else if (index >= floorInfos.size() - 1) {
                    downButton.setVisibility(View.VISIBLE);
                    upButton.setVisibility(View.INVISIBLE);
                } else {
                    this.handler.post(() -> {
                        upButton.setVisibility(View.VISIBLE);
                        downButton.setVisibility(View.VISIBLE);
                    });
                }
            } else if (floorInfos.size() == 1) {
                this.upButton.setVisibility(View.INVISIBLE);
                this.downButton.setVisibility(View.INVISIBLE);
            } else {
                this.handler.post(() -> {
                    upButton.setVisibility(View.INVISIBLE);
                    downButton.setVisibility(View.INVISIBLE);
                });
            }
        } else {
            this.handler.post(() -> {
                upButton.setVisibility(View.INVISIBLE);
                downButton.setVisibility(View.INVISIBLE);
            });
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden scroll buttons take no space in the layout.
     */
    final void setScrollButtonsVisible(final boolean visible) {
        this.handler.post(() -> {
            scrollUpButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            scrollDownButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Does nothing for a building with fewer than two floors, so the list never opens there.
     */
    private void toggleExpanded() {

        final List<FloorInfo> floorInfos = getFloorsForBuilding(currentFloor);

        final boolean animate = floorInfos.size() > 1;

        if (!animate) {
            return;
        }

        this.handler.post(() -> {
            ValueAnimator valueAnimator;

            // If the FloorSelector Group is Expanded
            if (expanded) {

                // Collapsing animates from the current measured height back to one row and
                // recomputes the step buttons for the current floor.
                valueAnimator = ValueAnimator.ofInt(floorSelectorLayout.getMeasuredHeight(), itemHeight);
                updateButtons(floorInfos, currentFloor);
            } else {

                selectedFloorText.setVisibility(View.GONE);

                // Expanding targets one row per floor, or 7 rows once there are more than five
                // floors; e.g. itemHeight 48 px gives 144 px for 3 floors and 336 px for 8.
                valueAnimator = ValueAnimator.ofInt(floorSelectorLayout.getMeasuredHeight(), floorInfos.size() > 5 ? 7 * itemHeight : floorInfos.size() * itemHeight);
            }

            valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                // Runs from start() before expanded is flipped below, so this branch sees the
                // state before the toggle. Closing hides the list and scroll buttons and shows the
                // label; opening does the reverse and shows scroll buttons only beyond five
                // floors.
                @Override
                public void onAnimationStart(Animator animation) {
                    // If the FloorSelector Group is Expanded
                    if (expanded) {

                        setScrollButtonsVisible(false);

                        floorRecycler.setVisibility(View.GONE);
                        selectedFloorText.setVisibility(View.VISIBLE);
                    } else {

                        selectedFloorText.setVisibility(View.GONE);

                        floorRecycler.setVisibility(View.VISIBLE);

                        final boolean scrollButtonsVisible = floorInfos.size() > 5;

                        setScrollButtonsVisible(scrollButtonsVisible);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Each frame writes the animated value into the layout's height, which is what resizes
            // the selector.
            valueAnimator.addUpdateListener(updateValueAnimator -> {
                int value = (Integer) updateValueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = floorSelectorLayout.getLayoutParams();
                layoutParams.height = value;
                floorSelectorLayout.setLayoutParams(layoutParams);
            });
            valueAnimator.setDuration(350);
            valueAnimator.start();

            // Flipped inside the posted block, so each queued toggle reads the state left by the
            // previous one.
            expanded = !expanded;
        });
    }
}
