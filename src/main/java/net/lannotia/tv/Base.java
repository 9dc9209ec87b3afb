package net.lannotia.tv;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * The app's activities. They declare configChanges, so a rotation or a resize reaches
 * onConfigurationChanged() instead of recreating them, and arrange() lays them out again.
 */
abstract class Base extends Activity {

    /** Lays the screen out again after the window size has changed. */
    void arrange() {}

    @Override public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        arrange();
    }

    /** Switches the requested orientation between landscape and portrait. */
    void rotate() {
        int requested = getRequestedOrientation();
        boolean landscape = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || (requested != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
