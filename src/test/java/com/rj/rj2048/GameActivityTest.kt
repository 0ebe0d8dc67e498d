package com.rj.rj2048

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.hawk.Hawk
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    private val activities = ArrayList<android.app.Activity>()
    private val controller = open(4)
    private val activity = controller.get()
    private val view = activity.findViewById<GameView>(R.id.mGameView)
    private val game = view.game

    private fun open(size: Int) = Robolectric.buildActivity(GameActivity::class.java).also {
        GameData.cellSize = size
        activities += it.setup().get()
    }

    @After
    fun unregister() = activities.forEach { EventBus.getDefault().unregister(it) }

    private fun board(vararg rows: String) = rows.forEachIndexed { x, row ->
        row.split(" ").forEachIndexed { y, value -> game.grid!!.field[x][y] = if (value == "0") null else Tile(x, y, value.toInt()) }
    }

    private fun cell(x: Int, y: Int) = game.grid!!.field[x][y]?.value ?: 0

    private fun tiles() = game.grid!!.field.sumOf { row -> row.count { it != null } }

    private fun touch(action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    // 0 up, 1 right, 2 down, 3 left
    private fun swipe(direction: Int) {
        val x = view.width / 2f
        val y = view.height / 2f
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x + listOf(0, 100, 0, -100)[direction], y + listOf(-100, 0, 100, 0)[direction])
    }

    private inline fun <reified T : View> popup() = (activity.window.decorView as ViewGroup).let { group ->
        (0 until group.childCount).map(group::getChildAt).filterIsInstance<T>().firstOrNull()
    }

    private fun press(popup: View?, button: Int) {
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(1300))
        assertTrue(popup!!.findViewById<View>(button).isEnabled)
        popup.findViewById<View>(button).performClick()
    }

    @Test
    fun opensOnTheChosenBoardSizeWithTwoTiles() {
        val big = open(5).get().findViewById<GameView>(R.id.mGameView).game
        assertEquals(5, big.grid!!.field.size)
        assertEquals(2, big.grid!!.field.sumOf { row -> row.count { it != null } })
    }

    @Test
    fun swipesSlideAndMergeInEachDirection() {
        for ((direction, wall) in listOf(0 to intArrayOf(0, 1), 1 to intArrayOf(1, 3), 2 to intArrayOf(3, 1), 3 to intArrayOf(1, 0))) {
            board("0 0 0 0", "0 2 2 0", "0 2 0 0", "0 0 0 0")
            game.score = 0
            swipe(direction)
            assertEquals(4, game.score)
            assertEquals(4, cell(wall[0], wall[1]))
            assertEquals(3, tiles())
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
        assertEquals(listOf(8, 8), listOf(cell(0, 0), cell(0, 1)))
        // A move that changes nothing adds no tile.
        board("2 4 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0")
        game.move(3)
        assertEquals(2, tiles())
        // A full board with an equal neighbour is not lost.
        board("2 4 2 4", "4 2 4 2", "2 4 2 4", "8 8 4 2")
        game.move(0)
        assertNull(popup<GameOverPopupView>())
    }

    @Test
    fun leavingSavesAndReopeningRestores() {
        board("2 0 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 1024")
        game.score = 77
        controller.pause()
        val other = open(5).get().findViewById<GameView>(R.id.mGameView).game
        assertEquals(0, other.score)
        val restored = open(4).get().findViewById<GameView>(R.id.mGameView).game
        assertEquals(77, restored.score)
        assertEquals(1024, restored.grid!!.field[3][3]!!.value)
        assertEquals(2, restored.grid!!.field.sumOf { row -> row.count { it != null } })
    }

    @Test
    fun makingTwoThousandFortyEightWins() {
        board("1024 1024 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0")
        swipe(3)
        val won = popup<GameWonPopupView>()
        assertNotNull(won!!.findViewById<android.widget.ImageView>(R.id.ivWon).drawable)
        press(won, R.id.btnContinue)
        assertNull(popup<GameWonPopupView>())
        board("1024 1024 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0")
        swipe(3)
        assertNull(popup<GameWonPopupView>())
        game.gameState = 0
        board("1024 1024 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0")
        swipe(3)
        press(popup<GameWonPopupView>(), R.id.btnTryAgain)
        assertEquals("0 2", "${game.score} ${tiles()}")
        board("1024 1024 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 0")
        swipe(3)
        press(popup<GameWonPopupView>(), R.id.btnHome)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noMoveLeftEndsTheGame() {
        val stuck = arrayOf("0 8 16 32", "128 64 128 64", "64 128 64 128", "128 64 128 64")
        board(*stuck)
        game.score = 5
        swipe(3)
        press(popup<GameOverPopupView>(), R.id.btnBackStep)
        assertEquals("0 8 5", "${cell(0, 0)} ${cell(0, 1)} ${game.score}")
        swipe(3)
        press(popup<GameOverPopupView>(), R.id.btnTryAgain)
        assertEquals("0 2", "${game.score} ${tiles()}")
        board(*stuck)
        swipe(3)
        press(popup<GameOverPopupView>(), R.id.btnHome)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsOpenAndBackClosesThem() {
        touch(MotionEvent.ACTION_DOWN, view.width - 10f, 10f)
        touch(MotionEvent.ACTION_UP, view.width - 10f, 10f)
        assertTrue(activity.pop!!.isShow)
        activity.onBackPressed()
        assertTrue(popup<SettingPopupView>() == null && !activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choosingALanguageChangesEveryScreen() {
        val select = Robolectric.buildActivity(SelectModeActivity::class.java).setup().get()
        activities += select
        val settings = SettingPopupView(activity)
        activity.pop = settings.apply { show() }
        settings.findViewById<View>(R.id.chinese).performClick()
        assertNull(popup<SettingPopupView>())
        assertEquals("分数：%d", activity.getString(R.string.score))
        assertEquals("原生主题", select.findViewById<TextView>(R.id.nativeTheme).text)
        assertEquals("开始游戏", select.findViewById<TextView>(R.id.startGame).text)
    }
}
