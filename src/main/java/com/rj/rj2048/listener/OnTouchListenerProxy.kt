package com.rj.rj2048.listener

import android.view.MotionEvent
import android.view.View

// Dims the pressed view and lets the click through.
class OnTouchListenerProxy : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        return false
    }
}
