/*
 * Loads a myTarget NativeAd and turns it into a view for MediationBannerAgent. onRequestMainThread
 * creates and loads the ad. onLoad later hands it to a MyTargetNativeAdWrapper that builds the
 * view, and from then on the wrapper, not nativeAd, holds it. Callbacks from any NativeAd other
 * than the current one are ignored.
 */
package com.velvovik.adapters.mytarget

import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.bidding.BidUnit
import com.velvovik.sdk.base.TaskHandler
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.NativeAd.NativeAdListener
import com.my.target.nativeads.banners.NativePromoBanner
import com.yandex.mobile.ads.nativeads.NativeAdException

internal class MyTargetNativeAd(
    private val slotId: Int,
    private val bidUnit: BidUnit?
) : MediationBannerAgent(slotId.toString()), NativeAdListener {

    private var nativeAd: NativeAd? = null
    private var adWrapper: MyTargetNativeAdWrapper? = null

    private var view: View? = null
    override fun getView() = view
    fun setView(view: View?) {
        this.view = view
    }

    override fun onLoad(banner: NativePromoBanner, ad: NativeAd) {
        // Drops loads from an ad this agent no longer tracks, for example after disposeAd has set
        // nativeAd to null.
        if (ad != nativeAd) return
        TaskHandler.shared.post(10) {
            // The field is read again after the post because disposeAd may have cleared it in
            // between.
            val currentAd = nativeAd
            if (currentAd != null) {
                // The wrapper holds the ad from here on
                nativeAd = null

                val currentBanner = currentAd.banner
                if (currentBanner == null) {
                    onAdFailedToLoad("Ad content is lost", 0)
                } else {
                    val wrapper = MyTargetNativeAdWrapper(currentAd, currentBanner, context)
                    setView(wrapper.createView(this, size))
                    // The wrapper is kept only when createView produced a view, so a null view
                    // leaves adWrapper unset.
                    if (this.view != null) {
                        adWrapper = wrapper
                    }
                }
            }
        }
    }

    override fun onClick(ad: NativeAd) {
        onAdClicked()
    }

    override fun onShow(ad: NativeAd) {
    }

    override fun onNoAd(reason: String, ad: NativeAd) {
        // Ignored once onLoad has moved the ad into a wrapper, since nativeAd is then null.
        if (ad == nativeAd) onAdFailedToLoad(reason, 3)
    }

    override fun onVideoPlay(ad: NativeAd) {
    }

    override fun onVideoPause(ad: NativeAd) {
    }

    override fun onVideoComplete(ad: NativeAd) {
    }

    override fun disposeAd() {
        super.disposeAd()
        // The wrapper, not nativeAd, is destroyed, since a loaded ad lives only in the wrapper.
        destroyMainThread(adWrapper)
        adWrapper = null
        setView(null)
        nativeAd = null
    }

    @Throws(NativeAdException::class)
    override fun resume() {
        super.resume()
        bidUnit?.notifyShown()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        @Suppress("DEPRECATION")
        val nativeAd = NativeAd(slotId, context)
        nativeAd.setListener(this)
        nativeAd.setAdChoicesPlacement(5)
        // sizeId 2 selects cache policy 0; every other sizeId selects 1.
        nativeAd.setCachePolicy(if (sizeId == 2) 0 else 1)
        this.nativeAd = nativeAd

        bidUnit?.bid?.let { bid ->
            this.nativeAd?.loadFromBid(bid)
            return
        }
        this.nativeAd?.load()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MyTargetNativeAdWrapper) target.destroy()
    }
}
