// Stand-in for Wear's WearableActivity, which is not rebuilt here: ambient (always-on) mode keeps
// the screen on.
package android.support.wearable.activity

import android.app.Activity
import android.view.WindowManager

open class WearableActivity : Activity() {
    /**
     * This stub only adds FLAG_KEEP_SCREEN_ON; Wear's own method lets the activity stay shown in
     * ambient mode instead.
     */
    fun setAmbientEnabled() = window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
