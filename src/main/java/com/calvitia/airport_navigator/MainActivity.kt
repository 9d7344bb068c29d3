/*
 * Supplies the shared template activity with a fixed set of feature settings, and rebuilds the app
 * on any configuration change it receives. Settings are set before the base onCreate runs.
 */
package com.calvitia.airport_navigator

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.Toast
import com.calvitia.app_template.AppTemplateMainActivity
import com.calvitia.ui.CustomParams
import kotlin.system.exitProcess

class MainActivity : AppTemplateMainActivity() {

    /**
     * This is a getter, so each read builds a new CustomParams; onCreate reads it once.
     */
    private val customParams: CustomParams
        get() = CustomParams.newBuilder(this)
                //If true – user can switch between multiple properties
                .setEnablePropertyListSelection(false)
                //If true – user can switch on/off maps overlays
                .setEnableMapOverlayFeature(true)
                .setEnableFilterPropertyByLocale(true)
                .setEnableStagingEnvironmentSettings(false)
                .setEnableBlueDotCustomizationSettings(false)
                .setDefaultDistanceUnit(0)
                .setMapPanType(20).build()

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before super.onCreate so the settings are already set when the base
        // onCreate runs.
        super.setCustomParams(customParams)
        super.onCreate(savedInstanceState)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        Toast.makeText(this, getString(R.string.optimizing_the_app_for_the_new_configurations),
                Toast.LENGTH_SHORT).show()

        val restartIntent = Intent(this, MainActivity::class.java)

        // CLEAR_TASK together with NEW_TASK clears the existing task, so the relaunched
        // MainActivity becomes the root of a new task.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(restartIntent)

        super.onConfigurationChanged(newConfig)

        // Restart the app so it is rebuilt for the new configuration
        finishAffinity()
        // The relaunch request was sent before this point, so it is already with the system when
        // the process exits.
        exitProcess(0)
    }
}
