package com.calvitia.ui.utils.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvitia.ui.utils.UnitsConverter;

import java.util.function.Consumer;

public class AndroidHelper {

    /** Tells the callback, on the main thread, whether the device has a connected network. */
    public static void checkConnectionAndNotify(Context context, Consumer<Boolean> connected) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> connected.accept(isConnected));
    }

    /**
     * Shows a dialog with a spinner and the message.
     *
     * @param paddingDp padding around the content, in dp
     * @param textSizeSp size of the message, in sp
     */
    public static AlertDialog startProgressAlertDialog(Context context, String message, int paddingDp, int textSizeSp, boolean cancelable) {
        int padding = UnitsConverter.dpToPx(paddingDp, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextSize(textSizeSp);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(cancelable).create();
        dialog.show();
        return dialog;
    }
}
