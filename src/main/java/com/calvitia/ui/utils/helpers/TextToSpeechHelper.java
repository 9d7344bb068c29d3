/*
 * Speaks text aloud through one shared text-to-speech engine, gated by a saved on/off preference.
 * The first call to say starts the engine and speaks its text once the language is set. Later
 * calls speak at once while ready is true. shutdown releases the engine and clears ready, so the
 * next say starts a fresh one.
 */
package com.calvitia.ui.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;

import com.calvitia.ui.R;

import java.util.Locale;

public class TextToSpeechHelper {

    private static TextToSpeechHelper instance;
    public static synchronized TextToSpeechHelper getInstance(){
        if (instance == null){
            instance = new TextToSpeechHelper();
        }
        return instance;
    }

    private TextToSpeechHelper(){
    }

    /**
     * The engine and its readiness flag are shared by every caller of the single instance. ready
     * is set only after initialisation and language setup both succeed.
     */
    TextToSpeech tts;
    boolean ready;

    public void say(Context context, final CharSequence text){
        if(context == null) {
            return;
        }
        if(!isSpeechPreferenceEnabled(context)) {
            return;
        }
        if(!ready){
            // An engine still starting or whose setup failed is shut down before a new one starts.
            // The engine keeps the application context, not the caller's.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(final int status) {
                    if(status == TextToSpeech.ERROR) {
                        return;
                    }
                    int result = tts.setLanguage(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED){
                        return;
                    }
                    // Only the text passed to the say call that created this engine is spoken
                    // here.
                    ready = true;
                    speak(text);
                }
            });
            return;
        }
        speak(text);
    }

    final void speak(CharSequence text) {
        if(!ready) return;

        if (tts != null) {
            tts.setPitch(1.0f);
            tts.setSpeechRate(1.0f);
            // QUEUE_FLUSH drops whatever is still being spoken, so each new text interrupts the
            // last one. The utterance id is the text's hash.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(text.hashCode()));
        }
    }

    public void shutdown(){
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        ready = false;
    }

    public boolean isSpeechPreferenceEnabled(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        // Speech stays off until the preference under SPEECH_VOICE is saved as true.
        return prefs.getBoolean("SPEECH_VOICE", false);
    }

    public void setSpeechPreference(Context context, boolean isChecked) {
        SharedPreferences sp =
                context.getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editPref = sp.edit();
        editPref.putBoolean("SPEECH_VOICE", isChecked).apply();
    }
}
