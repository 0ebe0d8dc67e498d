/*
 * Draws Game's board and turns touches into moves. The top eighth of the view is a header with the
 * score and a Settings hot spot, and the board is the largest square below it, centred across.
 * After a move, each tile slides for 150 ms from the tile that aGrid pairs it with, and onDraw
 * keeps invalidating until the slide ends.
 */
package com.rj.rj2048.game

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.rj.rj2048.R
import com.rj.rj2048.model.GameData
import com.rj.rj2048.ui.activity.GameActivity
import com.rj.rj2048.ui.widget.SettingPopupView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

// The board, with the score and a Settings control above it; a swipe moves the tiles.
class GameView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val game = Game(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var downX = 0f
    private var downY = 0f

    override fun onDraw(canvas: Canvas) {
        val dark = GameData.type == 1
        val header = height / 8f
        // E.g. a 320×400 view gives header 50 and side 320; on a 4×4 board that is cell 80 and
        // left 0.
        val side = min(width.toFloat(), height - header)
        val cell = side / game.size
        val left = (width - side) / 2
        // Runs from 0 to 1 over 150 ms after a move; while aGrid.start is still 0 it is clamped to
        // 1.
        val progress = min(1f, (SystemClock.uptimeMillis() - game.aGrid.start) / 150f)
        val textColor = if (dark) Color.WHITE else resources.getColor(R.color.F776E65, null)
        canvas.drawColor(if (dark) 0xff38264a.toInt() else 0xfffbf8ef.toInt())
        paint.color = textColor
        paint.textSize = header / 3
        canvas.drawText(context.getString(R.string.score, game.score), width / 3f, header / 2, paint)
        canvas.drawText(context.getString(R.string.settings), width * 5 / 6f, header / 2, paint)
        paint.color = if (dark) 0x33ffffff else 0xffcdc1b4.toInt()
        canvas.drawRect(left, header, left + side, header + side, paint)
        for (tile in game.grid!!.field.flatMap { it.filterNotNull() }) {
            val from = game.aGrid.moves[tile] ?: tile
            // Columns (y) run across and rows (x) run down; the +0.5 centres the tile in its cell.
            val x = left + (from.y + (tile.y - from.y) * progress + 0.5f) * cell
            val y = header + (from.x + (tile.x - from.x) * progress + 0.5f) * cell
            val half = cell / 2 - 4
            val level = Integer.numberOfTrailingZeros(tile.value)
            paint.color = Color.HSVToColor(floatArrayOf(level * 37f % 360, if (dark) 0.75f else 0.35f, if (dark) 0.5f else 0.97f))
            canvas.drawRect(x - half, y - half, x + half, y + half, paint)
            paint.color = textColor
            // Text shrinks with the digit count; with cell 80, values of one or two digits get 32
            // px and 128 gets about 21.
            paint.textSize = cell * 0.8f / max(2, tile.value.toString().length)
            canvas.drawText(tile.value.toString(), x, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
        // Once progress reaches 1, the pairs are cleared so later frames draw the tiles in place.
        if (game.aGrid.moves.isNotEmpty()) if (progress < 1) invalidate() else game.aGrid.cancelAnimations()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val dy = event.y - downY
                when {
                    // Travel under a tenth of the width counts as a tap; only a tap in the
                    // header's right third opens settings, and that needs the context to be a
                    // GameActivity.
                    max(abs(dx), abs(dy)) < width / 10f -> if (event.x > width * 2 / 3f && event.y < height / 8f) {
                        val activity = context as GameActivity
                        activity.pop = SettingPopupView(activity).apply { show() }
                    }
                    abs(dx) > abs(dy) -> game.move(if (dx > 0) 1 else 3)
                    else -> game.move(if (dy > 0) 2 else 0)
                }
            }
        }
        // Claiming ACTION_DOWN is what gets ACTION_UP delivered.
        return true
    }
}
