/*
 * Shows a centered yes/no prompt with a caller-supplied message, running okCall or noCall before
 * dismissing.
 */
package com.rj.rj2048.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.rj.rj2048.R
import com.rj.rj2048.listener.OnTouchListenerProxy

@SuppressLint("ViewConstructor")
class HintPopupView(internal val act: Activity, val message:String, val okCall:()->Unit ={}, val noCall:()->Unit) : CenterPopupView(act) {

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.message).apply {
            text = message
        }
        findViewById<Button>(R.id.yes).apply {
            setOnTouchListener(OnTouchListenerProxy())
            setOnClickListener {
                // The callback runs before dismiss, so it executes while the popup is still
                // showing.
                okCall()
                dismiss()
            }
        }
        findViewById<Button>(R.id.no).apply {
            setOnTouchListener(OnTouchListenerProxy())
            setOnClickListener {
                noCall()
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_center_hint
    }

    // Returning true consumes every touch on this view, so it is not passed on to parent views.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }
}
