package com.calvitia.app_template;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.calvitia.positioning.deeplink.DeeplinkProcessor;
import com.calvitia.ui.CustomParams;
import com.calvitia.ui.map.CalvitiaMapActivity;
import com.calvitia.ui.map.DeeplinkLauncherFragment;

/**
 * The app's launcher base: it hosts the map screen, started with the params that the app sets,
 * and opens the app's links over it.
 */
public class AppTemplateMainActivity extends CalvitiaMapActivity {
    private CustomParams customParams;

    /**
     * @param params used when the map starts, unless the intent brings params of its own; may be
     *               set before onCreate
     */
    public void setCustomParams(CustomParams params) {
        this.customParams = params;
    }

    @Override
    public void setupCalvitiaSdk(CustomParams params) {
        super.setupCalvitiaSdk(params != null ? params : customParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its link fragment back from the saved state.
        if (savedInstanceState == null) {
            openDeeplink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openDeeplink(intent);
    }

    private void openDeeplink(Intent intent) {
        Uri link = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && new DeeplinkProcessor(coreApi).canHandleDeeplink(link)) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DeeplinkLauncherFragment.Companion.newInstance(link))
                    .commit();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mapUiApi.lifecycle().onConfigurationChanged(this, newConfig);
    }
}
