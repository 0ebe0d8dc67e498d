package com.rj.rj2048

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import com.rj.rj2048.ext.AdInitEvent
import com.rj.rj2048.model.GameBackUp
import com.rj.rj2048.model.GameData
import com.rj.rj2048.ui.activity.GameActivity
import com.rj.rj2048.ui.activity.SelectModeActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelectModeActivityTest {
    private val activity = Robolectric.buildActivity(SelectModeActivity::class.java).setup().get()
    private val pager = activity.findViewById<ViewPager>(R.id.mViewPager)

    @After
    fun unregister() = EventBus.getDefault().unregister(activity)

    private fun assertPage(title: Int, color: Int, current: Int, background: String) {
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(1100))
        val view = activity.findViewById<TextView>(R.id.nativeTheme)
        assertEquals(activity.getString(title), view.text)
        assertEquals(activity.getColor(color), view.currentTextColor)
        val dots = activity.findViewById<ViewGroup>(R.id.dots_layout)
        assertEquals(R.drawable.ic_circle_dot, shadowOf((dots.getChildAt(current) as ImageView).drawable).createdFromResId)
        assertEquals(R.drawable.ic_circle_dot_uncheck, shadowOf((dots.getChildAt(1 - current) as ImageView).drawable).createdFromResId)
        assertEquals(Color.parseColor(background), (activity.findViewById<View>(R.id.main).background as ColorDrawable).color)
        assertEquals(current, GameData.type)
    }

    // Butterknife takes one click a frame: idling lets the next one through.
    private fun click(id: Int) = activity.findViewById<View>(id).performClick().also { shadowOf(activity.mainLooper).idle() }

    private fun assertGameStarted() =
        assertEquals(GameActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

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
        val sizes = activity.supportFragmentManager.fragments[1].view as ViewPager
        assertEquals(4, sizes.adapter!!.count)
        sizes.currentItem = 3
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
        assertEquals(activity.getString(R.string.dialog_hint_start_newgame), activity.findViewById<TextView>(R.id.message).text)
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
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bannerLoadsWhenAdsAreReady() {
        ShadowLog.clear()
        EventBus.getDefault().post(AdInitEvent())
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size)
    }
}
