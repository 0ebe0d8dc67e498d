// Stand-in for XPopup's popup views, which are not served: shows the popup's layout above the
// activity's screen and removes it on dismiss.
package com.lxj.xpopup.core

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BasePopupView(context: Activity) : FrameLayout(context) {

    val isShow get() = parent != null

    protected abstract fun getImplLayoutId(): Int

    protected open fun onCreate() {}

    fun show(): BasePopupView {
        if (childCount == 0) {
            val content = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            addView(content, LayoutParams(content.layoutParams.width, content.layoutParams.height, Gravity.CENTER))
            onCreate()
        }
        ((context as Activity).window.decorView as ViewGroup).addView(this, LayoutParams(-1, -1))
        return this
    }

    fun dismiss() {
        (parent as ViewGroup?)?.removeView(this)
    }
}

abstract class CenterPopupView(context: Activity) : BasePopupView(context) {
    init {
        setBackgroundColor(0x80000000.toInt())
    }
}
