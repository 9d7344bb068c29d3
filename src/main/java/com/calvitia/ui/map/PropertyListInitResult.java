package com.calvitia.ui.map;

import android.content.Context;

import com.calvitia.ui.R;

/**
 * How loading the property list at start ended: success, or an error with its message.
 */
public class PropertyListInitResult {
    public enum ResultType {SUCCESS, ERROR}

    private final ResultType resultType;
    private final String message;

    private PropertyListInitResult(ResultType resultType, String message) {
        this.resultType = resultType;
        this.message = message;
    }

    public static PropertyListInitResult createSuccess() {
        return new PropertyListInitResult(ResultType.SUCCESS, null);
    }

    public static PropertyListInitResult createError(String message) {
        return new PropertyListInitResult(ResultType.ERROR, message);
    }

    /** The error of a failed SDK start (code 9701: no activity, container or permission flow). */
    public static PropertyListInitResult createMessage(Context context, int sdkErrorCode) {
        return createError(context.getString(R.string.err_sdk_init, sdkErrorCode));
    }

    public ResultType getResultType() {
        return resultType;
    }

    public String getMessage() {
        return message;
    }
}
