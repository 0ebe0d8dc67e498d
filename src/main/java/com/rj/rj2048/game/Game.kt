/*
 * Holds a 2048 board and its rules. Game owns a Grid of immutable Tiles indexed [row][column].
 * Each move rebuilds the tiles line by line and records new-tile-to-old-tile pairs in
 * AnimationGrid for GameView to slide. If anything changed, it saves the old board for undo and
 * adds a random tile. Win and loss are shown as popups on the view's context, which must be an
 * Activity, and every change ends with view.invalidate().
 */
package com.rj.rj2048.game

import android.app.Activity
import android.os.SystemClock
import com.rj.rj2048.model.GameData
import com.rj.rj2048.ui.widget.GameOverPopupView
import com.rj.rj2048.ui.widget.GameWonPopupView
import kotlin.random.Random

/**
 * Tile has no equals, so AnimationGrid's map keys on the instance; every placed tile is a new
 * Tile, which leaves the old one as the slide's start.
 */
class Tile(val x: Int, val y: Int, val value: Int)

class Grid(size: Int) {
    val field = Array(size) { arrayOfNulls<Tile>(size) }

    // The boards before the last moves, with their scores, newest last.
    val undoQueue = ArrayList<Pair<Long, Array<Array<Tile?>>>>()
}

// The tiles of the last move, each with the tile it slid from.
class AnimationGrid {
    val moves = HashMap<Tile, Tile>()
    var start = 0L

    fun cancelAnimations() = moves.clear()
}

class Game(private val view: GameView) {
    val size = GameData.cellSize
    var grid: Grid? = null
    val aGrid = AnimationGrid()
    var score = 0L

    // 0 playing, 1 won: the win was shown once and play may go on.
    var gameState = 0

    init {
        newGame()
    }

    fun newGame() {
        grid = Grid(size)
        score = 0
        gameState = 0
        aGrid.cancelAnimations()
        repeat(2) { addTile() }
        view.invalidate()
    }

    private fun addTile() {
        val field = grid!!.field
        // Every empty cell as a (row, column) pair; on a full board there are none and nothing is
        // added.
        val empty = field.indices.flatMap { x -> field.indices.filter { field[x][it] == null }.map { x to it } }
        val (x, y) = empty.randomOrNull() ?: return
        field[x][y] = Tile(x, y, if (Random.nextInt(10) == 0) 4 else 2)
    }

    // Slides all tiles towards direction 0 up, 1 right, 2 down or 3 left; a tile merges once a move.
    fun move(direction: Int) {
        val grid = grid ?: return
        val field = grid.field
        // Row clones keep the old Tile references for undo; Tiles are never changed, so sharing
        // them is enough.
        val before = Array(size) { field[it].clone() }
        val scoreBefore = score
        var moved = false
        aGrid.cancelAnimations()
        for (line in 0 until size) {
            val cells = (0 until size).map {
                when (direction) {
                    0 -> it to line
                    1 -> line to size - 1 - it
                    2 -> size - 1 - it to line
                    else -> line to it
                }
            }
            val tiles = cells.mapNotNull { (x, y) -> field[x][y] }
            cells.forEach { (x, y) -> field[x][y] = null }
            var i = 0
            for ((x, y) in cells) {
                if (i == tiles.size) break
                // Pairs form from the wall outward, so 4 4 8 moving left gives 8 8, not 16.
                val merge = i + 1 < tiles.size && tiles[i].value == tiles[i + 1].value
                val from = tiles[if (merge) i + 1 else i]
                val tile = Tile(x, y, if (merge) from.value * 2 else from.value)
                if (merge) score += tile.value
                moved = moved || merge || from.x != x || from.y != y
                field[x][y] = tile
                aGrid.moves[tile] = from
                i += if (merge) 2 else 1
            }
        }
        if (moved) {
            grid.undoQueue.add(scoreBefore to before)
            if (grid.undoQueue.size > 10) grid.undoQueue.removeAt(0)
            addTile()
            aGrid.start = SystemClock.uptimeMillis()
            if (gameState == 0 && field.any { row -> row.any { it?.value == 2048 } }) {
                gameState = 1
                GameWonPopupView(view.context as Activity, score, {}, ::newGame).show()
            }
        } else {
            // Every tile was rewritten in place, so the pairs are dropped to skip an empty
            // animation.
            aGrid.cancelAnimations()
        }
        // Checked after the new tile lands, and also after a move that changed nothing; the popup
        // gets newGame and undo.
        if (!canMove(field)) GameOverPopupView(view.context as Activity, score, ::newGame, ::undo).show()
        view.invalidate()
    }

    private fun canMove(f: Array<Array<Tile?>>) = f.indices.any { x ->
        f.indices.any { y ->
            val value = f[x][y]?.value
            value == null || value == f.getOrNull(x + 1)?.get(y)?.value || value == f[x].getOrNull(y + 1)?.value
        }
    }

    fun undo() {
        val grid = grid ?: return
        val (lastScore, before) = grid.undoQueue.removeLastOrNull() ?: return
        before.copyInto(grid.field)
        score = lastScore
        aGrid.cancelAnimations()
        view.invalidate()
    }
}
