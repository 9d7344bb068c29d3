package com.calvitia.ui.interfaces;

public interface OnEditTextResponseListener {
    /**
     * @param response the text entered, or null when the user declined
     */
    void onEditTextResponse(String response);
}
