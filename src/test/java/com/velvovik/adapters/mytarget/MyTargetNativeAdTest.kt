/*
 * Tests the native agent and its wrapper. Content in slot 9 becomes a NativeAdView whose clickable
 * parts report clicks until dispose. The wrapper maps the network's banner to store, advertiser,
 * rating, icon and disclaimer according to the navigation type and the domain. Lost content,
 * superseded answers, an early dispose and a destroyed wrapper reach the host either as a failure
 * or as nothing.
 */
package com.velvovik.adapters.mytarget

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.my.target.common.StandInNetwork
import com.my.target.common.models.ImageData
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.banners.NativePromoBanner
import com.velvovik.mediation.bidding.BidUnit
import com.velvovik.sdk.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MyTargetNativeAdTest : AgentTest() {
    /**
     * Each read makes a new 40 by 20 bitmap.
     */
    private val bitmap get() = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)

    /**
     * This is a store ad with a rating, votes, an icon, an image and an age rating, and the 16 of
     * adChoicesIcon comes back as the width of the AdChoices view.
     */
    private val content get() = NativePromoBanner(
        title = "Headline", description = "Body", ctaText = "Install", navigationType = "store",
        rating = 4.5f, votes = 120, domain = "play.google.com",
        icon = ImageData("https://ads.invalid/icon.png", bitmap = bitmap),
        image = ImageData("https://ads.invalid/image.png", bitmap = bitmap),
        ageRestrictions = "18+",
        adChoicesIcon = ImageData("https://ads.invalid/choices.png", 16, 12, bitmap)
    )

    /**
     * single throws when there is no such TextView or more than one, so each call is also a check.
     */
    private fun text(view: NativeAdView, value: String) =
        (0 until view.childCount).map(view::getChildAt).single { it is TextView && it.text == value }

    @Test
    fun nativeAdBecomesAViewThatReportsClicks() {
        StandInNetwork.slots[9] = content
        val agent = MyTargetNativeAd(9, BidUnit()).hosted()
        agent.size = AdSize(300, 250)
        agent.requestAd()
        // runAll also runs delayed tasks, so the loaded event that createView posts has arrived.
        runAll()

        val ad = StandInNetwork.requests.single() as NativeAd
        assertEquals(5, ad.adChoicesPlacement)
        assertEquals(0, ad.cachePolicy)
        val view = agent.getView() as NativeAdView
        assertEquals(listOf("loaded"), events)
        assertTrue(agent.isAdCached())
        // The store domain shows as the store's name, and the age rating shows as the disclaimer.
        text(view, "Google Play")
        text(view, "18+")
        text(view, "Headline").performClick()
        // createView adds the AdChoices view first, so it is child 0.
        val adChoices = view.getChildAt(0) as ImageView
        assertEquals(16, adChoices.layoutParams.width)
        adChoices.performClick()
        // That click reaches the network's ad and adds no event for the host.
        assertEquals(1, ad.adChoicesClicks)

        agent.disposeAd()
        runAll()
        text(view, "Install").performClick()
        // Only the headline click made before dispose is logged, and the Install click made after
        // it goes nowhere.
        assertEquals(listOf("loaded", "clicked"), events)
        assertNull(agent.getView())
    }

    @Test
    fun contentRules() {
        val ad = NativeAd(9, context)
        // The wrapper is built directly, with no agent, to check how fields are mapped from the
        // banner.
        val play = MyTargetNativeAdWrapper(ad, content, context)
        assertEquals("Google Play", play.store)
        // For a store ad the domain gives the store, and advertiser stays null.
        assertNull(play.advertiser)
        assertEquals(4.5, play.starRating!!, 0.0)
        assertEquals(120, play.reviewCount)
        assertEquals("18+", play.disclaimer)
        assertNotNull(play.icon)

        // Another store domain is kept as written, and with no rating or votes both fields stay
        // null. A disclaimer that is given wins over the age rating.
        val otherStore = MyTargetNativeAdWrapper(ad, NativePromoBanner(navigationType = "store",
            domain = "store.example", disclaimer = "Consult a doctor", ageRestrictions = "18+"), context)
        assertEquals("store.example", otherStore.store)
        assertNull(otherStore.starRating)
        assertNull(otherStore.reviewCount)
        assertEquals("Consult a doctor", otherStore.disclaimer)

        // A web ad puts its domain in advertiser and drops store and rating even though a rating
        // is given.
        val web = MyTargetNativeAdWrapper(ad, NativePromoBanner(navigationType = "web", rating = 5f,
            domain = "shop.example", icon = ImageData("https://ads.invalid/icon.png")), context)
        assertEquals("shop.example", web.advertiser)
        assertNull(web.store)
        assertNull(web.starRating)
        // An icon without a bitmap leaves icon null and gives only its Uri.
        assertNull(web.icon)
        assertEquals(Uri.parse("https://ads.invalid/icon.png"), web.iconUri)
    }

    @Test
    fun lostContentAndStaleCallbacksReachNoHost() {
        StandInNetwork.slots[9] = content
        val agent = MyTargetNativeAd(9, null).hosted()
        // The network withdraws the content before the wrapping runs.
        agent.requestAd()
        idle()
        StandInNetwork.slots.remove(9)
        runAll()
        // Lost content fails with code 0, unlike the code 3 used for no ad.
        assertEquals("failed 0: Ad content is lost", events.single())

        // Of two requests in a row only the second one's answer counts, whether an ad or none.
        events.clear()
        agent.requestAd()
        agent.requestAd()
        // Slot 9 is still empty, so this pair ends in one failure, not two.
        runAll()
        StandInNetwork.slots[9] = content
        agent.requestAd()
        agent.requestAd()
        runAll()
        // One event per pair, because each second request supersedes the first.
        assertEquals(listOf("failed 3: No ad", "loaded"), events)
        // The last request goes out with cachePolicy 1, where the first test's single request had
        // 0.
        assertEquals(1, StandInNetwork.requests.map { it as NativeAd }.last().cachePolicy)

        // Disposed before the wrapping runs, nothing loads.
        events.clear()
        agent.requestAd()
        idle()
        agent.disposeAd()
        runAll()
        // A dispose before the wrapping leaves the host with no event and the agent with no view.
        assertEquals(emptyList<String>(), events)
        assertNull(agent.getView())

        // A destroyed wrapper can't register a view, so none is built.
        val wrapper = MyTargetNativeAdWrapper(NativeAd(9, context), content, context)
        wrapper.destroy()
        // The exception inside createView is caught there and becomes a code 0 failure and a null
        // view.
        assertNull(wrapper.createView(agent, agent.size))
        assertTrue(events.single().startsWith("failed 0: "))
    }
}
