// Stand-in for the Yandex ads SDK's exception, which the agents only name in @Throws.
package com.yandex.mobile.ads.nativeads

class NativeAdException(message: String) : Exception(message)
