// Stand-in for Google's consent SDK (UMP), which is not rebuilt here: until consent is given it
// answers REQUIRED with a form available; showing the form records consent and reset() forgets it.
package com.google.android.ump

import android.app.Activity
import android.content.Context

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation(context)

    /**
     * Succeeds at once with a new form and never calls the failure listener, where the real SDK
     * loads the form over the network.
     */
    fun loadConsentForm(context: Context, success: OnConsentFormLoadSuccessListener, failure: OnConsentFormLoadFailureListener) =
        success.onConsentFormLoadSuccess(ConsentForm())

    interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}

class ConsentInformation(context: Context) {
    private val store = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    /**
     * The real SDK also has UNKNOWN and NOT_REQUIRED states.
     */
    enum class ConsentStatus { REQUIRED, OBTAINED }

    val consentStatus
        get() = if (store.getBoolean("given", false)) ConsentStatus.OBTAINED else ConsentStatus.REQUIRED

    val isConsentFormAvailable
        get() = consentStatus == ConsentStatus.REQUIRED

    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters,
                                 success: OnConsentInfoUpdateSuccessListener, failure: OnConsentInfoUpdateFailureListener) =
        success.onConsentInfoUpdateSuccess()

    internal fun give() {
        store.edit().putBoolean("given", true).commit()
    }

    fun reset() {
        store.edit().clear().commit()
    }

    interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}

class ConsentForm {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        // Records consent without any screen or choice, where the real form lets the user decline.
        ConsentInformation(activity).give()
        listener.onConsentFormDismissed(null)
    }

    interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(loadError: FormError?)
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class FormError
