package com.cleversolutions.ads.core

import com.cleversolutions.ads.internal.SdkState

object Ads {
    /** The one store of user data, which the agents read through SdkState. */
    val userInfo get() = SdkState.userInfo
}
