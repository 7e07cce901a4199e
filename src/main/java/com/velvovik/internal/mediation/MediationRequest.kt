package com.velvovik.internal.mediation

import com.velvovik.mediation.bidding.BidUnit

/** A request that a unit is served for; the unit takes the request's price. */
internal abstract class MediationRequest {
    abstract fun getBidPrice(): Double

    fun initUnit(unit: BidUnit) {
        unit.price = getBidPrice()
    }
}
