/*
 * The parts of an OpenRTB bid request that a network's bid handler writes into a JSONStringer.
 * Each writer takes a stringer and returns one, so the handler can chain the parts into one
 * request. The bid price is available both as a number and as formatted text.
 */
package com.velvovik.mediation.bidding

import android.content.Context
import com.cleversolutions.ads.AdSize
import org.json.JSONStringer

/** Writes an OpenRTB bid request in the parts that a network's bid handler puts together. */
internal interface BiddingRequest {
    fun getContext(): Context
    fun buildRequest(impressionCount: Int): JSONStringer
    fun writeFormat(format: AdSize?, content: JSONStringer): JSONStringer
    fun writeImp(placementId: String, dm: String?, dmVersion: String?, source: JSONStringer): JSONStringer
    fun writeApp(id: String, publisherId: String, source: JSONStringer): JSONStringer
    fun finishSource(source: JSONStringer): JSONStringer
    fun writeUser(source: JSONStringer, vararg ext: Pair<String, Any?>): JSONStringer
    fun writeNativeRequest(supportVideo: Boolean, source: JSONStringer): JSONStringer
    fun getBidPrice(): Double
    fun formatPrice(): String
    fun writeScreenSize(source: JSONStringer): JSONStringer
    fun writeScreenPixels(source: JSONStringer): JSONStringer
    fun hasIpAddress(): Boolean
}
