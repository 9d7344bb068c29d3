/*
 * Button callbacks for positive and negative, each passed the clicked DialogInterface.
 */
package com.calvitia.ui.interfaces;

import android.content.DialogInterface;

public interface DialogInterfaceListener {
    void OnPositiveClick(DialogInterface dialog);

    void OnNegativeClick(DialogInterface dialog);
}
