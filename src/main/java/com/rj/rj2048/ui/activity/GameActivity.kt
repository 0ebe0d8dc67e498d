/*
 * Saves and restores a tile board around the activity lifecycle, and reacts to app-wide events.
 * onCreate finds the GameView, restores the last save through load, registers on the default
 * EventBus and sets up the ad banner. onPause writes the board back through save. Both use a Hawk
 * entry keyed by GameData.cellSize, holding the board as a map from "row col" strings to tile
 * values.
 */
package com.rj.rj2048.ui.activity

import android.os.Bundle
import com.google.android.gms.ads.AdView
import com.jansir.library.base.BaseActivity
import com.orhanobut.hawk.Hawk
import com.rj.rj2048.R
import com.rj.rj2048.ext.AdInitEvent
import com.rj.rj2048.ext.LanguageChangeEvent
import com.rj.rj2048.ext.initAdView
import com.rj.rj2048.game.GameView
import com.rj.rj2048.game.Tile
import com.rj.rj2048.model.GameBackUp
import com.rj.rj2048.model.GameData
import com.rj.rj2048.ui.widget.SettingPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameActivity : BaseActivity() {

    private lateinit var view: GameView

    override fun getViewId(): Int {
        return R.layout.activity_game
    }

    private fun load() {
        view.game.aGrid.cancelAnimations()
        // The key embeds the board size, so cellSize 4 reads "GameBackUp4" and each size keeps its
        // own save; with no entry the current game stays as is.
        val backup = Hawk.get<GameBackUp>("GameBackUp${GameData.cellSize}", null)
        if (backup != null) {
            view.game.score = backup.score
            view.game.gameState = backup.gameState
            val field = view.game.grid?.field
            // Cells are stored under "row col" keys; 0 marks an empty cell
            val fieldMap = backup.fieldMap
            if (field != null) {
                for (i in field.indices) {
                    for (j in field[0].indices) {
                        val value = fieldMap["$i $j"]!!
                        // Positive values become fresh tiles at (i, j), and negative values leave
                        // the cell untouched.
                        if (value > 0) {
                            field[i][j] = Tile(i, j, value)
                        } else if (value == 0) {
                            field[i][j] = null
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = findViewById(R.id.mGameView)
        load()

        // Registration is undone in onDestroy, so the subscribers below only fire while the
        // activity exists.
        EventBus.getDefault().register(this)
        //广告内容
        val mAdView = findViewById<AdView>(R.id.mAdView)
        initAdView(mAdView)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        save()
    }

    private fun save() {
        val backup = GameBackUp()
        backup.score = view.game.score
        // field and undoField are stored too, but load rebuilds the board only from fieldMap,
        // score and gameState.
        backup.field = view.game.grid?.field
        backup.undoField = view.game.grid?.undoQueue
        backup.gameState = view.game.gameState
        val field = view.game.grid?.field
        if (field != null) {
            for (i in field.indices) {
                for (j in field[0].indices) {
                    if (field[i][j] != null) {
                        backup.fieldMap["$i $j"] = field[i][j]!!.value
                    } else {
                        // Empty cells are written as 0 so load can set them back to null.
                        backup.fieldMap["$i $j"] = 0
                    }
                }
            }
        }
        Hawk.put("GameBackUp${GameData.cellSize}", backup)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdInit(event: AdInitEvent) {
        val mAdView = findViewById<AdView>(R.id.mAdView)
        initAdView(mAdView)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageChange(event: LanguageChangeEvent) {
        view.invalidate()
    }

    var pop: SettingPopupView? = null

    override fun onBackPressedSupport() {
        try {
            // When pop is null, isShow!! throws and the catch falls back to default back handling;
            // a showing popup is dismissed and cleared instead of leaving the screen.
            if (pop?.isShow!!) {
                pop?.dismiss()
                pop = null
            } else {
                super.onBackPressedSupport()
            }
        } catch (e: Exception) {
            super.onBackPressedSupport()
        }
    }


}
