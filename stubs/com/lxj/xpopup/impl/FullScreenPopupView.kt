// Stand-in for XPopup's full-screen popup: its layout fills the screen (see BasePopupView).
package com.lxj.xpopup.impl

import android.app.Activity
import com.lxj.xpopup.core.BasePopupView

abstract class FullScreenPopupView(context: Activity) : BasePopupView(context)
