/*
 * Robolectric tests that drive the real screens: the mode chooser and the game screen, whose
 * popups are found among the window's decor children. Screens open through helpers that keep their
 * controllers, so @After can destroy each one and check that it left EventBus. Board tests set a
 * position with rows, then swipe with real touch events or call Game.move directly. They read the
 * result through cell, tiles and the score. Fake time is advanced with idle before popups are
 * pressed.
 */
package com.rj.rj2048

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import com.rj.rj2048.ext.AdInitEvent
import com.rj.rj2048.game.GameView
import com.rj.rj2048.game.Tile
import com.rj.rj2048.model.GameBackUp
import com.rj.rj2048.model.GameData
import com.rj.rj2048.ui.activity.*
import com.rj.rj2048.ui.widget.*
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val opened = ArrayList<ActivityController<*>>()
    private val select by lazy { open(SelectModeActivity::class.java) }
    private val pager by lazy { select.findViewById<ViewPager>(R.id.mViewPager) }
    private val controller = Robolectric.buildActivity(GameActivity::class.java)
    /**
     * The size is set to 4 before setup so the game starts on a 4×4 board; the controller stays in
     * a field so a test can pause it.
     */
    private val activity by lazy { GameData.cellSize = 4; controller.setup().also { opened += it }.get() }
    private val game by lazy { activity.findViewById<GameView>(R.id.mGameView).game }

    private fun <T : Activity> open(type: Class<T>) = Robolectric.buildActivity(type).setup().also { opened += it }.get()

    // Each screen leaves the event bus when it is destroyed.
    @After
    fun leave() = opened.forEach { assertFalse(EventBus.getDefault().isRegistered(it.destroy().get())) }

    /**
     * Runs main-looper tasks due within ms of fake time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Idling lets Butterknife take the next click.
    private fun click(id: Int) = select.findViewById<View>(id).performClick().also { idle(0) }

    /**
     * Takes the next Intent the chooser started off the queue, so each call checks one new start.
     */
    private fun assertGameStarted() = assertEquals(GameActivity::class.java.name, shadowOf(select).nextStartedActivity.component?.className)

    private fun assertPage(title: Int, color: Int, current: Int, background: String) {
        idle(1100)
        val view = select.findViewById<TextView>(R.id.nativeTheme)
        val dots = select.findViewById<ViewGroup>(R.id.dots_layout)
        assertEquals("${select.getString(title)} ${select.getColor(color)}", "${view.text} ${view.currentTextColor}")
        assertEquals(R.drawable.ic_circle_dot, shadowOf((dots.getChildAt(current) as ImageView).drawable).createdFromResId)
        assertEquals(R.drawable.ic_circle_dot_uncheck, shadowOf((dots.getChildAt(1 - current) as ImageView).drawable).createdFromResId)
        assertEquals(Color.parseColor(background), (select.findViewById<View>(R.id.main).background as ColorDrawable).color)
        assertEquals(current, GameData.type)
    }

    @Test
    fun swipingBetweenThemes() {
        assertPage(R.string.NativeTheme, R.color.F776E65, 0, "#fbf8ef")
        pager.currentItem = 1
        assertPage(R.string.ColorTheme, R.color.white, 1, "#38264a")
        pager.currentItem = 0
        assertPage(R.string.NativeTheme, R.color.F776E65, 0, "#fbf8ef")
    }

    @Test
    fun startWithoutSaveOpensTheGameInTheChosenSize() {
        pager.currentItem = 1
        // The second fragment's view is a size pager; page 3 is 8 × 8, which the click below turns
        // into cellSize 8.
        val sizes = select.supportFragmentManager.fragments[1].view as ViewPager
        assertEquals(4, sizes.adapter!!.count)
        sizes.currentItem = 3
        // Clears earlier log lines so only this click's events are compared.
        ShadowLog.clear()
        click(R.id.mLinearStart)
        assertEquals(8, GameData.cellSize)
        assertEquals("[click_start_game, start_game_size8, game_color_theme]", "${ShadowLog.getLogsForTag("collectEvent").map { it.msg }}")
        assertGameStarted()
    }

    @Test
    fun startWithSaveAsksWhetherToDropIt() {
        Hawk.put("GameBackUp4", GameBackUp())
        click(R.id.mLinearStart)
        assertEquals(select.getString(R.string.dialog_hint_start_newgame), select.findViewById<TextView>(R.id.message).text)
        // No keeps the save and still starts the game; yes deletes it and adds one to gameTime.
        click(R.id.no)
        assertTrue(Hawk.contains("GameBackUp4"))
        assertGameStarted()
        click(R.id.mLinearStart)
        click(R.id.yes)
        assertTrue(!Hawk.contains("GameBackUp4") && Hawk.get<Int>("gameTime") == 1)
        assertGameStarted()
    }

    @Test
    fun backFinishes() {
        click(R.id.back)
        assertTrue(select.isFinishing)
    }

    @Test
    fun bannersLoadWhenAdsAreReady() {
        select
        // Touching both lazies opens both screens before the event, and the two screens log two
        // banner loads between them.
        game
        ShadowLog.clear()
        EventBus.getDefault().post(AdInitEvent())
        assertEquals(2, ShadowLog.getLogsForTag("AdView").size)
    }

    /**
     * Sets the size and opens a fresh game screen, returning its Game; run gives Unit, which let
     * ignores.
     */
    private fun open(size: Int) = GameData.run { cellSize = size }.let { open(GameActivity::class.java).findViewById<GameView>(R.id.mGameView).game }

    // Empties the board and sets its first rows, "0" for an empty cell.
    private fun rows(vararg rows: String) = game.grid!!.field.forEach { it.fill(null) }.also {
        rows.forEachIndexed { x, row -> row.split(" ").forEachIndexed { y, value -> if (value != "0") game.grid!!.field[x][y] = Tile(x, y, value.toInt()) } }
    }

    private fun cell(x: Int, y: Int) = game.grid!!.field[x][y]?.value ?: 0

    private fun tiles(field: Array<Array<Tile?>> = game.grid!!.field) = field.sumOf { row -> row.count { it != null } }

    private fun touch(action: Int, x: Float, y: Float) =
        activity.findViewById<View>(R.id.mGameView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    // 0 up, 1 right, 2 down, 3 left
    private fun swipe(direction: Int) {
        touch(MotionEvent.ACTION_DOWN, 160f, 200f)
        // 99 px must exceed a tenth of the view width, or GameView treats the gesture as a tap.
        touch(MotionEvent.ACTION_UP, 160f + listOf(0, 99, 0, -99)[direction], 200f + listOf(-99, 0, 99, 0)[direction])
    }

    private fun shown(type: Class<*>) = (activity.window.decorView as ViewGroup).let { group ->
        (0 until group.childCount).map(group::getChildAt).firstOrNull(type::isInstance)
    }

    private fun press(type: Class<*>, button: Int) {
        // 1300 ms of fake time lets the popup finish showing before its button is checked as
        // enabled.
        idle(1300)
        shown(type)!!.findViewById<View>(button).apply { assertTrue(isEnabled) }.performClick()
    }

    @Test
    fun gameOpensOnTheChosenSizeWithTwoTiles() {
        val field = open(5).grid!!.field
        assertEquals("5 2", "${field.size} ${tiles(field)}")
    }

    @Test
    fun swipesSlideAndMergeInEachDirection() {
        // wall is row*4+column of the cell where the merged 4 must land: 1 is (0,1) for up, 7 is
        // (1,3) for right, 13 is (3,1) for down and 4 is (1,0) for left.
        for ((direction, wall) in listOf(0 to 1, 1 to 7, 2 to 13, 3 to 4)) {
            rows("0 0 0 0", "0 2 2 0", "0 2 0 0")
            game.score = 0
            swipe(direction)
            // The score is 4 from the one merge, and the 2 tiles left plus the added one make 3.
            assertEquals("4 4 3", "${game.score} ${cell(wall / 4, wall % 4)} ${tiles()}")
            assertTrue(game.aGrid.moves.isNotEmpty())
            game.aGrid.cancelAnimations()
            assertTrue(game.aGrid.moves.isEmpty())
        }
    }

    @Test
    fun rules() {
        // A tile merges once a move.
        rows("4 4 8 0")
        game.move(3)
        assertEquals("8 8", "${cell(0, 0)} ${cell(0, 1)}")
        // A move that changes nothing adds no tile.
        rows("2 4 0 0")
        game.move(3)
        assertEquals(2, tiles())
        // A full board with an equal neighbour is not lost.
        rows("2 4 2 4", "4 2 4 2", "2 4 2 4", "8 8 4 2")
        // Up moves nothing here, yet canMove finds the 8 8 pair.
        game.move(0)
        assertEquals(null, shown(GameOverPopupView::class.java))
    }

    @Test
    fun leavingSavesAndReopeningRestores() {
        rows("2 0 0 0", "0 0 0 0", "0 0 0 0", "0 0 0 1024")
        game.score = 77
        controller.pause()
        // Pausing saves the 4×4 game; a 5×5 game starts fresh because saves are keyed by size, and
        // reopening 4×4 brings back 77, the 1024 and both tiles.
        assertEquals(0, open(5).score)
        val restored = open(4)
        assertEquals("77 1024 2", "${restored.score} ${restored.grid!!.field[3][3]!!.value} ${tiles(restored.grid!!.field)}")
    }

    private fun win() {
        // 1024 1024 moving left merges into 2048 at (0,0).
        rows("1024 1024 0 0")
        swipe(3)
    }

    @Test
    fun makingTwoThousandFortyEightWins() {
        win()
        assertTrue(activity.findViewById<ImageView>(R.id.ivWon).drawable != null)
        press(GameWonPopupView::class.java, R.id.btnContinue)
        win()
        assertEquals(null, shown(GameWonPopupView::class.java))
        // After continue, gameState stays 1, so the second win showed nothing; setting it back to
        // 0 lets the next win show the popup.
        game.gameState = 0
        win()
        press(GameWonPopupView::class.java, R.id.btnTryAgain)
        assertEquals("0 2", "${game.score} ${tiles()}")
        win()
        press(GameWonPopupView::class.java, R.id.btnHome)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noMoveLeftEndsTheGame() {
        // Only (0,0) is empty, so the left swipe fills (0,3) with a 2 or 4 that has no equal
        // neighbour, which ends the game.
        rows("0 8 16 32", "128 64 128 64", "64 128 64 128", "128 64 128 64")
        game.score = 5
        swipe(3)
        press(GameOverPopupView::class.java, R.id.btnBackStep)
        // Undo brings back the board from before the swipe with its score of 5.
        assertEquals("0 8 5", "${cell(0, 0)} ${cell(0, 1)} ${game.score}")
        swipe(3)
        press(GameOverPopupView::class.java, R.id.btnTryAgain)
        assertEquals("0 2", "${game.score} ${tiles()}")
        // A full board with no move still ends the game, although the swipe changes nothing.
        rows("8 16 32 256", "128 64 128 64", "64 128 64 128", "128 64 128 64")
        swipe(3)
        press(GameOverPopupView::class.java, R.id.btnHome)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsOpenAndBackClosesThem() {
        // The point must fall in the right third and top eighth of the view to count as the
        // Settings tap.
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
        // The chooser is opened first so that its text is also updated by the language change.
        select
        activity.pop = SettingPopupView(activity).apply { show() }
        activity.findViewById<View>(R.id.chinese).performClick()
        assertEquals(null, shown(SettingPopupView::class.java))
        assertEquals("分数：%d", activity.getString(R.string.score))
        assertEquals("原生主题 开始游戏", "${select.findViewById<TextView>(R.id.nativeTheme).text} ${select.findViewById<TextView>(R.id.startGame).text}")
    }
}
