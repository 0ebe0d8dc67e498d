// Stand-in for the com.jansir.library base classes, which are not served: only what rj2048 calls.
package com.jansir.library.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import butterknife.ButterKnife

abstract class BaseActivity : FragmentActivity() {

    abstract fun getViewId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getViewId())
        ButterKnife.bind(this)
    }

    fun <T : Fragment> findFragment(clazz: Class<T>): T = supportFragmentManager.fragments.first { it.javaClass == clazz } as T

    override fun onBackPressed() = onBackPressedSupport()

    open fun onBackPressedSupport() = super.onBackPressed()
}

object XStarter {
    inline fun <reified T : Any> startActivity(context: Context) {
        context.startActivity(Intent(context, T::class.java))
    }
}
