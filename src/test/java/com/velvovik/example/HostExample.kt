/*
 * Sets the app context, the user's data and the user's id, then fills the slots. It gives one
 * printing EventLog to five agents and requests from each. The main thread is drained after the
 * requests, and again after the shows, the clicks and the disposes. Finally a banner bid request
 * is built from the app and printed.
 */
package com.velvovik.example

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.core.Ads
import com.my.target.common.StandInNetwork
import com.my.target.nativeads.banners.NativePromoBanner
import com.velvovik.adapters.mytarget.EventLog
import com.velvovik.adapters.mytarget.MyTargetBannerAd
import com.velvovik.adapters.mytarget.MyTargetInterstitialAd
import com.velvovik.adapters.mytarget.MyTargetNativeAd
import com.velvovik.adapters.mytarget.MyTargetRewardedAd
import com.velvovik.internal.bidding.BidRequestBuilder
import com.velvovik.internal.bidding.bannerRequest
import com.velvovik.internal.services.Services
import com.velvovik.sdk.nativead.NativeAdView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays the host, the app and its mediation side: an agent of each kind from request to dispose,
 * then one bid request. Run with the command in README.md; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Runs all that is posted to the main thread, delayed tasks up to one second included, so that
     * loads and callbacks finish.
     */
    private fun runMainThread() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // This comes first, because the agents read the context through Services, and reading the
        // lateinit context before it is set throws.
        Services.contextService.context = app
        // Ads.userInfo returns SdkState.userInfo, so the targeted loads see age 28 and gender 2.
        Ads.userInfo.age = 28
        Ads.userInfo.gender = 2
        Services.userId = "user-42"

        // What the stand-in network serves; slot 500 has nothing.
        StandInNetwork.slots[101] = "banner"
        StandInNetwork.slots[102] = "interstitial"
        StandInNetwork.slots[103] = "rewarded"
        StandInNetwork.slots[104] = NativePromoBanner(title = "Puzzle Harbour", description = "Relaxing puzzles",
            ctaText = "Install", navigationType = "store", rating = 4.6f, votes = 1200, domain = "play.google.com")

        val banner = MyTargetBannerAd(101, null)
        val interstitial = MyTargetInterstitialAd(102, null)
        val rewarded = MyTargetRewardedAd(103, null)
        val native = MyTargetNativeAd(104, null)
        // Slot 500 is empty, so this agent's request fails and its later show reports not ready.
        val missing = MyTargetInterstitialAd(500, null)
        val agents = listOf(banner, interstitial, rewarded, native, missing)
        // One listener serves every agent and prints the class, the placement and the event of
        // each report.
        val host = EventLog { agent, event -> println("${agent.javaClass.simpleName} ${agent.placementId}: $event") }
        agents.forEach {
            it.listener = host
            it.requestAd()
        }
        // Lets each agent load or fail before the shows.
        runMainThread()

        val activity = Robolectric.buildActivity(Activity::class.java).get()
        listOf(interstitial, rewarded, missing).forEach { it.showAd(activity) }
        // The click is skipped when the banner has no view.
        banner.getView()?.performClick()
        val nativeView = native.getView() as NativeAdView
        // createView marks the headline clickable before the call-to-action Button, which is also
        // a TextView, and the icon is an ImageView, so the first TextView found is the headline.
        val headline = nativeView.clickableViews.first { it is TextView } as TextView
        println("Native headline: ${headline.text}")
        headline.performClick()
        // Every agent is disposed, and the drain below runs what remains.
        agents.forEach { it.disposeAd() }
        runMainThread()

        // The bid request is built from the app context and a 320x50 size alone, apart from any
        // agent.
        println("Bid request: " + bannerRequest(BidRequestBuilder(app, AdSize(320, 50))).toString(2))
    }
}
