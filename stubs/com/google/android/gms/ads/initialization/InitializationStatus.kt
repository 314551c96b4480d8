// Stand-in for Google Mobile Ads' initialisation types (see MobileAds.kt).
package com.google.android.gms.ads.initialization

/**
 * The real InitializationStatus is an interface giving per-adapter status; this is an empty class.
 */
class InitializationStatus

interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus?)
}
