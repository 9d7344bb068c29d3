/*
 * Fills a GridView with one button per region for a country or city picker. The constructor turns
 * dimension resources into the item height, the vertical gap, a column count based on the full
 * display width, and a height cap of 30% of the display height. swapItems uses these values to
 * size the grid after replacing the data. Each button reports its position and the adapter's Type
 * to the listener from setButtonListener, and getId maps that position back to a region id.
 */
package com.calvitia.ui.views.adapters.property_lists;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import com.calvitia.ui.R;
import com.calvitia.ui.interfaces.property_list.PropertySearchCountryCityButtonOnClickListener;
import com.calvitia.ui.models.beans.buildings.BuildingRegions.RegionIdNamePair;

import java.util.ArrayList;

public class PropertyListSearchCountryCityGridAdapter extends BaseAdapter {

    public static final String TAG = PropertyListSearchCountryCityGridAdapter.class.getName();
    private Context context;
    private GridView gridView;

    private double itemHeight = 0.0;
    private double verticalSpace = 0.0;
    private double columns = 0.0;
    private double maxHeight = 0.0;

    private ArrayList<RegionIdNamePair> regions = new ArrayList<>();

    PropertySearchCountryCityButtonOnClickListener buttonListener;

    public enum Type {Country, City}
    Type type;

    public PropertyListSearchCountryCityGridAdapter(Context context, Type type, GridView grid) {
        this.context = context;
        this.type = type;
        this.gridView = grid;

        itemHeight = context.getResources().getDimension(R.dimen.building_search_country_city_grid_height);
        double itemWidth = context.getResources().getDimension(R.dimen.building_search_country_city_grid_width);
        double horizontalSpace = context.getResources().getDimension(R.dimen.building_search_country_city_grid_horizontal_space);
        verticalSpace = context.getResources().getDimension(R.dimen.building_search_country_city_grid_vertical_space);
        // Adding one gap to the width accounts for n items needing n widths but only n-1 gaps. For
        // example, a 1080 px display with 300 px items and 20 px gaps gives floor(1100 / 320) = 3
        // columns.
        columns = Math.floor(((double) Resources.getSystem().getDisplayMetrics().widthPixels + horizontalSpace) / (itemWidth + horizontalSpace));
        maxHeight = Resources.getSystem().getDisplayMetrics().heightPixels * 0.3;
    }

    public void setButtonListener(PropertySearchCountryCityButtonOnClickListener listener) {
        this.buttonListener = listener;
    }

    public int getId(int position) {
        return regions.get(position).getId();
    }

    public void swapItems(ArrayList<RegionIdNamePair> items) {
        regions = items;
        this.notifyDataSetChanged();

        // For example, 7 regions in 3 columns need ceil(2.33) = 3 rows, so the height is 3 item
        // heights plus 2 vertical gaps, then limited to maxHeight.
        int rowsNeeded = (int) Math.ceil(regions.size() / columns);
        double requiredHeight = itemHeight * rowsNeeded + verticalSpace * (rowsNeeded - 1);

        int height = (requiredHeight < maxHeight) ? (int) requiredHeight : (int)maxHeight;

        gridView.getLayoutParams().height = height;
        // An empty list gives 0 rows and a height of minus the vertical gap, so with a
        // non-negative gap the grid is hidden.
        gridView.setVisibility((height > 0) ? View.VISIBLE : View.GONE);

        gridView.requestLayout();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Button button;

        // Size and padding are set only on new buttons. Text, listener and colors below are set on
        // every call because a recycled button may have shown another region.
        if (convertView == null) {
            button = new Button(context);
            int width = (int) context.getResources().getDimension(R.dimen.building_search_country_city_grid_width);
            int height = (int) context.getResources().getDimension(R.dimen.building_search_country_city_grid_height);
            button.setLayoutParams(new AbsListView.LayoutParams(width, height));
            button.setPadding(8, 8, 8, 8);

        } else {
            button = (Button) convertView;
        }

        button.setAllCaps(false);
        button.setStateListAnimator(null);

        button.setText(regions.get(position).getName());

        // The listener captures this call's position, so a recycled button reports the position it
        // is bound to now.
        button.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onButtonClicked(position, type);
            }
        });

        switch (type) {
            case Country: //Gray "country"
                button.setTextColor(ContextCompat.getColor(context, R.color.Black_OffBlack));
                button.setBackgroundResource(R.drawable.bkgnd_round_corner_tiny_dark_gray_border);
                break;
            case City: //Red "city"
                button.setTextColor(ContextCompat.getColor(context, R.color.Red_RedLightPink));
                button.setBackgroundResource(R.drawable.bkgnd_round_corner_tiny_red_border);
                break;
        }


        return button;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    /**
     * Returns no item and id 0 for every position; callers get the region id through getId
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return null; // not used
    }

    @Override
    public long getItemId(int position) {
        return 0; // not used
    }
}
