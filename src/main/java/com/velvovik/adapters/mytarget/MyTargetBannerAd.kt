/*
 * Wraps a myTarget MyTargetView banner as a MediationBannerAgent. onRequestMainThread builds and
 * loads a fresh view, from the bid when bidUnit holds one and otherwise with age and gender
 * targeting. Listener callbacks become load, click and failure events, and disposeAd passes the
 * view to destroyMainThread.
 */
package com.velvovik.adapters.mytarget

import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.bidding.BidUnit
import com.cleversolutions.ads.internal.SdkState
import com.my.target.ads.MyTargetView
import com.my.target.ads.MyTargetView.AdSize
import com.my.target.ads.MyTargetView.MyTargetViewListener
import com.yandex.mobile.ads.nativeads.NativeAdException

internal class MyTargetBannerAd(
    private val slotId: Int,
    private val bidUnit: BidUnit?
) : MediationBannerAgent(slotId.toString()), MyTargetViewListener {

    /**
     * Holds the current view. It is replaced on each request and cleared on dispose, so getView
     * returns null until a request has run.
     */
    var banner: MyTargetView? = null

    override fun onLoad(ad: MyTargetView) {
        onAdLoaded()
    }

    override fun onClick(ad: MyTargetView) {
        onAdClicked()
    }

    override fun onNoAd(reason: String, ad: MyTargetView) {
        onAdFailedToLoad(reason, 3)
    }

    override fun onShow(ad: MyTargetView) {
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(banner)
        banner = null
    }

    override fun getView(): View? = banner

    @Throws(NativeAdException::class)
    override fun resume() {
        super.resume()
        bidUnit?.notifyShown()
    }

    override fun requestAd() {
        requestMainThread()
    }

    /**
     * target arrives as Any, so only a MyTargetView is destroyed here.
     */
    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MyTargetView) target.destroy()
    }

    override fun onRequestMainThread() {
        val context = contextService.context
        try {
            // A failure while destroying the previous view is only logged, so the new request
            // still goes ahead.
            banner?.destroy()
        } catch (e: Throwable) {
            warning("Destroy view: $e")
        }
        // sizeId 1 gives 728x90 and 2 gives 300x250; any other value, such as 0, falls back to
        // 320x50.
        val adSize = when (sizeId) {
            1 -> AdSize.ADSIZE_728x90
            2 -> AdSize.ADSIZE_300x250
            else -> AdSize.ADSIZE_320x50
        }
        val banner = MyTargetView(context)
        banner.slotId = slotId
        banner.setAdSize(adSize)
        banner.isRefreshAd = false
        banner.setListener(this)
        banner.layoutParams = createLayoutParams()
        this.banner = banner

        // A bid loads directly and returns, so the targeting below applies only to loads without a
        // bid.
        bidUnit?.bid?.let { bid ->
            banner.loadFromBid(bid)
            return
        }
        val customParams = banner.customParams
        val userInfo = SdkState.userInfo
        customParams.setAge(userInfo.age)
        // Only gender values 1 and 2 pass through; any other value becomes -1.
        customParams.setGender(
            when (userInfo.gender) {
                1 -> 1
                2 -> 2
                else -> -1
            }
        )
        banner.load()
    }
}
