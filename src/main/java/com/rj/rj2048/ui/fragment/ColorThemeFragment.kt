package com.rj.rj2048.ui.fragment

import com.rj.rj2048.R

/**
 * The colour theme's page: the same board-size chooser, in white on the dark background.
 */
class ColorThemeFragment : NativeThemeFragment() {
    override val textColor = R.color.white

    companion object {
        fun newInstance() = ColorThemeFragment()
    }
}
