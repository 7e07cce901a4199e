/*
 * Tests BidRequestBuilder by driving it through a full banner request and parsing the streamed
 * JSON back with JSONObject, so each assertion reads a real field. bannerRequest fixes the order
 * of the writer calls, and every test starts from it. The builder depends on global singletons:
 * Services (context, userId, privacy), the Android ID in secure settings, and SdkState.userInfo.
 * setUp resets all of them before each test, and each test then changes only the inputs it checks.
 */
package com.velvovik.internal.bidding

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.internal.SdkState
import com.velvovik.internal.services.PrivacySettings
import com.velvovik.internal.services.Services
import com.velvovik.mediation.bidding.BidUnit
import android.provider.Settings
import org.json.JSONObject
import org.json.JSONStringer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/**
 * Plays the network's bid handler, which this library does not hold: a banner request with each
 * object closed as the builder leaves it.
 */
internal fun bannerRequest(builder: BidRequestBuilder): JSONObject {
    // buildRequest returns a JSONStringer with the root object still open. JSONStringer writes as
    // a stream and throws JSONException on unbalanced nesting, so the order of the calls below and
    // each endObject must match what every writer leaves open.
    val json = builder.buildRequest(1)
    builder.writeImp("slot-7", "velvovik", "1.0", json)
    // key("banner").object() opens the banner object and writeFormat fills it. The size comes from
    // this AdSize (728x90), not from the builder's 320x50.
    builder.writeFormat(AdSize(728, 90), json.key("banner").`object`()).endObject()
    builder.finishSource(json)
    builder.writeApp("app-1", "publisher-1", json).endObject()
    builder.writeUser(json, "source" to "test").endObject()
    // Closes the root object. Re-parsing the text into a JSONObject fails if the stream is
    // malformed, and it lets the tests read fields by name.
    return JSONObject(json.endObject().toString())
}

@RunWith(RobolectricTestRunner::class)
class BidRequestBuilderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The builder reads its context through this shared service, so it must be set before any
        // builder is made.
        Services.contextService.context = context
        // An empty userId makes the builder fall back to the Android ID, as
        // userIdFallsBackToTheAndroidIdWhoseHashIsSentUnlessConsentVersionIsOne shows.
        Services.userId = ""
        with(Services.privacy) {
            consentType = null
            consent = null
            ageRestricted = null
            consentVersion = null
        }
        // Removes the Android ID so that no test sees one unless it puts its own.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, null)
        // Age 0 keeps yob out of the user object, so tests start with no demographics.
        SdkState.userInfo.age = 0
        SdkState.userInfo.gender = 0
    }

    @Test
    fun bannerRequestParsesWithEachPart() {
        Services.userId = "user-1"
        val builder = BidRequestBuilder(context, AdSize(320, 50))
        // Sets the floor that appears as imp.bidfloor (0.5).
        builder.applyBid(BidUnit(), 0.5)
        val request = bannerRequest(builder)

        val imp = request.getJSONArray("imp").getJSONObject(0)
        // The impression reuses the request's id.
        assertEquals(request.getString("id"), imp.getString("id"))
        assertEquals("slot-7", imp.getString("tagid"))
        assertEquals(0.5, imp.getDouble("bidfloor"), 0.0)
        assertEquals(728, imp.getJSONObject("banner").getInt("w"))
        assertEquals(90, imp.getJSONObject("banner").getInt("h"))
        val device = request.getJSONObject("device")
        assertEquals("Android", device.getString("os"))
        // Device width is the screen's pixel width, not the ad size.
        assertEquals(context.resources.displayMetrics.widthPixels, device.getInt("w"))
        assertEquals(context.packageName, request.getJSONObject("app").getString("bundle"))
        assertEquals("publisher-1", request.getJSONObject("app").getJSONObject("publisher").getString("id"))
        assertEquals("user-1", request.getJSONObject("user").getString("id"))
        assertEquals("test", request.getJSONObject("user").getJSONObject("ext").getString("source"))
        // With consentType null, regs.ext.gdpr is written as 0.
        assertEquals(0, request.getJSONObject("regs").getJSONObject("ext").getInt("gdpr"))
    }

    @Test
    fun userIdFallsBackToTheAndroidIdWhoseHashIsSentUnlessConsentVersionIsOne() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-id")
        val request = bannerRequest(BidRequestBuilder(context, AdSize(320, 50)))
        assertEquals("android-id", request.getJSONObject("user").getString("id"))
        // Expected hash of the Android ID set above; it is sent while consentVersion is not 1.
        assertEquals("b9833271804407ef8b71e643f7014364", request.getJSONObject("device").getString("dpidmd5"))

        Services.userId = "user-1"
        // A non-empty userId now takes precedence over the Android ID, and consentVersion 1 drops
        // dpidmd5 entirely.
        Services.privacy.consentVersion = 1
        val withUserId = bannerRequest(BidRequestBuilder(context, AdSize(320, 50)))
        assertEquals("user-1", withUserId.getJSONObject("user").getString("id"))
        assertFalse(withUserId.getJSONObject("device").has("dpidmd5"))
    }

    @Test
    fun genderAndYearOfBirthOnlyWhenKnown() {
        // yob is derived as current year minus age. For example, age 30 in year Y gives Y - 30.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Gender code 1 maps to "M" and 2 maps to "F".
        for ((gender, code) in listOf(1 to "M", 2 to "F")) {
            SdkState.userInfo.gender = gender
            SdkState.userInfo.age = 30
            val user = bannerRequest(BidRequestBuilder(context, AdSize(320, 50))).getJSONObject("user")
            assertEquals(code, user.getString("gender"))
            assertEquals(year - 30, user.getInt("yob"))
        }
        // Gender 3 and age 0 leave both keys out.
        SdkState.userInfo.gender = 3
        SdkState.userInfo.age = 0
        val user = bannerRequest(BidRequestBuilder(context, AdSize(320, 50))).getJSONObject("user")
        assertFalse(user.has("gender"))
        assertFalse(user.has("yob"))
    }

    @Test
    fun consentUnderGdprAndCoppaOnlyWhenKnown() {
        val unknown = bannerRequest(BidRequestBuilder(context, AdSize(320, 50)))
        assertFalse(unknown.getJSONObject("user").getJSONObject("ext").has("consent"))
        assertFalse(unknown.getJSONObject("regs").has("coppa"))

        // A consent type of "ccpa" writes no user.ext.consent, even with consent true. Only "gdpr"
        // does (see below).
        Services.privacy.consentType = "ccpa"
        Services.privacy.consent = true
        assertFalse(bannerRequest(BidRequestBuilder(context, AdSize(320, 50))).getJSONObject("user").getJSONObject("ext").has("consent"))

        Services.privacy.consentType = "gdpr"
        Services.privacy.consent = false
        Services.privacy.ageRestricted = true
        val known = bannerRequest(BidRequestBuilder(context, AdSize(320, 50)))
        // Consent false is written as the string "0", and ageRestricted true as regs.coppa 1.
        assertEquals("0", known.getJSONObject("user").getJSONObject("ext").getString("consent"))
        assertEquals(1, known.getJSONObject("regs").getInt("coppa"))
    }

    @Test
    fun nativeRequestHasTheVideoAssetOnlyWithVideo() {
        // A null size is accepted when only the native part is written.
        val builder = BidRequestBuilder(context, null)
        // With video the asset list has 11 entries and the last one holds the video. Without it
        // there are 10.
        for ((video, assets) in listOf(true to 11, false to 10)) {
            // writeNativeRequest writes into an object the caller opened and closes. The native
            // markup sits under "request" as a nested JSON string, parsed again below.
            val native = JSONObject(builder.writeNativeRequest(video, JSONStringer().`object`()).endObject().toString())
            assertEquals("1.2", native.getString("ver"))
            val request = JSONObject(native.getString("request")).getJSONObject("native")
            assertEquals(assets, request.getJSONArray("assets").length())
            assertEquals(video, request.getJSONArray("assets").getJSONObject(assets - 1).has("video"))
        }
    }

    @Test
    fun floorTruncatesWhileThePriceRounds() {
        val builder = BidRequestBuilder(context, AdSize(320, 50))
        val unit = BidUnit()
        // Worked example: a bid of 1.239 gives a floor of 1.23 (truncated), a price string of
        // "1.24" (rounded), and the unit keeps the raw 1.239.
        builder.applyBid(unit, 1.239)
        val request = bannerRequest(builder)
        assertEquals(1.23, request.getJSONArray("imp").getJSONObject(0).getDouble("bidfloor"), 0.0)
        assertEquals("1.24", builder.formatPrice())
        assertEquals(1.239, unit.price, 0.0)
        // applyBid links the unit to this builder, and the unit's requestId matches the id written
        // into the request.
        assertEquals(request.getString("id"), unit.requestId)
        assertSame(builder, unit.request)
    }
}
