// Stand-in for the Google Mobile Ads service, which is not rebuilt here: no ad network can be reached,
// so a banner shows nothing and a rewarded ad never fills. Only the members rj2048 calls.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

object MobileAds {
    /** Reports the initialisation finished on the main thread, as the service does once it is ready. */
    fun initialize(context: Context, listener: () -> Unit) {
        Handler(Looper.getMainLooper()).post(listener)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {
        Log.i("AdView", "banner requested, no ad network")
    }
}

class RewardedAd private constructor() {
    fun show(activity: Activity, onRewarded: () -> Unit) = onRewarded()

    companion object {
        /** Hands the callback null: no rewarded ad ever fills. */
        fun load(context: Context, request: AdRequest, callback: (RewardedAd?) -> Unit) = callback(null)
    }
}
