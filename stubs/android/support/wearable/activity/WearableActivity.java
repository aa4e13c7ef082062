package android.support.wearable.activity;

import android.app.Activity;

/**
 * Stand-in for the Wear support library's WearableActivity, which no package registry serves.
 * It holds only what this app calls.
 */
public class WearableActivity extends Activity {
    private boolean ambientEnabled;

    /**
     * Records that the activity asked for ambient mode.
     */
    public void setAmbientEnabled() {
        ambientEnabled = true;
    }
}
