package com.velvovik.adapters.mytarget

import android.os.Looper
import com.cleversolutions.ads.internal.SdkState
import com.my.target.common.StandInNetwork
import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationAgentListener
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's side for the agents' tests: it records what each agent reports. */
@RunWith(RobolectricTestRunner::class)
abstract class AgentTest {
    val events = mutableListOf<String>()
    val context get() = Services.contextService.context

    @Before
    fun setUpHost() {
        Services.contextService.context = RuntimeEnvironment.getApplication()
        StandInNetwork.slots.clear()
        StandInNetwork.requests.clear()
        SdkState.userInfo.age = 0
        SdkState.userInfo.gender = 0
    }

    internal fun <T : MediationAgent> T.hosted() = apply { listener = EventLog { _, event -> events += event } }

    /** Runs what is due on the main thread now. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs all that is posted to the main thread, delayed tasks too. */
    fun runAll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/** Hands each event that an agent reports on as a line of text. */
internal class EventLog(private val report: (MediationAgent, String) -> Unit) : MediationAgentListener {
    override fun onAdLoaded(agent: MediationAgent) = report(agent, "loaded")
    override fun onAdFailedToLoad(agent: MediationAgent, message: String, code: Int) =
        report(agent, "failed $code: $message")
    override fun onAdShown(agent: MediationAgent) = report(agent, "shown")
    override fun onAdClicked(agent: MediationAgent) = report(agent, "clicked")
    override fun onAdClosed(agent: MediationAgent) = report(agent, "closed")
    override fun onAdCompleted(agent: MediationAgent) = report(agent, "completed")
    override fun onAdNotReadyToShow(agent: MediationAgent) = report(agent, "not ready")
}
