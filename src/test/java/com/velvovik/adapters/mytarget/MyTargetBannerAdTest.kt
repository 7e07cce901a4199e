/*
 * Tests the banner agent against the network's slots. It covers a targeted load laid out at the
 * screen's density, and clicks that reach the host only until dispose. It also covers the format
 * picked from the height, and a won bid that loads without the user's age and gender.
 */
package com.velvovik.adapters.mytarget

import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.internal.SdkState
import com.my.target.ads.MyTargetView
import com.my.target.common.StandInNetwork
import com.velvovik.mediation.bidding.BidUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config

class MyTargetBannerAdTest : AgentTest() {

    @Test
    @Config(qualifiers = "xhdpi")
    fun bannerRunsFromRequestToDispose() {
        // Slot 7 holds a banner, so the request finds an ad.
        StandInNetwork.slots[7] = "banner"
        SdkState.userInfo.age = 25
        SdkState.userInfo.gender = 2
        val unit = BidUnit()
        // hosted sets an EventLog listener that appends each reported event to events.
        val agent = MyTargetBannerAd(7, unit).hosted()
        agent.size = AdSize(300, 250)
        agent.requestAd()
        // Runs the main-thread tasks that are due before the view is read.
        idle()

        val view = agent.getView() as MyTargetView
        assertEquals(MyTargetView.AdSize.ADSIZE_300x250, view.adSize)
        assertFalse(view.isRefreshAd)
        assertEquals(25, view.customParams.age)
        assertEquals(2, view.customParams.gender)
        // 300x250 dp at xhdpi's density of 2.
        assertEquals(600, view.layoutParams.width)
        assertEquals(500, view.layoutParams.height)
        FrameLayout(context).addView(view)
        view.performClick()
        agent.resume()
        agent.resume()
        // Each resume counts one show on the unit, so two resumes give 2, yet no shown event
        // reaches the host.
        assertEquals(2, unit.shownCount)

        agent.disposeAd()
        idle()
        // After dispose and one idle, the view has left the layout it was added to.
        assertNull(view.parent)
        assertNull(agent.getView())
        view.performClick()
        // Only the click made before dispose is logged, and the resumes added no event.
        assertEquals(listOf("loaded", "clicked"), events)
    }

    @Test
    fun sizeFollowsHeightAsTheBidRequestMapsIt() {
        // Heights on both sides of each bound of sizeId: 89 and 249 stay below, while 90 and 250
        // move up, because its checks are height > 89 and height > 249.
        val expected = mapOf(
            50 to MyTargetView.AdSize.ADSIZE_320x50,
            89 to MyTargetView.AdSize.ADSIZE_320x50,
            90 to MyTargetView.AdSize.ADSIZE_728x90,
            249 to MyTargetView.AdSize.ADSIZE_728x90,
            250 to MyTargetView.AdSize.ADSIZE_300x250
        )
        for ((height, adSize) in expected) {
            // There is no listener and no unit, and slot 7 is empty after setUpHost, yet the view
            // still carries the size picked.
            val agent = MyTargetBannerAd(7, null)
            agent.size = AdSize(320, height)
            agent.requestAd()
            idle()
            assertEquals("height $height", adSize, (agent.getView() as MyTargetView).adSize)
        }
    }

    @Test
    fun bidLoadsWithoutTargetingAndNoAdFails() {
        StandInNetwork.slots[7] = "banner"
        SdkState.userInfo.age = 25
        SdkState.userInfo.gender = 2
        // With a won bid the view loads from it, and the test expects age and gender to stay 0
        // despite the user's 25 and 2.
        val agent = MyTargetBannerAd(7, BidUnit().apply { bid = "won-bid" }).hosted()
        agent.requestAd()
        idle()
        val view = agent.getView() as MyTargetView
        assertEquals("won-bid", view.bid)
        assertEquals(0, view.customParams.age)
        assertEquals(0, view.customParams.gender)

        // A new request destroys the earlier view, whose clicks then go nowhere.
        StandInNetwork.slots.clear()
        agent.requestAd()
        idle()
        view.performClick()
        // The second request finds slot 7 empty and fails with code 3, and the old view's click is
        // not logged.
        assertEquals(listOf("loaded", "failed 3: No ad"), events)
        // The failure clears the cached flag, as onAdFailedToLoad does.
        assertFalse(agent.isAdCached())
    }
}
