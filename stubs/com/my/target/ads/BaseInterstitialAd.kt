// Stand-in for the myTarget SDK's full-screen ads: loads from the stand-in network, and a show
// plays through as a user who watches to the end and closes.
package com.my.target.ads

import android.app.Activity
import android.content.Context
import com.my.target.common.CustomParams
import com.my.target.common.StandInNetwork

abstract class BaseInterstitialAd(val slotId: Int, val context: Context) {
    val customParams = CustomParams()
    var bid: String? = null
        private set
    var engine: Any? = null
        private set

    fun load() = StandInNetwork.request(this, slotId) { ad ->
        engine = ad
        if (ad != null) notifyLoad() else notifyNoAd(StandInNetwork.NO_AD)
    }

    fun loadFromBid(bid: String) {
        this.bid = bid
        load()
    }

    fun show(activity: Activity) {
        notifyDisplay()
        notifyWatched()
        notifyDismiss()
    }

    fun destroy() {
        engine = null
    }

    protected abstract fun notifyLoad()
    protected abstract fun notifyNoAd(reason: String)
    protected abstract fun notifyDisplay()
    protected open fun notifyWatched() {}
    protected abstract fun notifyDismiss()
}
