/*
 * Process-wide game settings and the Hawk keys behind saves: a saved game lives under GameBackUp
 * plus the board size, and gameTime is a counter that GameHelper adds one to.
 */
package com.rj.rj2048.model

import com.orhanobut.hawk.Hawk
import com.rj.rj2048.game.Tile

object GameData {
    // 0 native theme, 1 colour theme
    var type = 0
    var cellSize = 4
}

class GameBackUp {
    var score = 0L
    var field: Array<Array<Tile?>>? = null
    var undoField: Any? = null
    var gameState = 0
    var fieldMap = HashMap<String, Int>()
}

object GameHelper {

    fun clearOldGameCache() {
        Hawk.delete("GameBackUp${GameData.cellSize}")
    }

    fun increaseGameTime() {
        Hawk.put("gameTime", Hawk.get("gameTime", 0) + 1)
    }
}
