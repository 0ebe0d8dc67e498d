/*
 * Shows a full-screen win dialog that counts the score up from 0 and plays the game_won drawable
 * into ivWon at the same time. Once the count-up ends, its three buttons are enabled: continue
 * runs continueCall, retry starts a new game only through the showRewardedAd block, and home
 * finishes the host Activity. Every path dismisses the popup.
 */
package com.rj.rj2048.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import com.lxj.xpopup.impl.FullScreenPopupView
import com.rj.rj2048.R
import com.rj.rj2048.ext.showRewardedAd
import com.rj.rj2048.listener.OnTouchListenerProxy
import com.rj.rj2048.util.GifLoadOneTimeGif

@SuppressLint("ViewConstructor")
@Suppress("DEPRECATION")
class GameWonPopupView(private val con: Activity,val score:Long, val continueCall:()->Unit, val newGameCall:()->Unit) : FullScreenPopupView(con) {

    override fun onCreate() {
        super.onCreate()
        // Counts from 0 to score over 1200 ms; a score of 4096 ends with tvScore showing 4096,
        // updated on each animation frame.
        val valueAnimator = ValueAnimator.ofInt(0, score.toInt())
        valueAnimator.addUpdateListener { animation -> findViewById<TextView>(R.id.tvScore).text = animation.animatedValue.toString() }

        valueAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(p0: Animator) {
            }
            override fun onAnimationEnd(p0: Animator) {
                // All three buttons are switched to enabled only after the count-up finishes, so
                // they stay in their layout state while it runs.
                findViewById<Button>(R.id.btnContinue).isEnabled = true
                findViewById<Button>(R.id.btnTryAgain).isEnabled = true
                findViewById<Button>(R.id.btnHome).isEnabled = true
            }
            override fun onAnimationCancel(p0: Animator) {
            }
            override fun onAnimationRepeat(p0: Animator) {
            }
        })
        valueAnimator.duration = 1200
        valueAnimator.start()

        // The trailing completion lambda is empty, so the end of the GIF triggers nothing in this
        // popup.
        GifLoadOneTimeGif.loadOneTimeGif(
            con,
            R.drawable.game_won,
            findViewById(R.id.ivWon),
            1,
            ){
        }

        findViewById<Button>(R.id.btnContinue).apply {
            setOnTouchListener(OnTouchListenerProxy())
            setOnClickListener {
                // The caller's continueCall runs before the popup is dismissed.
                continueCall()
                dismiss()
            }
        }

        findViewById<Button>(R.id.btnTryAgain).apply {
            setOnTouchListener(OnTouchListenerProxy())
            setOnClickListener {
                // newGameCall and dismiss both wait for the block handed to showRewardedAd.
                showRewardedAd(con) {
                    newGameCall()
                    dismiss()
                }
            }
        }
        findViewById<Button>(R.id.btnHome).apply {
            setOnTouchListener(OnTouchListenerProxy())
            setOnClickListener {
                // Dismisses first, then closes the Activity that hosts the popup.
                dismiss()
                con.finish()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_won
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

}
