/*
 * Builds one ViewPager page per route from the route_element layout, showing start and destination
 * names, optional labels and, on the first page, a start message. setLabels and setItems store the
 * data; setItems then notifies the pager. getItemPosition returns POSITION_NONE so every existing
 * page is rebuilt after a change, and each page's root view is both added to the container and
 * used as its key.
 */
package com.calvitia.ui.map.routing.preview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.RouteElementBinding;

import java.util.List;

/**
 *  Adapter for the route progress between start and destinations
 */
public class RoutePreviewTopPagerAdapter extends PagerAdapter {
    public interface Listener {
        void onRouteChanged(int newPosition);
    }

    /**
     * Null until setItems receives a non-null list, and getCount reports 0 until then.
     */
    private List<Route> routes;
    private String startMessage;
    private String fromLabel;
    private String toLabel;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLabels(String fromLabel, String toLabel) {
        this.fromLabel = fromLabel;
        this.toLabel = toLabel;
    }

    /**
     * A null list keeps the earlier routes and start message, but the pager is still notified.
     */
    public void setItems(List<Route> items, String startMessage) {
        if (items != null) {
            this.routes = items;
            this.startMessage = startMessage;
        }
        notifyDataSetChanged();
    }

    public Route getItem(int position) {
        return routes.get(position);
    }

    public List<Route> getItems() {
        return routes;
    }


    @Override
    public int getCount() {
        return routes != null ? routes.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == obj;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The root view is returned as the page key, which matches the identity check in
        // isViewFromObject and the removeView in destroyItem.
        RouteElementBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(container.getContext()),
                R.layout.route_element, container, false);
        container.addView(binding.getRoot());
        final String startName;
        // On the first page the start message shows only when the route has a named start and the
        // message is non-empty; startMessage must then be non-null.
        if (position == 0) {
            if (routes.get(0).isStartAtUserLocation()) {
                startName = null;
            } else {
                startName = routes.get(position).getStartName();
                if (!startMessage.isEmpty()) {
                    binding.tvFromStartMsg.setVisibility(View.VISIBLE);
                    binding.tvFromStartMsg.setText(startMessage);
                } else {
                    binding.tvFromStartMsg.setVisibility(View.GONE);
                }
            }
        } else {
            startName = routes.get(position).getStartName();
        }

        // A null or empty start name shows the startLocation string instead.
        if (TextUtils.isEmpty(startName)) {
            binding.tvFrom.setText(R.string.startLocation);
        } else {
            binding.tvFrom.setText(startName);
        }
        binding.tvTo.setText(routes.get(position).getDestinationName());

        if (!TextUtils.isEmpty(fromLabel)) {
            binding.tvFromLabel.setText(fromLabel);
        }
        if (!TextUtils.isEmpty(toLabel)) {
            binding.tvToLabel.setText(toLabel);
        }

        return binding.getRoot();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild the pages that already exist, so they
        // show the new routes.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

}
