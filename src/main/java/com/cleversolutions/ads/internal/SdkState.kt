package com.cleversolutions.ads.internal

import android.location.Location

/**
 * The user's data as the app sets it. Age 0 is unknown; gender 0 is unknown, 1 male, 2 female.
 */
class UserInfo {
    var age = 0
    var gender = 0
    var location: Location? = null

    // The bidding side reads the same values in call form.
    fun age() = age
    fun gender() = gender
    fun location() = location
}

object SdkState {
    val userInfo = UserInfo()
}
