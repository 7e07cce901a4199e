package com.velvovik.internal.services

/** The user's privacy choices as the app has set them; each is unknown (null) until it is set. */
internal class PrivacySettings {
    /** The consent rules in force, such as "gdpr". */
    var consentType: String? = null

    /** Whether the user lets networks collect data. */
    var consent: Boolean? = null
    var consentVersion: Int? = null
    var ageRestricted: Boolean? = null

    /** Whether the user is in the European Economic Area; false until the app says so. */
    var userInSEA = false
    var usPrivacy: String? = null

    // A network's name is passed for the answers that could differ by network; here none do.
    fun consentType() = consentType
    fun canCollectData(network: String) = consent
    fun consentVersion() = consentVersion
    fun isAgeRestrictedUser(network: String) = ageRestricted
    fun isUserInSEA() = userInSEA
    fun usPrivacyString(network: String) = usPrivacy
}
