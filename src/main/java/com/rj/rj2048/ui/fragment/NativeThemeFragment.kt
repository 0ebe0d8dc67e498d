/*
 * Builds a ViewPager of four board-size labels in code, with no layout file, and mirrors the
 * selected page into position; ColorThemeFragment reuses it with white text.
 */
package com.rj.rj2048.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rj.rj2048.R

// The native theme's page: a board-size chooser whose current page is position.
open class NativeThemeFragment : Fragment() {
    /**
     * Read once when the view is built to set the starting page, then updated on every page
     * change; 0 is 4 × 4 and 3 is 8 × 8.
     */
    var position = 0
    protected open val textColor = R.color.F776E65

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ViewPager(inflater.context).apply {
            adapter = object : PagerAdapter() {
                override fun getCount() = 4

                // Each page's object is its TextView itself, as returned by instantiateItem.
                override fun isViewFromObject(view: View, item: Any) = view == item

                override fun instantiateItem(container: ViewGroup, position: Int) = TextView(context).apply {
                    text = listOf("4 × 4", "5 × 5", "6 × 6", "8 × 8")[position]
                    textSize = 48f
                    gravity = Gravity.CENTER
                    setTextColor(resources.getColor(textColor, null))
                    container.addView(this)
                }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
            }
            // This has to follow the adapter, since ViewPager ignores a current item while it has
            // no adapter.
            currentItem = position
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // The qualifier is needed because the parameter named position shadows the
                    // field.
                    this@NativeThemeFragment.position = position
                }
            })
        }

    companion object {
        fun newInstance() = NativeThemeFragment()
    }
}
