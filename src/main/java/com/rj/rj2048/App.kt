/*
 * Sets up Hawk storage when the process starts, then starts the ads service and posts an
 * AdInitEvent once it reports ready.
 */
package com.rj.rj2048

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.orhanobut.hawk.Hawk
import com.rj.rj2048.ext.AdInitEvent
import org.greenrobot.eventbus.EventBus

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
        MobileAds.initialize(this) { EventBus.getDefault().post(AdInitEvent()) }
    }
}
