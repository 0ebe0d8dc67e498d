/*
 * Decodes an image resource into an ImageView and reports when an animated one has finished
 * playing.
 */
package com.rj.rj2048.util

import android.content.Context
import android.graphics.ImageDecoder
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

object GifLoadOneTimeGif {

    // Plays the GIF loopCount times, then calls back.
    fun loadOneTimeGif(context: Context, resId: Int, imageView: ImageView, loopCount: Int, callback: () -> Unit) {
        val drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(context.resources, resId))
        imageView.setImageDrawable(drawable)
        if (drawable is AnimatedImageDrawable) {
            // repeatCount counts repeats after the first play, so loopCount 2 gives 1, which means
            // two plays in all.
            drawable.repeatCount = loopCount - 1
            drawable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                override fun onAnimationEnd(d: Drawable?) = callback()
            })
            drawable.start()
        } else {
            // A still image has nothing to play, so the callback runs at once.
            callback()
        }
    }
}
