package com.velvovik.sdk.nativead

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/** Shows a native ad's parts one under another. Taps on clickableViews count as ad clicks. */
internal class NativeAdView(context: Context) : LinearLayout(context) {
    val clickableViews = mutableListOf<View>()

    init {
        orientation = VERTICAL
    }
}
