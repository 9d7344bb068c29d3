/*
 * Keeps one process-wide language code in LiveData: it is seeded from the context when first
 * built, then refreshed by a receiver for locale-change broadcasts, and observers read it through
 * the getter.
 */
package com.calvitia.ui.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.MutableLiveData;

import com.calvitia.positioning.core.utils.helpers.StringHelper;

/**
 * <p>Storage for the currently shown language.
 * </p>
 */
public class LocaleManager  {
    private static LocaleManager instance;
    private BroadcastReceiver receiver = null;


    MutableLiveData<String> languageLiveData = new MutableLiveData<>();

    private LocaleManager(Context context){
        super();
        String language = StringHelper.getLanguageCode(context);

        // Begin with current language.
        languageLiveData.postValue(language);

        // Use On receiver to update our language change if necessary.
        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                final String language = StringHelper.getLanguageCode(context);
                // Posts only when the code differs, so broadcasts that leave the language
                // unchanged do not notify observers.
                if (!language.equals(languageLiveData.getValue())) {
                    languageLiveData.postValue(language);
                }
            }
        };
        // Registers on the context given to the first getInstance call.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));


    }




    public static synchronized LocaleManager getInstance(Context context) {
        // Synchronized so concurrent first calls build a single instance; later calls ignore their
        // context.
        if (instance == null) {
            instance = new LocaleManager(context);
        }
        return instance;
    }


    public MutableLiveData<String> getLanguageMutableLiveData() {
        return this.languageLiveData;
    }





}
