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
    fun initialize(context: Context, listener: () -> Unit) {
        Handler(Looper.getMainLooper()).post(listener)
    }
}

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd() {
        Log.i("AdView", "no ad network")
    }
}

class RewardedAd private constructor() {
    fun show(activity: Activity, onRewarded: () -> Unit) = onRewarded()

    companion object {
        fun load(context: Context, callback: (RewardedAd?) -> Unit) = callback(null)
    }
}
