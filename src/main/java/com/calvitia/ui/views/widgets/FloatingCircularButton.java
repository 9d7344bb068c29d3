/*
 * Builds a main button anchored to the bottom-end corner that fans its sub-item layouts out on an
 * arc around itself and fades them in when tapped. A second tap, a tap on a sub-item, or any touch
 * on the given root view collapses them again. setItems must be called once before use: it adds
 * every view, places each sub-item with a circle constraint and ends in the collapsed state. The
 * collapsed flag is shared by the click handlers and collapse(), and animateRadius changes each
 * sub-item's circle radius and alpha together.
 */
package com.calvitia.ui.views.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.calvitia.ui.utils.UnitsConverter;

import java.util.List;

public class FloatingCircularButton extends ConstraintLayout {


    private List<ConstraintLayout> subItems;
    private ImageButton mainButton;
    private boolean collapsed;
    /**
     * Expanded circle radius of 144 dp in pixels; it is static, so all instances share the value
     * written by the latest constructor.
     */
    private static int maxRadius;
    private Listener listener = null;


    public FloatingCircularButton(Context context) {
        super(context);
        maxRadius = UnitsConverter.dpToPx(36 * 4, getContext());
    }

    public FloatingCircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxRadius = UnitsConverter.dpToPx(36 * 4, getContext());
    }

    /**
     * @param mainItemDrawable    icon, that will be used as main button
     * @param mainItemSubItems    array of items, which will be viewed in circular list
     *                            after expanding from the main button
     * @param rootViewTouchesView root view, which will receive all touch events and will collapse
     *                            circular menu by any touch
     */
    public void setItems(int mainItemDrawable, List<ConstraintLayout> mainItemSubItems, View rootViewTouchesView) {
        // Returning false leaves the touch unconsumed, so the root view still handles it after the
        // menu collapses.
        rootViewTouchesView.setOnTouchListener((v, event) -> {
            collapse();
            return false;
        });

        subItems = mainItemSubItems;
        mainButton = new ImageButton(getContext());

        mainButton.setElevation(UnitsConverter.dpToPx(12, getContext()));
        mainButton.setId(generateViewId());
        mainButton.setImageResource(mainItemDrawable);
        mainButton.setBackgroundColor(Color.TRANSPARENT);

        // Height grows with the number of items, so three sub-items give 4 * 45 * 0.9 = 162 dp.
        float size = (mainItemSubItems.size() + 1) * 45 * 0.9f;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, UnitsConverter.dpToPx(size, getContext()));
        mainButton.setLayoutParams(params);

        mainButton.setOnClickListener(v -> {
            if (this.collapsed) {
                for (ConstraintLayout subItem : subItems) {
                    FloatingCircularButton.animateRadius(subItem, 0, maxRadius);
                    subItem.setClickable(true);
                }
                this.collapsed = false;
                FloatingCircularButton.this.requestLayout();
            } else {
                collapse();
            }
        });

        // The button is added before the ConstraintSet clones this layout, so the clone contains
        // it and the connections pin it to the bottom-end corner.
        addView(mainButton);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(FloatingCircularButton.this);
        constraintSet.connect(mainButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mainButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(FloatingCircularButton.this);

        int topAngle = 285;
        int degree;
        // Integer division spreads the items across 30 degrees from 285. Three items give a step
        // of 15 and angles 285, 270, 255, and two give 285, 255. A single item stays at 285 and
        // never uses the 15.
        if (mainItemSubItems.size() - 1 > 0) {
            degree = 30 / (mainItemSubItems.size() - 1);
        } else {
            degree = 15;
        }

        for (int i = 0; i < mainItemSubItems.size(); i++) {

            ConstraintLayout subItem = mainItemSubItems.get(i);
            subItem.setElevation(UnitsConverter.dpToPx(12, getContext()));
            subItem.setId(generateViewId());
            // The id passed to the listener is the generated one set just above.
            subItem.setOnClickListener(v -> {
                collapse();
                if (listener != null) {
                    listener.onFloatingSubItemClicked(subItem.getId());
                }
            });

            addView(subItem);

            ConstraintSet set = new ConstraintSet();
            set.clone(FloatingCircularButton.this);
            // With a radius of 0, each item sits at the main button's center until it is expanded.
            set.constrainCircle(subItem.getId(), mainButton.getId(), 0, topAngle);
            subItem.setTag(Float.valueOf(topAngle));
            set.applyTo(FloatingCircularButton.this);
            topAngle -= degree;
        }

        // collapsed is still false here, so this call runs, fades every item out and leaves them
        // not clickable.
        collapse();
    }

    /**
     * Animates form 0 to 1 constraint layout radius in range [start, end]
     *
     * @param layout which constraint radius will be changed
     * @param start  radius
     * @param end    radius
     */
    private static void animateRadius(ConstraintLayout layout, int start, int end) {
        int change = end - start;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
        // Each frame sets radius = start + change * fraction, so collapsing from 300 px gives 150
        // px at fraction 0.5. Alpha fades out when start > 0 and fades in otherwise. Setting the
        // params again applies the new circleRadius.
        animator.addUpdateListener(anim -> {
            float fraction = (float) anim.getAnimatedValue();
            float delta = change * fraction;
            int radius = (int) (start + delta);
            float alpha;
            if (start > 0) {
                alpha = Math.abs(1 - fraction);
            } else {
                alpha = fraction;
            }
            layoutParams.circleRadius = radius;
            layout.setLayoutParams(layoutParams);
            layout.setAlpha(alpha);
        });
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Animates collapse of circular button to main icon
     */
    private void collapse() {
        // This guard stops repeated root-view touches from restarting the fade-out.
        if (collapsed) return;
        for (ConstraintLayout subItem : subItems) {
            animateRadius(subItem, maxRadius, 0);
            subItem.setClickable(false);
        }
        this.collapsed = true;
        this.requestLayout();
    }

    /**
     * @param listener that will gather information about subItem actions
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        /**
         * @param id of subItem that was clicked
         */
        void onFloatingSubItemClicked(int id);

    }
}
