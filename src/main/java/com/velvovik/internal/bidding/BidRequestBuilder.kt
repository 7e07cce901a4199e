/*
 * Builds a JSON bid request for one ad placement, layered on MediationRequest and exposed as a
 * BiddingRequest. Each instance has one random request id and one bid price, and the imp floor,
 * the formatted price and the unit set up by applyBid all read them. buildRequest opens the root
 * object and writes id, device, regs and auction fields, and the other write methods append their
 * sections to a shared JSONStringer. writeImp leaves the imp array and object open, so
 * finishSource must be called after anything that belongs inside the impression.
 */
package com.velvovik.internal.bidding

import android.content.Context
import android.os.Build
import com.velvovik.internal.Logger
import com.velvovik.internal.mediation.MediationRequest
import com.velvovik.internal.services.Services
import com.velvovik.mediation.bidding.BidUnit
import com.velvovik.mediation.bidding.BiddingRequest
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.core.Ads
import org.json.JSONStringer
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Takes an optional AdSize, which is stored but not read by the methods below; writeFormat works
 * from the format passed in by the caller.
 */
internal class BidRequestBuilder(
    private val context: Context,
    private val adSize: AdSize?
) : MediationRequest(), BiddingRequest {

    /**
     * Generated once per builder, so the root id, the imp id and the id given to a bid unit are
     * always the same string.
     */
    private val requestId = UUID.randomUUID().toString()
    /**
     * Starts at zero until applyBid sets it, so a floor written before then is 0.0.
     */
    private var bidPrice = 0.0

    override fun getContext(): Context {
        return context
    }

    /**
     * Returns the stringer with the root object still open, so later writers can add imp, app and
     * user sections to the same object.
     */
    override fun buildRequest(impressionCount: Int): JSONStringer {
        return JSONStringer().`object`()
            .key("id").value(requestId)
            .apply {
                // The "at" key is skipped for zero or negative counts.
                if (impressionCount > 0) key("at").value(impressionCount)
            }
            .key("device").`object`()
            .apply { writeDevice() }
            .endObject()
            .key("regs").`object`()
            .apply { writeRegs() }
            .endObject()
            .apply { writeAuction() }
    }

    // Standard banner size chosen by the requested height
    override fun writeFormat(format: AdSize?, content: JSONStringer): JSONStringer {
        // A null format writes no size keys at all.
        if (format != null) {
            // Thresholds pick the largest size the height fits: a height of 250 gives 300x250, 100
            // gives 728x90, and 50 or anything up to 89 gives 320x50.
            if (format.height > 249) {
                content.key("w").value(300L)
                content.key("h").value(250L)
            } else if (format.height > 89) {
                content.key("w").value(728L)
                content.key("h").value(90L)
            } else {
                content.key("w").value(320L)
                content.key("h").value(50L)
            }
        }
        return content
    }

    /**
     * Opens the imp array and its first object and leaves both open for more impression fields;
     * finishSource closes them.
     */
    override fun writeImp(
        placementId: String,
        dm: String?,
        dmVersion: String?,
        source: JSONStringer
    ): JSONStringer = source
        .key("imp").array().`object`()
        .key("id").value(requestId)
        .key("tagid").value(placementId)
        .apply {
            // Display manager name and version are each written only when non-null, independently
            // of each other.
            if (dm != null) key("displaymanager").value(dm)
            if (dmVersion != null) key("displaymanagerver").value(dmVersion)
        }
        .let { writeBidFloor(it) }

    /**
     * Leaves the app object open after the bundle fields, for the caller to add more or close it.
     */
    override fun writeApp(id: String, publisherId: String, source: JSONStringer): JSONStringer {
        return source
            .key("app").`object`()
            .key("id").value(id)
            .apply {
                // An empty publisher id omits the whole publisher object.
                if (publisherId.isNotEmpty()) {
                    key("publisher").`object`()
                        .key("id").value(publisherId)
                        .endObject()
                }
            }
            .writeBundle()
    }

    /**
     * Closes the imp object first and then the imp array, which matches the order writeImp opened
     * them.
     */
    override fun finishSource(source: JSONStringer): JSONStringer {
        return source.endObject().endArray()
    }

    override fun writeUser(source: JSONStringer, vararg ext: Pair<String, Any?>): JSONStringer {
        source.key("user").`object`()
            .key("id")

        // The user id falls back in order: the app-set user id, then the advertising id, then the
        // vendor id, then the device id. If all are null, a null value is written.
        if (Services.userId().isNotEmpty()) {
            source.value(Services.userId())
        } else {
            source.value(
                Services.deviceInfo.deviceIFA() ?: Services.deviceInfo.deviceIFV()
                ?: Services.deviceInfo.deviceId()
            )
        }

        source.writeGenderAndYob()

        // The ext object is kept open while consent and the extra pairs are added to it.
        val extObj = source.key("ext").`object`()
        // Consent is written only for the gdpr consent type, and only when canCollectData gives a
        // non-null answer: true becomes "1" and false becomes "0".
        if (Services.privacy.consentType() == "gdpr") {
            Services.privacy.canCollectData("")?.let {
                extObj.key("consent").value(if (it) "1" else "0")
            }
        }

        // Extra pairs are written in the order given, and a pair's value may be null.
        for (pair in ext) {
            extObj.key(pair.first).value(pair.second)
        }
        return source.endObject()
    }

    override fun writeNativeRequest(supportVideo: Boolean, source: JSONStringer): JSONStringer {
        // The native markup is built in a separate stringer and sent as one JSON string, not as a
        // nested object.
        val requestBuffer = JSONStringer().`object`()
            .key("native").`object`()
            .key("ver").value("1.2")
            .key("context").value(2L)
            .key("contextsubtype").value(20L)
            .key("plcmttype").value(11L)
            .key("plcmtcnt").value(1L)
            .key("aurlsupport").value(0L)
            .key("privacy").value(1L)
            .key("eventtrackers").array()
            .`object`()
            .key("event").value(1L)
            .key("methods").array()
            .value(1L)
            .value(2L)
            .endArray()
            .endObject()
            .`object`()
            .key("event").value(2L)
            .key("methods").array()
            .value(1L)
            .endArray()
            .endObject()
            .endArray()

            .key("assets").array()
            // title
            .`object`()
            .key("id").value(1)
            .key("required").value(0L)
            .key("title").`object`()
            .key("len").value(140L)
            .endObject()
            .endObject()
            // icon
            .`object`()
            .key("id").value(2)
            .key("required").value(0L)
            .key("img").`object`()
            .key("type").value(1)
            .key("hmin").value(50L)
            .key("wmin").value(50L)
            .endObject()
            .endObject()
            // main image
            .`object`()
            .key("id").value(3)
            .key("required").value(0L)
            .key("img").`object`()
            .key("type").value(3)
            .key("hmin").value(627L)
            .key("wmin").value(1115L)
            .endObject()
            .endObject()
            // sponsored by
            .`object`()
            .key("id").value(4)
            .key("required").value(0L)
            .key("data").`object`()
            .key("type").value(1)
            .key("len").value(25L)
            .endObject()
            .endObject()
            // description
            .`object`()
            .key("id").value(5)
            .key("required").value(0L)
            .key("data").`object`()
            .key("type").value(2)
            .key("len").value(140L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(6)
            .key("required").value(0L)
            .key("data").`object`()
            .key("type").value(3)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(7)
            .key("required").value(0L)
            .key("data").`object`()
            .key("type").value(4)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(8)
            .key("required").value(0L)
            .key("data").`object`()
            .key("type").value(6)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(9)
            .key("required").value(0L)
            .key("data").`object`()
            .key("type").value(11)
            .key("len").value(25L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(10)
            .key("required").value(0L)
            .key("data").`object`()
            .key("type").value(12)
            .key("len").value(25L)
            .endObject()
            .endObject()

        // The video asset with id 11 is added only when video is supported; otherwise the assets
        // stop at id 10.
        if (supportVideo) {
            requestBuffer
                .`object`()
                .key("id").value(11)
                .key("required").value(0L)
                .key("video").`object`()
                .key("mimes").array()
                .value("video/mp4")
                .endArray()
                .key("minduration").value(5L)
                .key("maxduration").value(60L)
                .key("protocols").array()
                .value(2L)
                .value(3L)
                .value(5L)
                .value(6L)
                .endArray()
                .endObject()
                .endObject()
        }

        // Closes the assets array, then the native object, then the outer object, which is the
        // reverse of the order they were opened.
        val request = requestBuffer
            .endArray()
            .endObject()
            .endObject()
            .toString()

        // The native request string and the native version are added to the caller's stringer at
        // its current position.
        return source.key("request").value(request).key("ver").value("1.2")
    }

    /**
     * Stores the price before initUnit runs, so anything read from this request during or after
     * unit setup sees the new price, not zero.
     */
    fun applyBid(unit: BidUnit, price: Double) {
        bidPrice = price
        initUnit(unit)
        unit.setRequestId(requestId)
        unit.setRequest(this)
    }

    override fun getBidPrice(): Double = bidPrice

    /**
     * The floor is truncated to whole cents, so 1.239 becomes 1.23, while formatPrice rounds the
     * same value to "1.24".
     */
    fun writeBidFloor(source: JSONStringer): JSONStringer = source
        .key("bidfloor").value(floor(bidPrice * 100.0) / 100.0)
        .key("bidfloorcur").value("USD")
        .key("secure").value(Services.deviceInfo.secureRequest())

    override fun formatPrice(): String {
        // English symbols keep the decimal separator a dot whatever the device locale is.
        val config = DecimalFormatSymbols.getInstance(Locale.ENGLISH)
        // The pattern drops trailing zeros, so 2.0 formats as "2", 0.5 as "0.5" and 1.239 as
        // "1.24".
        return DecimalFormat("#.##", config).format(bidPrice)
    }

    /**
     * Converts pixels to density-independent units: 1080 pixels at density 2.625 gives 411.43,
     * which rounds to 411.
     */
    override fun writeScreenSize(source: JSONStringer): JSONStringer {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels / displayMetrics.density
        val screenHeight = displayMetrics.heightPixels / displayMetrics.density
        return source.key("w").value(screenWidth.roundToInt())
            .key("h").value(screenHeight.roundToInt())
    }

    /**
     * Writes the raw pixel dimensions, not converted by density.
     */
    override fun writeScreenPixels(source: JSONStringer): JSONStringer {
        val displayMetrics = context.resources.displayMetrics
        return source.key("w").value(displayMetrics.widthPixels)
            .key("h").value(displayMetrics.heightPixels)
    }

    /**
     * True when either an IPv4 or an IPv6 address is known.
     */
    override fun hasIpAddress(): Boolean {
        return Services.deviceInfo.deviceIPv4() != null
                || Services.deviceInfo.deviceIPv6() != null
    }

    /**
     * Writes into the app object that the calling chain has open and leaves that object open.
     */
    fun JSONStringer.writeBundle(): JSONStringer {
        val applicationPackageName = context.applicationContext.packageName

        key("bundle").value(applicationPackageName)

        // The store URL is added only when the install source is the Play Store package; other
        // sources get the bundle alone.
        if (Services.deviceInfo.deviceStoreId() == "com.android.vending") {
            key("storeurl").value("https://play.google.com/store/apps/details?id=$applicationPackageName")
        }
        key("privacypolicy").value(1L)

        // Name and version are each written only when known.
        Services.deviceInfo.applicationName()?.let { key("name").value(it) }
        Services.deviceInfo.applicationVersion()?.let {
            key("ver").value(it)
        }
        return this
    }

    fun JSONStringer.writeDevice(): JSONStringer {
        val deviceInfo = Services.deviceInfo

        // The geo type records which source came last: country alone gives 2, a location overrides
        // it with 1, and with neither the type key is omitted.
        key("geo").`object`()
            .apply {
                var type = 0
                deviceInfo.deviceCountry()?.let {
                    key("country").value(it)
                    type = 2
                }
                Ads.userInfo.location()?.let {
                    key("lat").value(it.latitude)
                    key("lon").value(it.longitude)
                    key("accuracy").value(it.accuracy)
                    type = 1
                }
                if (type > 0) {
                    key("type").value(type)
                }
            }
            .endObject()
            .key("ua").value(deviceInfo.userAgent())
            .key("dnt").value(0L)
            .key("lmt").value(deviceInfo.deviceLimitAdTracking())

        // IPv4, IPv6 and advertising id are each omitted when unavailable, not sent as null.
        deviceInfo.deviceIPv4()?.let { key("ip").value(it) }
        deviceInfo.deviceIPv6()?.let { key("ipv6").value(it) }
        deviceInfo.deviceIFA()?.let { key("ifa").value(it) }

        key("devicetype").value(deviceInfo.deviceTypeOpenRTB())
            .key("make").value(Build.MANUFACTURER)
            .key("model").value(Build.MODEL)
            .key("os").value("Android")
            .key("osv").value(Build.VERSION.RELEASE)
            .key("language").value(Locale.getDefault().language)
            .key("carrier").value(deviceInfo.mobileOperatorName())
            .key("connectiontype").value(Services.network().connectionType())

        // The device id is sent as dpidmd5 unless the consent version is 1.
        if (Services.privacy.consentVersion() != 1) {
            deviceInfo.deviceId()?.let {
                key("dpidmd5").value(it)
            }
        }

        // Device w and h are raw pixels, unlike the density-scaled values from writeScreenSize.
        val metrics = context.resources.displayMetrics

        key("w").value(metrics.widthPixels)
            .key("h").value(metrics.heightPixels)
            .key("pxratio").value(metrics.density)
            .key("ppi").value(metrics.densityDpi)

        // The ext object is always written, and it is empty when no vendor id is known.
        key("ext").`object`()
            .apply {
                deviceInfo.deviceIFV()?.let { key("ifv").value(it) }
            }
            .endObject()

        return this
    }

    /**
     * The coppa flag is omitted when the age-restriction status is unknown (null), while the gdpr
     * flag is always written as 1 or 0.
     */
    fun JSONStringer.writeRegs(): JSONStringer {
        Services.privacy.isAgeRestrictedUser("")?.let {
            key("coppa").value(if (it) 1L else 0L)
        }

        key("ext").`object`()
            .key("gdpr").value(if (Services.privacy.isUserInSEA()) 1L else 0L)
            .key("us_privacy").value(Services.privacy.usPrivacyString(""))
            .endObject()
        return this
    }

    /**
     * Writes the USD currency and a tmax of 2000, then adds the test flag only in test mode.
     */
    fun JSONStringer.writeAuction(): JSONStringer = key("cur").array().value("USD")
        .endArray()
        .key("tmax").value(2000L).apply {
            if (Services.isTestMode) {
                key("test").value(1L)
            }
        }

    /**
     * Gender codes other than 1 and 2 write no gender key.
     */
    private fun JSONStringer.writeGenderAndYob() {
        val user = Ads.userInfo
        // Gender codes: 1 is male, 2 is female
        when {
            user.gender() == 1 -> key("gender").value("M")
            user.gender() == 2 -> key("gender").value("F")
        }
        // The birth year is the current calendar year minus the age, so an age of 30 gives the
        // year 30 years ago. A zero or negative age writes no yob.
        if (user.age() > 0) {
            // A failure here is logged and skipped, so the rest of the user section is still
            // written.
            try {
                key("yob").value(Calendar.getInstance().get(Calendar.YEAR) - user.age())
            } catch (e: Throwable) {
                Logger.logWarning(e, "Calculate User year of birth failed: ", "AdsSdk", e)
            }
        }
    }
}
