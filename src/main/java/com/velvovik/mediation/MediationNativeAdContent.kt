package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.velvovik.sdk.base.TaskHandler
import com.velvovik.sdk.nativead.NativeAdView

/** A native ad's content as a network gives it, and the view built from it. */
internal abstract class MediationNativeAdContent {
    var headline: String? = null
    var body: String? = null
    var callToAction: String? = null
    var hasVideoContent = false
    var contentType = 0
    var starRating: Double? = null
    var reviewCount: Int? = null
    var store: String? = null
    var advertiser: String? = null
    var icon: Drawable? = null
    var iconUri: Uri? = null
    var mediaImage: Drawable? = null
    var mediaImageUri: Uri? = null
    var disclaimer: String? = null
    var mediaContentAspectRatio = 0f

    abstract fun destroy()

    abstract fun createMediaView(context: Context): View?

    abstract fun registerView(view: NativeAdView)

    abstract fun createAdChoicesContentView(context: Context): View?

    /**
     * Builds a view of the content that is set, registers it with the network and tells the agent:
     * loaded when there is a view, a load failure when none could be made.
     */
    fun createView(agent: MediationBannerAgent, size: AdSize): View? {
        val context = agent.context
        val view = NativeAdView(context)
        fun add(child: View?, clickable: Boolean = false) {
            child ?: return
            view.addView(child)
            if (clickable) view.clickableViews.add(child)
        }
        fun text(value: String?) = value?.let { TextView(context).apply { text = it } }
        try {
            view.layoutParams = size.toLayoutParams(context)
            add(createAdChoicesContentView(context))
            add(icon?.let { ImageView(context).apply { setImageDrawable(it) } }, clickable = true)
            add(text(headline), clickable = true)
            add(text(advertiser ?: store))
            add(text(starRating?.let { "★ $it" + (reviewCount?.let { count -> " ($count)" } ?: "") }))
            add(text(body))
            add(createMediaView(context))
            add(callToAction?.let { Button(context).apply { text = it } }, clickable = true)
            add(text(disclaimer))
            registerView(view)
        } catch (e: Exception) {
            agent.onAdFailedToLoad("Create view: $e", 0)
            return null
        }
        // Told later, so that the agent returns the view by the time the host hears of it.
        TaskHandler.shared.post(0) { agent.onAdLoaded() }
        return view
    }
}
