package com.rj.rj2048

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rj.rj2048.game.GameView
import com.rj.rj2048.game.Tile
import com.rj.rj2048.model.GameData
import com.rj.rj2048.ui.activity.GameActivity
import com.rj.rj2048.ui.activity.SelectModeActivity
import com.rj.rj2048.ui.widget.GameOverPopupView
import com.rj.rj2048.ui.widget.GameWonPopupView
import com.rj.rj2048.ui.widget.SettingPopupView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    private val activities = ArrayList<Activity>()
    private val controller = Robolectric.buildActivity(GameActivity::class.java)
    private val activity = open(4, controller)
    private val view = activity.findViewById<GameView>(R.id.mGameView)
    private val game = view.game

    private fun <T : Activity> open(size: Int, controller: org.robolectric.android.controller.ActivityController<T>): T {
        GameData.cellSize = size
        return controller.setup().get().also { activities += it }
    }

    private fun open(size: Int) = open(size, Robolectric.buildActivity(GameActivity::class.java)).findViewById<GameView>(R.id.mGameView).game

    @After
    fun unregister() = activities.forEach { EventBus.getDefault().unregister(it) }

    // Sets the first rows of the board, "0" for an empty cell.
    private fun board(vararg rows: String) = rows.forEachIndexed { x, row ->
        row.split(" ").forEachIndexed { y, value -> game.grid!!.field[x][y] = if (value == "0") null else Tile(x, y, value.toInt()) }
    }

    private fun cell(x: Int, y: Int) = game.grid!!.field[x][y]?.value ?: 0

    private fun tiles() = game.grid!!.field.sumOf { row -> row.count { it != null } }

    private fun touch(action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    // 0 up, 1 right, 2 down, 3 left
    private fun swipe(direction: Int) {
        touch(MotionEvent.ACTION_DOWN, 160f, 200f)
        touch(MotionEvent.ACTION_UP, 160f + listOf(0, 99, 0, -99)[direction], 200f + listOf(-99, 0, 99, 0)[direction])
    }

    private fun shown(type: Class<*>) = (activity.window.decorView as ViewGroup).let { group ->
        (0 until group.childCount).map(group::getChildAt).firstOrNull(type::isInstance)
    }

    private fun press(type: Class<*>, button: Int) {
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(1300))
        shown(type)!!.findViewById<View>(button).apply { assertTrue(isEnabled) }.performClick()
    }

    @Test
    fun opensOnTheChosenBoardSizeWithTwoTiles() {
        val big = open(5)
        assertEquals(5, big.grid!!.field.size)
        assertEquals(2, big.grid!!.field.sumOf { row -> row.count { it != null } })
    }

    @Test
    fun swipesSlideAndMergeInEachDirection() {
        for ((direction, wall) in listOf(0 to 1, 1 to 7, 2 to 13, 3 to 4)) {
            board("0 0 0 0", "0 2 2 0", "0 2 0 0", "0 0 0 0")
            game.score = 0
            swipe(direction)
            assertEquals("4 4 3", "${game.score} ${cell(wall / 4, wall % 4)} ${tiles()}")
            assertTrue(game.aGrid.moves.isNotEmpty())
            game.aGrid.cancelAnimations()
            assertTrue(game.aGrid.moves.isEmpty())
        }
    }

    @Test
    fun rules() {
        // A tile merges once a move.
        board("4 4 8 0", "0 0 0 0", "0 0 0 0", "0 0 0 0")
        game.move(3)
        assertEquals("8 8", "${cell(0, 0)} ${cell(0, 1)}")
        // A move that changes nothing adds no tile.
        board("2 4 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0")
        game.move(3)
        assertEquals(2, tiles())
        // A full board with an equal neighbour is not lost.
        board("2 4 2 4", "4 2 4 2", "2 4 2 4", "8 8 4 2")
        game.move(0)
        assertEquals(null, shown(GameOverPopupView::class.java))
    }

    @Test
    fun leavingSavesAndReopeningRestores() {
        board("2 0 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 1024")
        game.score = 77
        controller.pause()
        assertEquals(0, open(5).score)
        val restored = open(4)
        assertEquals("77 1024 2", "${restored.score} ${restored.grid!!.field[3][3]!!.value} ${restored.grid!!.field.sumOf { row -> row.count { it != null } }}")
    }

    @Test
    fun makingTwoThousandFortyEightWins() {
        board("1024 1024 0 0")
        swipe(3)
        assertNotNull(activity.findViewById<ImageView>(R.id.ivWon).drawable)
        press(GameWonPopupView::class.java, R.id.btnContinue)
        board("1024 1024 0 0")
        swipe(3)
        assertEquals(null, shown(GameWonPopupView::class.java))
        game.gameState = 0
        board("1024 1024 0 0")
        swipe(3)
        press(GameWonPopupView::class.java, R.id.btnTryAgain)
        assertEquals("0 2", "${game.score} ${tiles()}")
        board("1024 1024 0 0")
        swipe(3)
        press(GameWonPopupView::class.java, R.id.btnHome)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noMoveLeftEndsTheGame() {
        board("0 8 16 32", "128 64 128 64", "64 128 64 128", "128 64 128 64")
        game.score = 5
        swipe(3)
        press(GameOverPopupView::class.java, R.id.btnBackStep)
        assertEquals("0 8 5", "${cell(0, 0)} ${cell(0, 1)} ${game.score}")
        swipe(3)
        press(GameOverPopupView::class.java, R.id.btnTryAgain)
        assertEquals("0 2", "${game.score} ${tiles()}")
        board("8 16 32 256", "128 64 128 64", "64 128 64 128", "128 64 128 64")
        swipe(3)
        press(GameOverPopupView::class.java, R.id.btnHome)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsOpenAndBackClosesThem() {
        touch(MotionEvent.ACTION_DOWN, 310f, 10f)
        touch(MotionEvent.ACTION_UP, 310f, 10f)
        assertTrue(activity.pop!!.isShow)
        activity.onBackPressed()
        assertTrue(shown(SettingPopupView::class.java) == null && !activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choosingALanguageChangesEveryScreen() {
        val select = open(4, Robolectric.buildActivity(SelectModeActivity::class.java))
        activity.pop = SettingPopupView(activity).apply { show() }
        activity.findViewById<View>(R.id.chinese).performClick()
        assertEquals(null, shown(SettingPopupView::class.java))
        assertEquals("分数：%d", activity.getString(R.string.score))
        assertEquals("原生主题 开始游戏", "${select.findViewById<TextView>(R.id.nativeTheme).text} ${select.findViewById<TextView>(R.id.startGame).text}")
    }
}
