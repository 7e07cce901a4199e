/*
 * Copies the fields of a loaded myTarget NativePromoBanner into MediationNativeAdContent and keeps
 * the NativeAd for view registration and AdChoices. createMediaView lazily makes one MediaAdView,
 * which registerView then adds to the clickable views. destroy unregisters the ad and drops both
 * references. After that, registerView throws and createAdChoicesContentView returns null.
 */
package com.velvovik.adapters.mytarget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvovik.sdk.nativead.NativeAdView
import com.velvovik.mediation.MediationNativeAdContent
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.banners.NativePromoBanner
import com.my.target.nativeads.factories.NativeViewsFactory
import com.my.target.nativeads.views.MediaAdView

internal class MyTargetNativeAdWrapper(
    nativeAd: NativeAd,
    ad: NativePromoBanner,
    context: Context
) : MediationNativeAdContent() {

    private var nativeAd: NativeAd? = nativeAd
    private var mediaAdView: MediaAdView? = null

    init {
        headline = ad.title
        body = ad.description
        callToAction = ad.ctaText

        hasVideoContent = ad.hasVideo()
        contentType = 0

        // Store ads report rating, votes and store name; any other navigation type shows the
        // domain as the advertiser.
        if (ad.navigationType == "store") {
            // A rating or vote count of zero or below leaves the defaults untouched.
            if (ad.rating > 0) {
                starRating = ad.rating.toDouble()
            }
            if (ad.votes > 0) {
                reviewCount = ad.votes
            }
            // A domain of play.google.com is shown as Google Play; any other store domain is used
            // as is.
            store = if ("play.google.com" == ad.domain) "Google Play" else ad.domain
        } else {
            advertiser = ad.domain
        }

        ad.icon?.let { data ->
            icon = data.bitmap?.let { BitmapDrawable(context.resources, it) }
            // The URI is set from the url even when no bitmap was available for the drawable.
            iconUri = Uri.parse(data.url)
        }
        ad.image?.let { data ->
            mediaImage = data.bitmap?.let { BitmapDrawable(context.resources, it) }
            mediaImageUri = Uri.parse(data.url)
        }

        // Falls back to ageRestrictions only when disclaimer is null.
        disclaimer = ad.disclaimer ?: ad.ageRestrictions
    }

    override fun destroy() {
        nativeAd?.unregisterView()
        nativeAd = null
        mediaAdView = null
    }

    override fun createMediaView(context: Context): View {
        var mediaAdView = mediaAdView
        if (mediaAdView == null) {
            mediaAdView = NativeViewsFactory.getMediaAdView(context)
            this.mediaAdView = mediaAdView
            // The aspect ratio is copied only when it is positive, and only when the view is first
            // created.
            if (mediaAdView.mediaAspectRatio > 0f) {
                mediaContentAspectRatio = mediaAdView.mediaAspectRatio
            }
        }
        return mediaAdView
    }

    override fun registerView(view: NativeAdView) {
        val nativeAd = nativeAd ?: throw IllegalStateException("The ad may have already been destroyed")
        val clickableViews = view.clickableViews
        // The media view counts as clickable only if createMediaView ran before registration.
        mediaAdView?.let(clickableViews::add)
        nativeAd.registerView(view, clickableViews, mediaAdView)
    }

    override fun createAdChoicesContentView(context: Context): View? {
        val nativeAd = nativeAd ?: return null
        val banner = nativeAd.banner ?: return null
        if (!banner.hasAdChoices()) return null
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            banner.adChoicesIcon?.let { icon ->
                icon.bitmap?.let(::setImageBitmap)
                // An explicit size is applied only for a positive width; otherwise the view keeps
                // its default layout.
                if (icon.width > 0) {
                    layoutParams = ViewGroup.LayoutParams(icon.width, icon.height)
                }
            }
            setOnClickListener { view -> nativeAd.handleAdChoicesClick(view.context) }
        }
    }
}
