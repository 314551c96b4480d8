// Stand-in for Google Mobile Ads, which is not rebuilt here: initialising calls the listener back
// once, and the banner takes its request and shows a plain placeholder box, with no network.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /**
     * Calls the listener at once on the caller's thread, where the real SDK reports completion
     * asynchronously.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete(InitializationStatus())
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/**
 * The real AdView is a ViewGroup that fetches ads over the network; this one is a TextView,
 * ignores the request and never loads anything.
 */
class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        text = "Ad"
    }
}
