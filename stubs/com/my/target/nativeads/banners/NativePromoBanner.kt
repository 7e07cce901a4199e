// Stand-in for the myTarget SDK's native ad content: what the caller places in a native slot.
package com.my.target.nativeads.banners

import com.my.target.common.models.ImageData

class NativePromoBanner(
    val title: String? = null,
    val description: String? = null,
    val ctaText: String? = null,
    val navigationType: String = "web",
    val rating: Float = 0f,
    val votes: Int = 0,
    val domain: String? = null,
    val icon: ImageData? = null,
    val image: ImageData? = null,
    val disclaimer: String? = null,
    val ageRestrictions: String? = null,
    val adChoicesIcon: ImageData? = null,
    private val video: Boolean = false
) {
    fun hasVideo() = video

    fun hasAdChoices() = adChoicesIcon != null
}
