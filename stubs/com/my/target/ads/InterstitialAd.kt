// Stand-in for the myTarget SDK's interstitial ad (see BaseInterstitialAd).
package com.my.target.ads

import android.content.Context

/**
 * Passes events to the listener; it never fires onClick or onVideoCompleted, unlike the SDK.
 */
class InterstitialAd(slotId: Int, context: Context) : BaseInterstitialAd(slotId, context) {
    var listener: InterstitialAdListener? = null

    override fun notifyLoad() { listener?.onLoad(this) }
    override fun notifyNoAd(reason: String) { listener?.onNoAd(reason, this) }
    override fun notifyDisplay() { listener?.onDisplay(this) }
    override fun notifyDismiss() { listener?.onDismiss(this) }

    interface InterstitialAdListener {
        fun onLoad(ad: InterstitialAd)
        fun onNoAd(reason: String, ad: InterstitialAd)
        fun onClick(ad: InterstitialAd)
        fun onDisplay(ad: InterstitialAd)
        fun onDismiss(ad: InterstitialAd)
        fun onVideoCompleted(ad: InterstitialAd)
    }
}
