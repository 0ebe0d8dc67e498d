/*
 * A TextView built from XML attributes, with nothing added.
 */
package com.rj.rj2048.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class AppTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
