// Stand-in for the myTarget SDK's banner view: a plain view that loads from the stand-in network
// and reports a click on it.
package com.my.target.ads

import android.content.Context
import android.view.View
import com.my.target.common.CustomParams
import com.my.target.common.StandInNetwork

/**
 * A view that loads from StandInNetwork; unlike the SDK's banner, it never fires onShow, and
 * isRefreshAd has no effect.
 */
class MyTargetView(context: Context) : View(context) {
    var slotId = 0
    var isRefreshAd = true
    val customParams = CustomParams()
    var bid: String? = null
        private set
    var adSize: AdSize? = null
        private set
    private var listener: MyTargetViewListener? = null

    init {
        setOnClickListener { listener?.onClick(this) }
    }

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun setListener(listener: MyTargetViewListener?) {
        this.listener = listener
    }

    fun load() = StandInNetwork.request(this, slotId) { ad ->
        if (ad != null) listener?.onLoad(this) else listener?.onNoAd(StandInNetwork.NO_AD, this)
    }

    fun loadFromBid(bid: String) {
        this.bid = bid
        load()
    }

    fun destroy() {
        listener = null
    }

    class AdSize private constructor(val width: Int, val height: Int) {
        companion object {
            val ADSIZE_320x50 = AdSize(320, 50)
            val ADSIZE_728x90 = AdSize(728, 90)
            val ADSIZE_300x250 = AdSize(300, 250)
        }
    }

    interface MyTargetViewListener {
        fun onLoad(ad: MyTargetView)
        fun onNoAd(reason: String, ad: MyTargetView)
        fun onShow(ad: MyTargetView)
        fun onClick(ad: MyTargetView)
    }
}
