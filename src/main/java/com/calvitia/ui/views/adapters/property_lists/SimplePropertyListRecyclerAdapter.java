/*
 * Shows one row per property, and each row's look and actions depend on the property's download
 * status from the core API. Binding sets the name and calls bindDownloadState, which polls every
 * second while the status is UNKNOWN. Otherwise it picks one of three row states: available (tap
 * to download after a connection check), in progress (stop icon and percent text) or complete (tap
 * to select and draw the property on the map, cross icon to delete). Most actions end by posting
 * notifyDataSetChanged after refreshDelayMs. That call rebinds every row, so each status is read
 * again and the row switches state.
 */
package com.calvitia.ui.views.adapters.property_lists;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.fragments.dialogs.CalvitiaDialog;
import com.calvitia.ui.interfaces.DialogListener;
import com.calvitia.ui.utils.helpers.AndroidHelper;

import java.util.List;

public class SimplePropertyListRecyclerAdapter extends RecyclerView.Adapter<SimplePropertyListRecyclerAdapter.DatabaseDataViewHolder> {

    /**
     * Receives the property id once a complete property has been plotted on the map after its row
     * is tapped.
     */
    public interface PropertySelectedListener {
        void onPropertySelected(int propertyId);
    }

    public static class DatabaseDataViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView nameView, sizeView;
        ImageView actionIcon;
        ProgressBar progressBar;
        /**
         * Pending status check for this holder, kept so it can be removed from statusHandler when
         * the holder is bound again.
         */
        Runnable statusPoll;

        DatabaseDataViewHolder(View itemView){
            super(itemView);

            itemLayout = itemView.findViewById(R.id.ll_item_property_data);
            nameView = itemView.findViewById(R.id.tv_data_name);
            sizeView = itemView.findViewById(R.id.tv_data_size);
            actionIcon = itemView.findViewById(R.id.iv_data_action);
            progressBar = itemView.findViewById(R.id.pb_data_action);
        }
    }

    Context context;
    CoreApi coreApi;
    private MapApi mapApi;
    private List<PropertyInfo> properties;
    /**
     * Holds whichever row was inflated last; it is overwritten on each onCreateViewHolder and is
     * not tied to a position.
     */
    View rowView;
    PropertySelectedListener selectedListener;

    long refreshDelayMs = 500; // delay before refreshing the list
    /**
     * How long the loading dialog may stay open after the map reports the property as cached: 50
     * seconds.
     */
    long plotTimeoutMs = 50 * 1000;
    /**
     * Built with the looper of the thread that creates the adapter, so status polls run on that
     * thread.
     */
    private final Handler statusHandler = new Handler();

    public SimplePropertyListRecyclerAdapter(Context context, List<PropertyInfo> properties, PropertySelectedListener listener, MapUiApi mapUiApi) {
        this.context = context;
        this.properties = properties;
        selectedListener = listener;
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
    }

    @Override
    public DatabaseDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { // called when layoutManager needs a new view
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        rowView = inflater.inflate(R.layout.layout_simple_property_list_recycler_view_holder, parent, false);

        return new SimplePropertyListRecyclerAdapter.DatabaseDataViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(DatabaseDataViewHolder holder, int position) {
        final PropertyInfo property = properties.get(position);

        holder.nameView.setText(property.getLongName());

        // A recycled holder stops polling the status of the property it showed before.
        statusHandler.removeCallbacks(holder.statusPoll);
        // The status is read fresh on every bind, so any notifyDataSetChanged is enough to move a
        // row to its current state.
        bindDownloadState(holder, property);
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    private void bindDownloadState(DatabaseDataViewHolder holder, PropertyInfo property) {

        int propertyId = property.getPropertyId();

        DownloadStatus status = coreApi.properties().getDownloadStatus(propertyId);

        // For status 0 the row shows a spinner and checks again one second later. This repeats
        // until the status is no longer 0 or the holder is bound again.
        if (status.getStatus() == DownloadStatus.UNKNOWN) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.statusPoll = () -> bindDownloadState(holder, property);
            // Each repeat replaces statusPoll with a new runnable, so removeCallbacks in
            // onBindViewHolder targets the latest pending check.
            statusHandler.postDelayed(holder.statusPoll, 1000);

            return; // we want to wait.
        }

        // UPDATE_AVAILABLE gets the same complete row as DOWNLOADED. Every status other than
        // these, DOWNLOADING and UNKNOWN falls through to the available row.
        if (status.getStatus() == DownloadStatus.DOWNLOADED || status.getStatus() == DownloadStatus.UPDATE_AVAILABLE) {
            showComplete(holder, propertyId);
        } else if (status.getStatus() == DownloadStatus.DOWNLOADING) {
            showInProgress(holder, propertyId);
        } else {
            showAvailable(holder, propertyId);
        }
    }

    private void showAvailable(DatabaseDataViewHolder holder, int propertyId) {
        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.ic_action_download_red));
        holder.progressBar.setVisibility(View.GONE);
        holder.actionIcon.setVisibility(View.VISIBLE);

        // Tapping the row or the download icon runs the same flow: check the connection, switch
        // the row to in progress, start the download, and refresh the list after refreshDelayMs.
        holder.itemLayout.setOnClickListener(v -> {
            AndroidHelper.checkConnectionAndNotify(context, connected -> {
                if (!connected) {
                    // Toasts are posted to the main looper so they are shown on the UI thread,
                    // whichever thread runs the connection callback.
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(context, context.getString(R.string.err_no_connection_try_again),
                                    Toast.LENGTH_SHORT).show());
                    // After a failed connection check, rebinding puts the row back into the state
                    // its real status gives.
                    notifyDataSetChanged();
                    return;
                }

                // Runs before startDownload here, so the stop icon and progress listener are set
                // up before the download with completion callbacks is requested.
                showInProgress(holder, propertyId);

                coreApi.properties().startDownload(propertyId, new PropertyDownloadManager.OnCompleteListener() {
                    @Override
                    public void onComplete(int pId) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // Tags the most recently inflated row, held in rowView, with a
                            // DOWNLOADED status before the list is rebound from the core API's
                            // status.
                            rowView.setTag(new DownloadStatus(DownloadStatus.DOWNLOADED));
                            SimplePropertyListRecyclerAdapter.this.notifyDataSetChanged();
                        }, refreshDelayMs);
                    }

                    @Override
                    public void onFail(int pId, Exception exc) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                Toast.makeText(context, context.getString(R.string.download_failed),
                                        Toast.LENGTH_SHORT).show());
                        // After a failure the list is rebound after the delay, so the row shows
                        // whatever status the core API now reports.
                        new Handler(Looper.getMainLooper()).postDelayed(SimplePropertyListRecyclerAdapter.this::notifyDataSetChanged, refreshDelayMs);
                    }
                });

                // This refresh is posted as soon as the download is requested, whether or not a
                // completion callback has arrived.
                new Handler().postDelayed(SimplePropertyListRecyclerAdapter.this::notifyDataSetChanged, refreshDelayMs);
            });
        });

        // Same flow as tapping the row, started from the download icon.
        holder.actionIcon.setOnClickListener(v -> {
            AndroidHelper.checkConnectionAndNotify(context, connected -> {

                if (!connected) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(context, context.getString(R.string.err_no_connection_try_again),
                                    Toast.LENGTH_SHORT).show());
                    notifyDataSetChanged();
                    return;
                }

                showInProgress(holder, propertyId);

                coreApi.properties().startDownload(propertyId, new PropertyDownloadManager.OnCompleteListener() {
                    @Override
                    public void onComplete(int pId) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            rowView.setTag(new DownloadStatus(DownloadStatus.DOWNLOADED));
                            SimplePropertyListRecyclerAdapter.this.notifyDataSetChanged();
                        }, refreshDelayMs);
                    }

                    @Override
                    public void onFail(int pId, Exception exc) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                Toast.makeText(context, context.getString(R.string.download_failed),
                                        Toast.LENGTH_SHORT).show());
                        new Handler(Looper.getMainLooper()).postDelayed(SimplePropertyListRecyclerAdapter.this::notifyDataSetChanged, refreshDelayMs);
                    }
                });
                new Handler().postDelayed(SimplePropertyListRecyclerAdapter.this::notifyDataSetChanged, refreshDelayMs);
            });
        });

        holder.sizeView.setTextAppearance(R.style.ItemPropertyData_Available);
        holder.sizeView.setText(context.getResources().getString(R.string.property_data_before_size_available));
    }

    private void showComplete(DatabaseDataViewHolder holder, int propertyId) {
        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.ic_action_cross));
        holder.progressBar.setVisibility(View.GONE);
        holder.actionIcon.setVisibility(View.VISIBLE);

        // Shows a loading dialog while the property is selected and, if needed, drawn on the map.
        holder.itemLayout.setOnClickListener(v -> {
            AlertDialog dialog = AndroidHelper.startProgressAlertDialog(
                    context, context.getString(R.string.loading), 10, 12, false);
            mapApi.mapView().data().selectPropertyAndDrawIfNeeded(propertyId, new MapApi.DefaultPropertyPlotListener() {
                @Override
                public void onCached(boolean isDrawn) {
                    super.onCached(isDrawn);

                    // close the progress dialog if the plot is not received in time
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }, plotTimeoutMs);
                }

                @Override
                public void onPlotted(boolean isSuccessful) {
                    super.onPlotted(isSuccessful);

                    // After any plot, successful or not, the dialog closes after refreshDelayMs
                    // and the listener receives the property id.
                    new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, refreshDelayMs);

                    if (selectedListener != null) {
                        selectedListener.onPropertySelected(propertyId);
                    }
                }
            });
        });

        holder.actionIcon.setOnClickListener(v -> {
            PropertyInfo info = coreApi.properties().getInfo(propertyId);
            // Uses the numeric id in the confirmation message when the core API has no info for
            // the property.
            String propertyName = info != null ? info.getLongName() : String.valueOf(propertyId);

            String message = context.getString(R.string.are_you_sure_you_want_to_delete, propertyName) + "?";
            CalvitiaDialog.show(
                    context, message, context.getResources().getString(R.string.delete),
                    context.getResources().getString(android.R.string.cancel), false,
                    new DialogListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            // The list is rebound only when the delete reports success, and the
                            // rebind is posted to the main looper first.
                            coreApi.properties().delete(propertyId, success -> {
                                if (success) {
                                    new Handler(Looper.getMainLooper()).post(SimplePropertyListRecyclerAdapter.this::notifyDataSetChanged);
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        });

        holder.sizeView.setTextAppearance(R.style.ItemPropertyData_Complete);
        holder.sizeView.setText(context.getResources().getString(R.string.property_data_before_size_complete));
    }

    private void showInProgress(DatabaseDataViewHolder holder, int propertyId) {
        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.ic_download_stop));
        // The spinner is hidden here as well; only the UNKNOWN branch of bindDownloadState shows
        // it.
        holder.progressBar.setVisibility(View.GONE);
        holder.actionIcon.setVisibility(View.VISIBLE);

        // Stopping refreshes the list after refreshDelayMs, so the row picks up the status
        // reported after the stop.
        holder.actionIcon.setOnClickListener(v -> {
            coreApi.properties().stopDownload(propertyId);
            new Handler().postDelayed(SimplePropertyListRecyclerAdapter.this::notifyDataSetChanged, refreshDelayMs);
        });

        holder.sizeView.setTextAppearance(R.style.ItemPropertyData_InProgress);
        // Every call passes a progress listener to startDownload, including each rebind of a row
        // that is still downloading.
        coreApi.properties().startDownload(propertyId, new PropertyDownloadManager.OnProgressListener() {
            @Override
            public void onProgress(int pId, int processedBytes, int totalBytes) {
                // Multiplying in double keeps large byte counts from overflowing and small
                // fractions from truncating to 0. For example, 512 of 2048 bytes gives 25%.
                int downloadedPercentage = (int) Math.round(processedBytes*100.0 / totalBytes);
                String progressText = context.getString(R.string.property_data_before_percent_in_progress)
                        + ": " + downloadedPercentage + "%";
                holder.sizeView.setText(progressText);
            }
        });
    }
}
