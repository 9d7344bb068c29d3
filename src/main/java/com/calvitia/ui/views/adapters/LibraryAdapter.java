/*
 * Backs a RecyclerView list of library attribution rows. Each row is inflated from
 * attribution_lib_row. On bind, the title, author, description, URL and license of the LibraryItem
 * at that position are copied into the holder's text views. The adapter keeps the list it was
 * given, so the count and contents follow that list.
 */
package com.calvitia.ui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

import java.util.ArrayList;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ViewHolder> {

    private ArrayList<LibraryItem> libraries;


    /**
     * Looks up the five text views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView descView;
        TextView urlView;
        TextView licenseView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_lib_title);
            authorView = itemView.findViewById(R.id.tv_lib_author);
            descView = itemView.findViewById(R.id.tv_lib_desc);
            urlView = itemView.findViewById(R.id.tv_lib_url);
            licenseView = itemView.findViewById(R.id.tv_lib_license);

        }
    }

    public LibraryAdapter(ArrayList<LibraryItem> libraries) {
        this.libraries = libraries;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View libRowView = inflater.inflate(R.layout.attribution_lib_row, parent, false);
        return new ViewHolder(libRowView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.titleView.setText(libraries.get(position).title);
        holder.authorView.setText(libraries.get(position).author);
        holder.descView.setText(libraries.get(position).desc);
        holder.urlView.setText(libraries.get(position).url);
        holder.licenseView.setText(libraries.get(position).license);

        // The URL view is removed from layout when its text equals the empty string and made
        // visible otherwise. Both branches are needed because a recycled holder may still carry
        // the visibility set for an earlier row.
        if (holder.urlView.getText().equals("")) {
            holder.urlView.setVisibility(View.GONE);
        } else {
            holder.urlView.setVisibility(View.VISIBLE);
        }

        // Sets the same ARGB color on every bind, so the author line never takes a per-item color.
        holder.authorView.setTextColor(0x80000000);
    }


    @Override
    public int getItemCount() {
        return libraries.size();
    }

}
