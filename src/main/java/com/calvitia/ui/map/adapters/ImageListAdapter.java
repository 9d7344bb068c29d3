/*
 * Shows a horizontal list of image URLs by handing view creation, binding and counting to a
 * PoiImageAdapter built from those URLs. The rows here therefore look and behave like the POI
 * screen's images.
 */
package com.calvitia.ui.map.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.views.adapters.PoiImageAdapter;

import java.util.List;

/**
 * A place's cover images in a horizontal list, drawn as the POI screen draws its images.
 */
public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final PoiImageAdapter images;

    public ImageListAdapter(Context context, List<String> imageUrls) {
        images = new PoiImageAdapter(imageUrls);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder type is whatever the inner adapter makes, which is why this adapter is typed
        // on the plain RecyclerView.ViewHolder.
        return images.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        images.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return images.getItemCount();
    }
}
