/*
 * Button callbacks for positive and negative, each passed the Dialog.
 */
package com.calvitia.ui.interfaces;

import android.app.Dialog;

public interface DialogListener {
    void onPositiveClick(Dialog dialog);

    void onNegativeClick(Dialog dialog);
}
