// Stand-in for the myTarget SDK's factory of native ad views.
package com.my.target.nativeads.factories

import android.content.Context
import com.my.target.nativeads.views.MediaAdView

object NativeViewsFactory {
    fun getMediaAdView(context: Context) = MediaAdView(context)
}
