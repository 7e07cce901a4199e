// Stand-in for the myTarget SDK's media view: shows the ad's main image once the ad is registered.
package com.my.target.nativeads.views

import android.content.Context
import android.widget.ImageView

class MediaAdView(context: Context) : ImageView(context) {
    /** Width over height of the shown image; 0 while there is none. */
    val mediaAspectRatio: Float
        get() = drawable?.let { it.intrinsicWidth.toFloat() / it.intrinsicHeight } ?: 0f
}
