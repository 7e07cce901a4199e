// Stand-in for the myTarget ad network, not its SDK: the real one fetches ads from servers that
// can't be reached here. In this one a slot has an ad only when the caller has placed one there.
package com.my.target.common

import android.os.Handler
import android.os.Looper

object StandInNetwork {
    const val NO_AD = "No ad"

    /** What each slot serves: a NativePromoBanner for a native slot, any object for the others. */
    val slots = mutableMapOf<Int, Any>()

    /** Every ad that asked for a load, in order, so that a check can read what it was given. */
    val requests = mutableListOf<Any>()

    /** Answers later on the main looper, as a server's reply would, with the slot's ad or null. */
    fun request(ad: Any, slotId: Int, answer: (Any?) -> Unit) {
        requests.add(ad)
        Handler(Looper.getMainLooper()).post { answer(slots[slotId]) }
    }
}
