package com.calvitia.positioning.core.utils.helpers;

import android.content.Context;

public class StringHelper {
    /** The map's language for the context's current locale: ar, pt or fr, else en. */
    public static String getLanguageCode(Context context) {
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return language.startsWith("ar") ? "ar" : language.startsWith("pt") ? "pt" : language.startsWith("fr") ? "fr" : "en";
    }
}
