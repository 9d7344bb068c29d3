/*
 * Builds and shows modal dialogs: custom inflated layouts (a two-button prompt, a one-button
 * notice, a buttonless notice) and plain AlertDialog prompts with optional text input. Each static
 * method creates a fresh dialog, gives its window the shared dialog_animation style, routes button
 * clicks and, when cancelable, cancels to a listener interface, and shows the dialog. The custom
 * layouts hide their logo image when UiParams.enableCalvitiaLogos is false, and that flag is the
 * only outside state read. Methods taking an Activity hand the work to runOnUiThread. Methods
 * taking a Context build and show the dialog directly on the calling thread.
 */
package com.calvitia.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitia.ui.R;
import com.calvitia.ui.UiParams;
import com.calvitia.ui.interfaces.DialogInterfaceListener;
import com.calvitia.ui.interfaces.DialogListener;
import com.calvitia.ui.interfaces.NotificationListener;
import com.calvitia.ui.interfaces.OnEditTextResponseListener;

/**
 * Static helpers only, with no fields, so calls share nothing beyond the logo flag and each
 * returns or shows an independent dialog.
 */
public class CalvitiaDialog {

    /**
     * Two-button dialog that never dismisses itself: both buttons and a cancel pass the dialog to
     * the listener, which must call dismiss. A non-null listener is expected, since no null check
     * guards the callbacks.
     */
    public static void  show(
            Context context,
            String message,
            String positive,
            String negative,
            boolean cancelable,
            final DialogListener listener){

        // Create the dialog base.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // The layout is inflated with no parent because the AlertDialog becomes its container
        // through setView.
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_calvitia_general, null);
        dialogBuilder.setView(dialogLayout);
        final Dialog dialog = dialogBuilder.create();


        // Without a window, this overload returns before wiring or showing anything, so the
        // listener is never called.
        Window window = dialog.getWindow();
        if (window == null){
            return;
        }
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = R.style.dialog_animation;
        dialog.setCancelable(cancelable);
        if (cancelable) {
            // Back-press or outside-touch cancellation is reported as onNegativeClick, so the
            // listener cannot tell a cancel from a tap on the negative button.
            dialog.setOnCancelListener(d -> listener.onNegativeClick(dialog));
        }
        Button btnNegative = dialogLayout.findViewById(R.id.btn_popup_negative);
        Button btnPositive = dialogLayout.findViewById(R.id.btn_popup_positive);
        TextView popupText = dialogLayout.findViewById(R.id.tv_popup_text);
        ImageView logoImage = dialogLayout.findViewById(R.id.iv_dest_flag);



        btnNegative.setText(negative);
        btnPositive.setText(positive);

        // The click handlers only forward the dialog; nothing here closes it.
        btnNegative.setOnClickListener(v -> listener.onNegativeClick(dialog));
        btnPositive.setOnClickListener(v -> listener.onPositiveClick(dialog));
        popupText.setText(message);

        //Hide logos if necessary
        if (!UiParams.enableCalvitiaLogos){
            logoImage.setVisibility(View.GONE);
        }

        dialog.show();

    }

    /**
     * Single-button, always non-cancelable variant that closes itself after the positive callback,
     * and here the listener may be null.
     */
    public static void  show(
            Activity activity,
            String message,
            String positive,
            final DialogListener listener){

        // Create the dialog base.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_calvitia_general, null);
        dialogBuilder.setView(dialogLayout);
        final Dialog dialog = dialogBuilder.create();


        // Unlike the Context overload, a missing window only skips the animation and the dialog is
        // still shown.
        Window window = dialog.getWindow();
        if (window == null){
            // Do nothing if window is missing
        }else {


            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.windowAnimations = R.style.dialog_animation;
        }
        dialog.setCancelable(false);

        Button btnPositive = dialogLayout.findViewById(R.id.btn_popup_positive);
        TextView popupText = dialogLayout.findViewById(R.id.tv_popup_text);
        ImageView logoImage = dialogLayout.findViewById(R.id.iv_dest_flag);
        Button btnNegative = dialogLayout.findViewById(R.id.btn_popup_negative);
        View btnSeparator = dialogLayout.findViewById(R.id.view_popup_middle_action_separator);

        // The negative button and its separator are removed from the shared general layout so only
        // the positive action remains visible.
        btnNegative.setVisibility(View.GONE);
        btnSeparator.setVisibility(View.GONE);



        btnPositive.setText(positive);

        // The listener runs before dismiss, so it still receives a showing dialog.
        btnPositive.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPositiveClick(dialog);
            }

            dialog.dismiss();
        });
        popupText.setText(message);

        //Hide logos if necessary
        if (!UiParams.enableCalvitiaLogos){
            logoImage.setVisibility(View.GONE);
        }

        dialog.show();

    }

    /**
     * One-button notice on the notify layout; the button and, when cancelable, a cancel both call
     * onDismiss with the dialog, and closing it is left to the listener.
     */
    public static void notify(Context context, String message, String button, boolean cancelable, final NotificationListener listener){

        // Create the dialog base.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_calvitia_notify, null);
        dialogBuilder.setView(dialogLayout);
        final Dialog dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        if (window == null){
            // Do nothing if window is missing
        }else {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.windowAnimations = R.style.dialog_animation;
        }
        dialog.setCancelable(cancelable);
        if (cancelable) {
            dialog.setOnCancelListener(d -> listener.onDismiss(dialog));
        }
        Button btnPositive = dialogLayout.findViewById(R.id.btn_confirm);
        TextView popupText = dialogLayout.findViewById(R.id.tv_popup_text);
        ImageView logoImage = dialogLayout.findViewById(R.id.iv_dest_flag);


        btnPositive.setText(button);

        // No dismiss follows the callback, so the dialog stays open unless the listener closes it.
        btnPositive.setOnClickListener(v -> listener.onDismiss(dialog));
        popupText.setText(message);

        //Hide logos if necessary
        if (!UiParams.enableCalvitiaLogos){
            logoImage.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Buttonless notice that returns the shown dialog so the caller can close it; when cancelable
     * is false, that returned reference is the only way shown here to close it.
     */
    public static Dialog autoNotify(Context context, String message, boolean cancelable, final NotificationListener listener){

        // Create the dialog base.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_calvitia_auto_notify, null);
        dialogBuilder.setView(dialogLayout);
        final Dialog dialog = dialogBuilder.create();
        // The window is used without a null check, unlike the other builders.
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.windowAnimations = R.style.dialog_animation;
        dialog.setCancelable(cancelable);
        if (cancelable) {
            dialog.setOnCancelListener(d -> listener.onDismiss(dialog));
        }
        TextView popupText = dialogLayout.findViewById(R.id.tv_popup_text);
        ImageView logoImage = dialogLayout.findViewById(R.id.iv_dest_flag);


        popupText.setText(message);

        //Hide logos if necessary
        if (!UiParams.enableCalvitiaLogos){
            logoImage.setVisibility(View.GONE);
        }
        dialog.show();

        return dialog;
    }

    /**
     * Posts the build to the UI thread, shows a one-button notice and closes it after delayMillis.
     * For example, with 3000 ms and a tap at 1000 ms the listener gets onDismiss and the dialog
     * closes; at 3000 ms isShowing is false and the timer does nothing. With no tap, the timer
     * closes it at 3000 ms without calling the listener.
     */
    public static void notifyAutoDismiss(final Activity activity, final String message, final String button, final boolean cancelable, final long delayMillis, final NotificationListener listener){
        // When called on the UI thread, runOnUiThread runs the body at once, so exceptions from
        // building the dialog land in this catch. When called from another thread the body is
        // queued and its exceptions are not caught here.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Create the dialog base.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = (LayoutInflater)
                            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate(R.layout.dialog_calvitia_notify, null);
                    dialogBuilder.setView(dialogLayout);
                    final Dialog dialog = dialogBuilder.create();
                    Window window = dialog.getWindow();
                    if (window == null){
                        // Do nothing if window is missing
                    }else {
                        WindowManager.LayoutParams windowParams = window.getAttributes();
                        windowParams.windowAnimations = R.style.dialog_animation;
                    }
                    dialog.setCancelable(cancelable);
                    if (cancelable) {
                        // Cancellation reports onDismiss (if a listener exists) before closing,
                        // matching the button path.
                        dialog.setOnCancelListener(d -> {
                            if (listener != null){
                                listener.onDismiss(dialog);
                            }
                            dialog.dismiss();
                        });
                    }
                    Button btnPositive = dialogLayout.findViewById(R.id.btn_confirm);
                    TextView popupText = dialogLayout.findViewById(R.id.tv_popup_text);
                    ImageView logoImage = dialogLayout.findViewById(R.id.iv_dest_flag);


                    btnPositive.setText(button);

                    // The click is handled in a later message on the current looper, and the
                    // isShowing check stops a second onDismiss if the dialog was already closed by
                    // a cancel or by the timer.
                    btnPositive.setOnClickListener(v -> new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                if (listener != null){
                                    listener.onDismiss(dialog);
                                }
                                dialog.dismiss();
                            }
                        }
                    }));
                    popupText.setText(message);

                    //Hide logos if necessary
                    if (!UiParams.enableCalvitiaLogos){
                        logoImage.setVisibility(View.GONE);
                    }
                    dialog.show();
                    // The timeout runs on the main looper, and the isShowing check makes it a
                    // no-op when a tap or cancel already closed the dialog.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }, delayMillis);

                }
            });
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Text prompt built from a plain AlertDialog with an EditText as its view. The positive button
     * returns the typed text. The negative button and a cancel both return null, so the listener
     * sees them the same way. Null labels omit the matching button, and a null message omits the
     * message.
     */
    public static void inputString(final Activity activity, final String message, final String hint, final String positive, final String negative, final boolean cancelable, final OnEditTextResponseListener listener){
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    final EditText input = new EditText(activity);
                    // Single-line-style text input with the first letter of each sentence
                    // capitalized.
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    );
                    if(hint != null){
                        input.setHint(hint);
                    }
                    if (message != null) {
                        builder.setMessage(message);
                    }
                    if (positive != null) {
                        builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                if (listener != null){
                                    // The text is read at click time, so it holds whatever was
                                    // typed, possibly an empty string.
                                    listener.onEditTextResponse(input.getText().toString());
                                }
                                dialogInterface.dismiss();
                            }
                        });
                    }
                    if (negative != null) {
                        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (listener != null){
                                    listener.onEditTextResponse(null);
                                }
                                dialogInterface.dismiss();
                            }
                        });
                    }
                    // When cancelable is false, no cancel listener is set and only the buttons
                    // produce a response.
                    builder.setCancelable(cancelable);
                    if (cancelable) {
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null){
                                    listener.onEditTextResponse(null);
                                }
                            }
                        });
                    }

                    // The EditText fills the custom view area below any message.
                    builder.setView(input);

                    Dialog dialog = builder.create();
                    Window window = dialog.getWindow();
                    if (window == null) {
                        // Do nothing if window is missing
                    } else {
                        WindowManager.LayoutParams windowParams = window.getAttributes();
                        windowParams.windowAnimations = R.style.dialog_animation;
                        // Asks for the soft keyboard to be shown when the dialog window gains
                        // focus, so typing can start at once.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    dialog.show();
                }
            });
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Plain AlertDialog with optional message and buttons, each skipped when its text is null.
     * Clicks report to the listener, and both buttons null gives a dialog that only closes by
     * cancel when cancelable.
     */
    public static void simpleShow(final Activity activity, final String message, final String positive, final String negative, final boolean cancelable, final DialogInterfaceListener listener){
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    if (message != null) {
                        builder.setMessage(message);
                    }

                    if (positive != null) {
                        builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                if(listener != null){
                                    listener.OnPositiveClick(dialogInterface);
                                }
                                dialogInterface.dismiss();
                            }
                        });
                    }

                    if (negative != null) {
                        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(listener != null){
                                    listener.OnNegativeClick(dialogInterface);
                                }
                                dialogInterface.dismiss();
                            }
                        });
                    }

                    // No cancel listener is attached, so a cancel closes the dialog without any
                    // callback.
                    builder.setCancelable(cancelable);

                    Dialog dialog = builder.create();
                    Window window = dialog.getWindow();
                    if (window == null) {
                        // Do nothing if window is missing
                    } else {
                        WindowManager.LayoutParams windowParams = window.getAttributes();
                        windowParams.windowAnimations = R.style.dialog_animation;
                    }
                    dialog.show();
                }
            });
        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * Notice like notify that also puts the given drawable into the logo slot of the notify
     * layout. As in notify, the button and a cancel call onDismiss, and closing the dialog is left
     * to the listener.
     */
    public static void notifyWithImage(Context context, Drawable image, String message, String button, boolean cancelable, final NotificationListener listener){

        // Create the dialog base.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_calvitia_notify, null);
        dialogBuilder.setView(dialogLayout);
        final Dialog dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        if (window == null){
            // Do nothing if window is missing
        }else {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.windowAnimations = R.style.dialog_animation;
        }
        dialog.setCancelable(cancelable);
        if (cancelable) {
            // A cancel reports onDismiss just as the button does, so the listener receives both
            // paths the same way.
            dialog.setOnCancelListener(d -> listener.onDismiss(dialog));
        }
        Button btnPositive = dialogLayout.findViewById(R.id.btn_confirm);
        TextView popupText = dialogLayout.findViewById(R.id.tv_popup_text);
        ImageView logoImage = dialogLayout.findViewById(R.id.iv_dest_flag);


        btnPositive.setText(button);

        btnPositive.setOnClickListener(v -> listener.onDismiss(dialog));
        // The image replaces the logo and enableCalvitiaLogos is not checked, so it is always
        // visible.
        logoImage.setImageDrawable(image);
        popupText.setText(message);

        dialog.show();
    }

}
