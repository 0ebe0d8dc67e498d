/*
 * Holds the events sent over EventBus and small Activity and View helpers for banners, hint
 * popups, rewarded ads and event logging, which only writes the name to the log under the
 * collectEvent tag.
 */
package com.rj.rj2048.ext

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.RewardedAd
import com.rj.rj2048.R
import com.rj.rj2048.ui.widget.HintPopupView

class AdInitEvent

class LanguageChangeEvent

fun initAdView(adView: AdView) {
    adView.loadAd()
}

fun Activity.showHintDialog(title: String, message: String, okCall: () -> Unit, noCall: () -> Unit) {
    // show() returns the popup, so the title is set on its title view after it is on screen.
    HintPopupView(this, message, okCall, noCall).show().findViewById<TextView>(R.id.title).text = title
}

/**
 * Runs [call] once the reward is earned, or at once when no ad can be had.
 */
fun Activity.showRewardedAd(call: () -> Unit) {
    RewardedAd.load(this) { ad -> ad?.show(this, call) ?: call() }
}

fun View.showRewardedAd(activity: Activity, call: () -> Unit) = activity.showRewardedAd(call)

fun collectEvent(name: String) {
    Log.i("collectEvent", name)
}
