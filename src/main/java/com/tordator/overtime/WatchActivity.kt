/*
 * Wear activity that, on creation, shows the activity_watch layout and lets the activity stay on
 * screen in ambient mode.
 */
package com.tordator.overtime

import android.os.Bundle
import android.support.wearable.activity.WearableActivity

class WatchActivity : WearableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch)

        // Enables Always-on
        setAmbientEnabled()
    }
}
