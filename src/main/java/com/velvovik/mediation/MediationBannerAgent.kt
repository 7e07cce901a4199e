package com.velvovik.mediation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdSize
import kotlin.math.roundToInt

/** An agent whose ad is a view that the host lays out. */
internal abstract class MediationBannerAgent(placementId: String) : MediationAgent(placementId) {

    /** Set by the host before it requests. */
    var size = AdSize(320, 50)

    /** The standard format by height, as the bid request maps it: 0 320x50, 1 728x90, 2 300x250. */
    val sizeId
        get() = when {
            size.height > 249 -> 2
            size.height > 89 -> 1
            else -> 0
        }

    abstract fun getView(): View?

    /** The host calls this each time it shows the view again. */
    open fun resume() {
    }

    fun createLayoutParams() = size.toLayoutParams(context)
}

/** The size in pixels for the screen's density. */
internal fun AdSize.toLayoutParams(context: Context): ViewGroup.LayoutParams {
    val density = context.resources.displayMetrics.density
    return ViewGroup.LayoutParams((width * density).roundToInt(), (height * density).roundToInt())
}
