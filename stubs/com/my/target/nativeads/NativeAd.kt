// Stand-in for the myTarget SDK's native ad: loads content from the stand-in network, and the
// views registered with it report clicks.
package com.my.target.nativeads

import android.content.Context
import android.view.View
import com.my.target.common.StandInNetwork
import com.my.target.nativeads.banners.NativePromoBanner
import com.my.target.nativeads.views.MediaAdView

/**
 * Loads a NativePromoBanner from StandInNetwork and makes the registered views report clicks.
 * Unlike the SDK, it never fires onShow or any of the video callbacks.
 */
class NativeAd(val slotId: Int, val context: Context) {
    var bid: String? = null
        private set
    var adChoicesPlacement = 0
        private set
    var cachePolicy = 0
        private set
    var adChoicesClicks = 0
        private set
    private var listener: NativeAdListener? = null
    private var loaded = false
    private var registeredViews = emptyList<View>()

    /** The loaded content, as long as the network still serves it for the slot. */
    val banner: NativePromoBanner?
        get() = if (loaded) StandInNetwork.slots[slotId] as? NativePromoBanner else null

    fun setListener(listener: NativeAdListener?) {
        this.listener = listener
    }

    fun setAdChoicesPlacement(placement: Int) {
        adChoicesPlacement = placement
    }

    fun setCachePolicy(policy: Int) {
        cachePolicy = policy
    }

    fun load() = StandInNetwork.request(this, slotId) { ad ->
        loaded = ad is NativePromoBanner
        if (ad is NativePromoBanner) listener?.onLoad(ad, this)
        else listener?.onNoAd(StandInNetwork.NO_AD, this)
    }

    fun loadFromBid(bid: String) {
        this.bid = bid
        load()
    }

    fun registerView(view: View, clickableViews: List<View>, mediaAdView: MediaAdView?) {
        mediaAdView?.setImageBitmap(banner?.image?.bitmap)
        registeredViews = clickableViews.toList()
        registeredViews.forEach { it.setOnClickListener { listener?.onClick(this) } }
    }

    fun unregisterView() {
        registeredViews.forEach { it.setOnClickListener(null) }
        registeredViews = emptyList()
    }

    fun handleAdChoicesClick(context: Context) {
        adChoicesClicks++
    }

    interface NativeAdListener {
        fun onLoad(banner: NativePromoBanner, ad: NativeAd)
        fun onNoAd(reason: String, ad: NativeAd)
        fun onClick(ad: NativeAd)
        fun onShow(ad: NativeAd)
        fun onVideoPlay(ad: NativeAd)
        fun onVideoPause(ad: NativeAd)
        fun onVideoComplete(ad: NativeAd)
    }
}
