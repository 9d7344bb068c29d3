package com.calvitia.positioning.core.utils.helpers;

import android.content.Context;

import java.util.Locale;

public class StringHelper {
    /** The ISO 639 language code of the context's current locale, e.g. "en". */
    public static String getLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    }
}
