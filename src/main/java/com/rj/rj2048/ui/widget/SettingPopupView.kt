/*
 * A settings popup with two language buttons. A click makes that locale the default, applies it to
 * the resources, posts LanguageChangeEvent so screens can reload their text, then closes the
 * popup.
 */
package com.rj.rj2048.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.Button
import com.lxj.xpopup.core.CenterPopupView
import com.rj.rj2048.R
import com.rj.rj2048.ext.LanguageChangeEvent
import org.greenrobot.eventbus.EventBus
import java.util.Locale

@SuppressLint("ViewConstructor")
@Suppress("DEPRECATION")
class SettingPopupView(private val act: Activity) : CenterPopupView(act) {

    override fun onCreate() {
        super.onCreate()
        mapOf(R.id.english to Locale.ENGLISH, R.id.chinese to Locale.CHINESE).forEach { (id, locale) ->
            findViewById<Button>(id).setOnClickListener {
                Locale.setDefault(locale)
                // The activity's and the application's resources both get the locale, so strings
                // read through either context follow it; updateConfiguration is deprecated, hence
                // the Suppress.
                for (res in listOf(act.resources, act.applicationContext.resources)) {
                    res.configuration.setLocale(locale)
                    res.updateConfiguration(res.configuration, res.displayMetrics)
                }
                EventBus.getDefault().post(LanguageChangeEvent())
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_setting
    }
}
