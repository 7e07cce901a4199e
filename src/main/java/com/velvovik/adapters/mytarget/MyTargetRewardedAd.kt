/*
 * Wraps a myTarget RewardedAd as a MediationAgent, following the interstitial flow. Each request
 * destroys the previous ad and loads a new one, from the bid when present and otherwise with age
 * and gender targeting. onReward is reported as completion, and showing requires a non-null
 * engine.
 */
package com.velvovik.adapters.mytarget

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidUnit
import com.cleversolutions.ads.internal.SdkState
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import com.my.target.ads.RewardedAd.RewardedAdListener

internal class MyTargetRewardedAd(
    private val slotId: Int,
    private val bidUnit: BidUnit?
) : MediationAgent(slotId.toString()), RewardedAdListener {

    @Suppress("DEPRECATION")
    private var rewardedAd: RewardedAd? = null

    /**
     * Needs both the base class state and a loaded engine. After dispose the field is null, so
     * this returns false.
     */
    override fun isAdCached(): Boolean {
        return super.isAdCached() && rewardedAd?.engine != null
    }

    override fun onLoad(ad: RewardedAd) {
        onAdLoaded()
    }

    override fun onClick(ad: RewardedAd) {
        onAdClicked()
    }

    override fun onDismiss(ad: RewardedAd) {
        onAdClosed()
    }

    override fun onDisplay(ad: RewardedAd) {
        onAdShown()
    }

    override fun onNoAd(reason: String, ad: RewardedAd) {
        onAdFailedToLoad(reason, 3)
    }

    override fun onReward(reward: Reward, ad: RewardedAd) {
        onAdCompleted()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(rewardedAd)
        rewardedAd = null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is RewardedAd) target.destroy()
    }

    override fun onRequestMainThread() {
        rewardedAd?.destroy()
        val rewardedAd: RewardedAd = RewardedAd(slotId, contextService.context)
        rewardedAd.listener = this
        this.rewardedAd = rewardedAd

        // With a bid, the load starts here and returns, skipping the targeting parameters.
        bidUnit?.bid?.let { bid ->
            log("Load with bid: $bid")
            rewardedAd.loadFromBid(bid)
            return
        }
        val customParams = rewardedAd.customParams
        val userInfo = SdkState.userInfo
        customParams.setAge(userInfo.age)
        // Only 1 and 2 pass through; other gender values, such as 0, are sent as -1.
        customParams.setGender(
            when (userInfo.gender) {
                1 -> 1
                2 -> 2
                else -> -1
            }
        )
        rewardedAd.load()
    }

    override fun showAd(activity: Activity) {
        val rewardedAd = rewardedAd
        // When the engine is missing, the bid unit is not notified and nothing is shown.
        if (rewardedAd?.engine == null) {
            onAdNotReadyToShow()
        } else {
            bidUnit?.notifyShown()
            rewardedAd.show(activity)
        }
    }
}
