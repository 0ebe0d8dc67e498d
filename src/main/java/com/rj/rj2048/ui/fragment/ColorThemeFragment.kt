/*
 * The colour theme's size chooser, which draws its labels in white.
 */
package com.rj.rj2048.ui.fragment

import com.rj.rj2048.R

class ColorThemeFragment : NativeThemeFragment() {
    override val textColor = R.color.white

    companion object {
        fun newInstance() = ColorThemeFragment()
    }
}
