/*
 * Lets the player pick a board theme and size before a game starts. A ViewPager shows two theme
 * fragments, and selecting a page does four things: it moves the dot indicator, updates the title
 * text and color, sets the global GameData.type, and animates the root background between two
 * colors. Tapping start reads the chosen position from the current theme fragment to set
 * GameData.cellSize and checks Hawk for a saved game of that size. It then hands the launch of
 * GameActivity to showRewardedAd. EventBus registration in onCreate is undone in onDestroy, and
 * while registered the activity refreshes the ad banner and texts on AdInitEvent and
 * LanguageChangeEvent.
 */
package com.rj.rj2048.ui.activity

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.OnClick
import com.google.android.gms.ads.AdView
import com.jansir.library.base.BaseActivity
import com.jansir.library.base.XStarter
import com.orhanobut.hawk.Hawk
import com.rj.rj2048.R
import com.rj.rj2048.ext.AdInitEvent
import com.rj.rj2048.ext.LanguageChangeEvent
import com.rj.rj2048.ext.collectEvent
import com.rj.rj2048.ext.initAdView
import com.rj.rj2048.ext.showHintDialog
import com.rj.rj2048.ext.showRewardedAd
import com.rj.rj2048.listener.OnTouchListenerProxy
import com.rj.rj2048.model.GameBackUp
import com.rj.rj2048.model.GameData
import com.rj.rj2048.model.GameHelper
import com.rj.rj2048.ui.fragment.ColorThemeFragment
import com.rj.rj2048.ui.fragment.NativeThemeFragment
import com.rj.rj2048.ui.widget.AppTextView
import kotlinx.android.synthetic.main.activity_select_mode.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectModeActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    /**
     * mPosition is the last selected page, read by onLanguageChange to pick the title string;
     * currentIndex is the dot currently drawn as selected. Both start at page 0.
     */
    private var mPosition = 0
    private var currentIndex = 0
    /**
     * List order fixes the page index: 0 is the native theme and 1 the color theme, matching the
     * GameData.type values set in onPageSelected and read in open().
     */
    private val fragments = arrayListOf<Fragment>(
        NativeThemeFragment.newInstance(),
        ColorThemeFragment.newInstance()
    )
    /**
     * Lazy so supportFragmentManager is only read once the activity exists.
     */
    private val mAdapter: SelectModeVpAdapter by lazy { SelectModeVpAdapter(supportFragmentManager, fragments) }

    /**
     * One slot per pager page.
     */
    private val dots = arrayOfNulls<ImageView>(fragments.size)

    /**
     * Expects dots_layout to hold an ImageView child for every fragment index; a missing or
     * non-ImageView child makes the cast fail.
     */
    private fun initDots() {
        for (i in fragments.indices) {
            //点描绘
            dots[i] = findViewById<LinearLayout>(R.id.dots_layout).getChildAt(i) as ImageView
            if (i != 0) dots[i]?.setImageResource(R.drawable.ic_circle_dot_uncheck)
        }
        currentIndex = 0
        dots[0]?.setImageResource(R.drawable.ic_circle_dot)
    }

    private fun setCurrentDot(position: Int) {
        // Out-of-range positions and reselecting the current dot are ignored, e.g. with two
        // fragments position 2 returns early.
        if (position < 0 || position > fragments.size - 1 || currentIndex == position) {
            return
        }
        dots[position]?.setImageDrawable(null)
        dots[position]?.setImageResource(R.drawable.ic_circle_dot)
        dots[currentIndex]?.setImageDrawable(null)
        //不是第position个点，设置点的状态为未选中状态
        dots[currentIndex]?.setImageResource(R.drawable.ic_circle_dot_uncheck)
        // Recording the new index lets the next call know which dot to turn off.
        currentIndex = position
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Beyond the indicator, this is the only place the pager changes GameData.type, which open()
     * later branches on.
     */
    override fun onPageSelected(position: Int) {
        mPosition = position
        setCurrentDot(position)
        if (position == 0) {
            findViewById<AppTextView>(R.id.nativeTheme).text = getString(R.string.NativeTheme)
            findViewById<AppTextView>(R.id.nativeTheme).setTextColor(resources.getColor(R.color.F776E65))
            //切换游戏类型
            GameData.type = 0

            // ArgbEvaluator blends each color channel over 1000 ms, always starting from the fixed
            // dark color rather than the view's current background.
            val colorAnim: ObjectAnimator = ObjectAnimator.ofObject(
                findViewById<View>(R.id.main),
                "backgroundColor",
                ArgbEvaluator(),
                Color.parseColor("#38264a"),
                Color.parseColor("#fbf8ef")
            )
            colorAnim.duration = 1000
            colorAnim.interpolator = AccelerateDecelerateInterpolator()
            colorAnim.start()
        } else {
            findViewById<AppTextView>(R.id.nativeTheme).text = getString(R.string.ColorTheme)
            findViewById<AppTextView>(R.id.nativeTheme).setTextColor(resources.getColor(R.color.white))
            //切换游戏类型
            GameData.type = 1

            // Mirror of the page-0 animation, going from light to dark.
            val colorAnim: ObjectAnimator = ObjectAnimator.ofObject(
                findViewById<View>(R.id.main),
                "backgroundColor",
                ArgbEvaluator(),
                Color.parseColor("#fbf8ef"),
                Color.parseColor("#38264a")
            )
            colorAnim.duration = 1000
            colorAnim.interpolator = AccelerateDecelerateInterpolator()
            colorAnim.start()
        }
    }

    @OnClick(R.id.back)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.mLinearStart)
    fun onMLinearStartClicked() {
        open()
    }

    /**
     * Pages are the prebuilt fragment instances, so getItem returns the same object for a position
     * every time.
     */
    class SelectModeVpAdapter(fm: FragmentManager, var fragments: List<Fragment>) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    private fun open() {
        // Within the chosen theme, positions 0 to 3 map to board sizes 4, 5, 6 and 8; any other
        // position leaves cellSize as it was.
        when (GameData.type) {
            0 -> {
                when (findFragment(NativeThemeFragment::class.java).position) {
                    0 -> GameData.cellSize = 4
                    1 -> GameData.cellSize = 5
                    2 -> GameData.cellSize = 6
                    3 -> GameData.cellSize = 8
                }
            }
            else -> {
                when (findFragment(ColorThemeFragment::class.java).position) {
                    0 -> GameData.cellSize = 4
                    1 -> GameData.cellSize = 5
                    2 -> GameData.cellSize = 6
                    3 -> GameData.cellSize = 8
                }
            }
        }

        //check if old game backup still exist
        if (Hawk.get<GameBackUp>("GameBackUp${GameData.cellSize}", null) != null) {
            // The backup key embeds the size, e.g. size 5 reads "GameBackUp5", so only a saved
            // game of the same size triggers this dialog.
            showHintDialog(
                getString(R.string.dialog_hint_title_newgame),
                getString(R.string.dialog_hint_start_newgame),
                {
                    // In this first callback, the old cache is cleared and the game count raised
                    // before starting; the second callback starts without touching the backup.
                    GameHelper.clearOldGameCache()
                    GameHelper.increaseGameTime()
                    startGame()
                },
                {
                    startGame()
                })
        } else {
            startGame()
        }
    }

    private fun startGame() {
        // Logging and the activity launch happen only inside the callback given to showRewardedAd.
        showRewardedAd {
            collectEvent("click_start_game")
            // For example, cellSize 6 logs "start_game_size6".
            collectEvent("start_game_size${GameData.cellSize}")
            when (GameData.type) {
                0 -> collectEvent("game_native_theme")
                else -> collectEvent("game_color_theme")
            }
            XStarter.startActivity<GameActivity>(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//MAIN在主线程
    fun onAdInit(adInitEvent: AdInitEvent) {
        // Rebuilds the banner when ad initialization is announced.
        val mAdView = findViewById<AdView>(R.id.mAdView)
        initAdView(mAdView)
    }

    override fun getViewId(): Int {
        return R.layout.activity_select_mode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets the type to match page 0, which is shown first, so no value left from an earlier
        // visit carries over.
        GameData.type = 0
        mViewPager.adapter = mAdapter
        mViewPager.addOnPageChangeListener(this)
        back.setOnTouchListener(OnTouchListenerProxy())
        mLinearStart.setOnTouchListener(OnTouchListenerProxy())
        initDots()

        // Registration here is paired with unregister in onDestroy, which keeps the two subscriber
        // methods alive only while the activity exists.
        EventBus.getDefault().register(this)
        val mAdView = findViewById<AdView>(R.id.mAdView)
        initAdView(mAdView)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//MAIN在主线程
    fun onLanguageChange(languageChangeEvent: LanguageChangeEvent) {
        // Re-reads the string resources so the title and start button follow the new language,
        // choosing the title by the stored page.
        if (mPosition == 0) {
            findViewById<AppTextView>(R.id.nativeTheme).text = getString(R.string.NativeTheme)
        } else {
            findViewById<AppTextView>(R.id.nativeTheme).text = getString(R.string.ColorTheme)
        }
        findViewById<AppTextView>(R.id.startGame).text = getString(R.string.StartGame)
    }
}
