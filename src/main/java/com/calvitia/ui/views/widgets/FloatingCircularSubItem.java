package com.calvitia.ui.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvitia.ui.R;
import com.calvitia.ui.models.widget.FloatingCircularSubItemModel;

/**
 * This class provides way to build item view iteself using layout and other stuff.
 */
public class FloatingCircularSubItem {

    private Context context;
    private FloatingCircularSubItemModel model;

    /**
     * @param context of parental component, that will hold item
     */
    public FloatingCircularSubItem(Context context, FloatingCircularSubItemModel model) {
        this.context = context;
        this.model = model;
    }

    /**
     * Builds and returns floating sub item
     */
    public ConstraintLayout build() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the root's layout_ attributes are not applied. The view gets its
        // params when it is added to a parent.
        ConstraintLayout itemLayout = (ConstraintLayout) inflater.inflate(R.layout.floating_circular_sub_item_layout, null);
        ImageView icon = itemLayout.findViewById(R.id.iv_icon);
        icon.setImageResource(model.getIconId());
        TextView title = itemLayout.findViewById(R.id.tv_title);
        title.setText(model.getTitle());
        return itemLayout;
    }
}
