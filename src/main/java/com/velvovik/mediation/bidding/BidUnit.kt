package com.velvovik.mediation.bidding

/** A network's place in the bidding auction: the bid it won and what became of it. */
internal class BidUnit {
    /** The won bid, which the network's SDK loads with loadFromBid; null until the auction is won. */
    var bid: String? = null

    /** The price that the request set the unit up with. */
    var price = 0.0

    var requestId: String? = null
        private set
    var request: BiddingRequest? = null
        private set
    var shownCount = 0
        private set

    fun notifyShown() {
        shownCount++
    }

    fun setRequestId(id: String) {
        requestId = id
    }

    fun setRequest(request: BiddingRequest) {
        this.request = request
    }
}
