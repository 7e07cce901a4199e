/*
 * Tests the interstitial and rewarded agents on slots 3 and 4. One shared run goes from request
 * through show, click and dispose. Other tests check that a new request destroys the earlier ad,
 * and that both no ad and a show before load reach the host. The last test checks that a won bid
 * loads without targeting while an unknown gender goes out as -1.
 */
package com.velvovik.adapters.mytarget

import android.app.Activity
import com.cleversolutions.ads.internal.SdkState
import com.my.target.ads.BaseInterstitialAd
import com.my.target.ads.InterstitialAd
import com.my.target.ads.RewardedAd
import com.my.target.common.StandInNetwork
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The interstitial and rewarded agents, which differ only in the reward. */
class MyTargetFullscreenAdTest : AgentTest() {
    /**
     * A new activity is built each time this is read.
     */
    private val activity get() = Robolectric.buildActivity(Activity::class.java).get()

    /**
     * click lets each test send the click through its own agent's callback, since the two agents
     * take different ad types.
     */
    private fun runFromRequestToClose(agent: MediationAgent, unit: BidUnit, click: (Any) -> Unit) {
        StandInNetwork.slots[3] = "full-screen ad"
        SdkState.userInfo.age = 30
        SdkState.userInfo.gender = 2
        agent.hosted().requestAd()
        idle()
        // This is the one ad the network was asked for, and the test reads the targeting the agent
        // set on it.
        val ad = StandInNetwork.requests.single() as BaseInterstitialAd
        assertEquals(30, ad.customParams.age)
        assertEquals(2, ad.customParams.gender)
        assertTrue(agent.isAdCached())

        agent.showAd(activity)
        // Showing counts one show on the unit and clears the cached flag, as onAdShown in
        // MediationAgent does.
        assertEquals(1, unit.shownCount)
        assertFalse(agent.isAdCached())
        click(ad)
        agent.disposeAd()
        idle()
        // After dispose and idle, the ad's engine is null.
        assertNull(ad.engine)
    }

    @Test
    fun interstitialRunsFromRequestToClose() {
        val unit = BidUnit()
        val agent = MyTargetInterstitialAd(3, unit)
        runFromRequestToClose(agent, unit) { agent.onClick(it as InterstitialAd) }
        // showAd alone reports shown and then closed, so the click sent afterwards comes last.
        assertEquals(listOf("loaded", "shown", "closed", "clicked"), events)
    }

    @Test
    fun rewardedRunsFromRequestToClose() {
        val unit = BidUnit()
        val agent = MyTargetRewardedAd(3, unit)
        runFromRequestToClose(agent, unit) { agent.onClick(it as RewardedAd) }
        // Rewarded differs only by completed, which comes between shown and closed.
        assertEquals(listOf("loaded", "shown", "completed", "closed", "clicked"), events)
    }

    @Test
    fun aNewRequestDestroysTheEarlierAd() {
        StandInNetwork.slots[3] = "full-screen ad"
        // Each agent requests twice in a row on slot 3, and idle runs each request's work before
        // the next one.
        for (agent in listOf(MyTargetInterstitialAd(3, null), MyTargetRewardedAd(3, null))) {
            agent.hosted().requestAd()
            idle()
            agent.requestAd()
            idle()
        }
        val (interstitial1, interstitial2, rewarded1, rewarded2) =
            StandInNetwork.requests.map { it as BaseInterstitialAd }
        // The first ad of each pair has lost its engine, while the second keeps the slot's
        // content.
        assertEquals(listOf(null, "full-screen ad", null, "full-screen ad"),
            listOf(interstitial1.engine, interstitial2.engine, rewarded1.engine, rewarded2.engine))
    }

    @Test
    fun noAdAndShowBeforeLoadReachTheHost() {
        val unit = BidUnit()
        // Slot 4 is empty, and both agents share one unit, so its count covers both.
        for (agent in listOf(MyTargetInterstitialAd(4, unit), MyTargetRewardedAd(4, unit))) {
            agent.hosted().showAd(activity)
            agent.requestAd()
            idle()
            assertFalse(agent.isAdCached())
            agent.showAd(activity)
        }
        val perAgent = listOf("not ready", "failed 3: No ad", "not ready")
        // Each agent reports not ready before any load, fails with code 3, and is still not ready
        // afterwards, so the shared unit counts no shows.
        assertEquals(perAgent + perAgent, events)
        assertEquals(0, unit.shownCount)
    }

    @Test
    fun bidReplacesTheTargetedLoadAndOtherGendersAreUnknown() {
        StandInNetwork.slots[3] = "full-screen ad"
        SdkState.userInfo.age = 30
        // Gender 5 is outside the 0, 1 and 2 that UserInfo knows.
        SdkState.userInfo.gender = 5
        val unit = BidUnit().apply { bid = "won-bid" }
        for (agent in listOf(MyTargetInterstitialAd(3, null), MyTargetRewardedAd(3, null),
                MyTargetInterstitialAd(3, unit), MyTargetRewardedAd(3, unit))) {
            // All four requests go out before one idle, and the test expects the requests list in
            // this order.
            agent.hosted().requestAd()
        }
        idle()
        val (plain1, plain2, bid1, bid2) = StandInNetwork.requests.map { it as BaseInterstitialAd }
        for (plain in listOf(plain1, plain2)) {
            assertNull(plain.bid)
            assertEquals(30, plain.customParams.age)
            // The targeted loads send the known age, with -1 for the unknown gender.
            assertEquals(-1, plain.customParams.gender)
        }
        for (bid in listOf(bid1, bid2)) {
            assertEquals("won-bid", bid.bid)
            assertEquals(0, bid.customParams.age)
            // The bid loads carry 0 for both age and gender, whatever the user's data.
            assertEquals(0, bid.customParams.gender)
        }
        assertEquals(List(4) { "loaded" }, events)
    }
}
