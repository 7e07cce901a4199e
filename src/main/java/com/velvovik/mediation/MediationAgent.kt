package com.velvovik.mediation

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.velvovik.internal.services.Services
import com.velvovik.sdk.base.TaskHandler

/** What the host (the app's mediation side) hears from an agent. */
internal interface MediationAgentListener {
    fun onAdLoaded(agent: MediationAgent)
    fun onAdFailedToLoad(agent: MediationAgent, message: String, code: Int)
    fun onAdShown(agent: MediationAgent)
    fun onAdClicked(agent: MediationAgent)
    fun onAdClosed(agent: MediationAgent)
    fun onAdCompleted(agent: MediationAgent)
    fun onAdNotReadyToShow(agent: MediationAgent)
}

/**
 * A network's agent for one placement. It hands each event on to the listener that the host sets,
 * and keeps whether an ad is ready to show.
 */
internal abstract class MediationAgent(val placementId: String) {

    var listener: MediationAgentListener? = null

    // Loaded, and not yet shown, failed or disposed.
    private var cached = false

    val contextService get() = Services.contextService
    val context get() = contextService.context

    abstract fun requestAd()

    open fun isAdCached() = cached

    /** Only full-screen agents have something to show. */
    open fun showAd(activity: Activity) {
        onAdNotReadyToShow()
    }

    open fun disposeAd() {
        cached = false
    }

    fun requestMainThread() = TaskHandler.shared.post(0) { onRequestMainThread() }

    protected abstract fun onRequestMainThread()

    fun destroyMainThread(target: Any?) {
        if (target != null) TaskHandler.shared.post(0) { onDestroyMainThread(target) }
    }

    protected open fun onDestroyMainThread(target: Any) {
        // A view leaves the layout that the host added it to.
        if (target is View) (target.parent as? ViewGroup)?.removeView(target)
    }

    fun onAdLoaded() {
        cached = true
        listener?.onAdLoaded(this)
    }

    fun onAdFailedToLoad(message: String, code: Int) {
        cached = false
        listener?.onAdFailedToLoad(this, message, code)
    }

    fun onAdShown() {
        cached = false
        listener?.onAdShown(this)
    }

    fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    fun onAdClosed() {
        listener?.onAdClosed(this)
    }

    fun onAdCompleted() {
        listener?.onAdCompleted(this)
    }

    fun onAdNotReadyToShow() {
        listener?.onAdNotReadyToShow(this)
    }

    fun log(message: String) {
        Log.d(TAG, "$placementId: $message")
    }

    fun warning(message: String) {
        Log.w(TAG, "$placementId: $message")
    }

    private companion object {
        const val TAG = "Mediation"
    }
}
