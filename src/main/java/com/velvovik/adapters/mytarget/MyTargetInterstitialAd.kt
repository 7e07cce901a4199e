/*
 * Wraps a myTarget InterstitialAd as a MediationAgent. Each request destroys the previous ad and
 * loads a new one, from the bid when bidUnit holds one and otherwise with age and gender
 * targeting. Listener callbacks map to loaded, clicked, shown, closed and failed events. showAd
 * and isAdCached both require the ad's engine to be non-null.
 */
package com.velvovik.adapters.mytarget

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidUnit
import com.cleversolutions.ads.internal.SdkState
import com.my.target.ads.InterstitialAd
import com.my.target.ads.InterstitialAd.InterstitialAdListener

internal class MyTargetInterstitialAd(
    private val slotId: Int,
    private val bidUnit: BidUnit?
) : MediationAgent(slotId.toString()), InterstitialAdListener {

    @Suppress("DEPRECATION")
    private var interstitialAd: InterstitialAd? = null

    /**
     * Cached only when the base class agrees and the current ad has a non-null engine. This is
     * false after dispose because the field is cleared.
     */
    override fun isAdCached(): Boolean {
        return super.isAdCached() && interstitialAd?.engine != null
    }

    override fun onLoad(ad: InterstitialAd) {
        onAdLoaded()
    }

    override fun onClick(ad: InterstitialAd) {
        onAdClicked()
    }

    override fun onDismiss(ad: InterstitialAd) {
        onAdClosed()
    }

    override fun onDisplay(ad: InterstitialAd) {
        onAdShown()
    }

    override fun onVideoCompleted(ad: InterstitialAd) {
    }

    override fun onNoAd(reason: String, ad: InterstitialAd) {
        onAdFailedToLoad(reason, 3)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(interstitialAd)
        interstitialAd = null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is InterstitialAd) target.destroy()
    }

    override fun onRequestMainThread() {
        @Suppress("DEPRECATION")
        try {
            interstitialAd?.destroy()
        } catch (e: Throwable) {
            warning("On destroy error: $e")
        }
        val interstitialAd: InterstitialAd = InterstitialAd(slotId, contextService.context)
        interstitialAd.listener = this
        this.interstitialAd = interstitialAd

        // Bid loads skip the age and gender parameters set below.
        bidUnit?.bid?.let { bid ->
            log("Load with bid: $bid")
            interstitialAd.loadFromBid(bid)
            return
        }
        val customParams = interstitialAd.customParams
        val userInfo = SdkState.userInfo
        customParams.setAge(userInfo.age)
        // Gender values 1 and 2 are passed unchanged; every other value maps to -1.
        customParams.setGender(
            when (userInfo.gender) {
                1 -> 1
                2 -> 2
                else -> -1
            }
        )
        interstitialAd.load()
    }

    override fun showAd(activity: Activity) {
        // A local copy keeps the null check and the show call on the same instance.
        val interstitialAd = interstitialAd
        if (interstitialAd?.engine == null) {
            onAdNotReadyToShow()
        } else {
            // The bid unit is told before show is called, and only when the engine check passed.
            bidUnit?.notifyShown()
            interstitialAd.show(activity)
        }
    }
}
