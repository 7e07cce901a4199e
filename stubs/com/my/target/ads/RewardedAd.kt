// Stand-in for the myTarget SDK's rewarded ad (see BaseInterstitialAd): watched to the end, it
// rewards the user.
package com.my.target.ads

import android.content.Context

class RewardedAd(slotId: Int, context: Context) : BaseInterstitialAd(slotId, context) {
    var listener: RewardedAdListener? = null

    override fun notifyLoad() { listener?.onLoad(this) }
    override fun notifyNoAd(reason: String) { listener?.onNoAd(reason, this) }
    override fun notifyDisplay() { listener?.onDisplay(this) }
    override fun notifyWatched() { listener?.onReward(Reward(), this) }
    override fun notifyDismiss() { listener?.onDismiss(this) }

    interface RewardedAdListener {
        fun onLoad(ad: RewardedAd)
        fun onNoAd(reason: String, ad: RewardedAd)
        fun onClick(ad: RewardedAd)
        fun onDisplay(ad: RewardedAd)
        fun onDismiss(ad: RewardedAd)
        fun onReward(reward: Reward, ad: RewardedAd)
    }
}
