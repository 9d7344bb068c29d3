/*
 * A popup window that stacks caller-supplied item views vertically, reports which one was tapped
 * and then closes. Each item gets a newly generated view id, and that id is what onItemClicked
 * receives, so callers must read the items' ids after construction to match clicks. show places
 * the popup relative to an anchor view.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvitia.ui.databinding.LayoutFloatingPopupBinding;
import com.calvitia.ui.utils.UnitsConverter;

import java.util.List;

public class FCBLocationPopupFloating extends PopupWindow {

    private FCBLocationPopupFloatingListener listener;
    private int itemCount;

    public FCBLocationPopupFloating(Context context, List<ConstraintLayout> items) {
        super(context);
        initView(context, items);
    }

    private void initView(Context context, List<ConstraintLayout> items) {
        LayoutFloatingPopupBinding layoutFloatingPopupBinding = LayoutFloatingPopupBinding.inflate(LayoutInflater.from(context));

        if(items != null && !items.isEmpty()) {
            LinearLayout layout = (LinearLayout) layoutFloatingPopupBinding.getRoot();
            // Remembered only for the vertical offset in show; it stays 0 when the list is null or
            // empty.
            itemCount = items.size();
            for (int i = 0; i < items.size(); i++) {
                ConstraintLayout constraintLayout = items.get(i);
                // Replaces any id the item view already had.
                constraintLayout.setId(View.generateViewId());

                constraintLayout.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClicked(v.getId());
                    }
                    // The popup closes on every item tap, even when no listener is set.
                    dismiss();
                });

                layout.addView(constraintLayout);
            }
        }

        setContentView(layoutFloatingPopupBinding.getRoot());

        setOverlapAnchor(true);
        // Together with setFocusable, this lets a touch outside the popup dismiss it. The
        // transparent background leaves the item views to draw their own look.
        setOutsideTouchable(true);
        setElevation(10.0f);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
    }

    public void show(View anchor) {
        if(!isShowing()) {
            // Shifts the popup 230 dp toward the start edge. It is raised by half of 21 dp for a
            // single item, or by half of 42 dp otherwise, with the halving done on the
            // already-converted pixel value. With overlapAnchor set, the popup may cover the
            // anchor.
            this.showAsDropDown(anchor, -UnitsConverter.dpToPx(230, anchor.getContext()), -UnitsConverter.dpToPx(itemCount == 1 ? 21 : 42, anchor.getContext()) / 2 , Gravity.START);
        }
    }

    public void setListener(FCBLocationPopupFloatingListener listener) {
        this.listener = listener;
    }
}
