package com.calvitia.app_template;

import com.calvitia.ui.CustomParams;
import com.calvitia.ui.map.CalvitiaMapActivity;

/**
 * The app's launcher base: it hosts the map screen, started with the params that the app sets.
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
}
