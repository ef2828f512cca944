/*
 * Tests SDK models and a few app classes. It checks the Jackson wire strings of five enums, the
 * fallback of EnumVerificationStepStatus, and Link parsing, parceling and equality. It also checks
 * that two OkHttp interceptors pass requests through, and which factory
 * FavoritesFragmentFactoryProvider picks. FakeChain, backed by the throwing proxy, makes any Chain
 * call other than request() fail, and each test overrides proceed.
 */
package de.torralix.fleetbutler_sdk

import android.os.Parcel
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import org.robolectric.RuntimeEnvironment
import de.torralix.fleetbutler.fragments.FavoritesFragmentFactoryProvider
import de.torralix.fleetbutler.interceptors.AccountInterceptor
import de.torralix.fleetbutler.interceptors.LicenseCheckInterceptor
import de.torralix.fleetbutler.models.EnumVerificationStepStatus
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumCarProvisioningState
import de.torralix.fleetbutler_sdk.models.EnumErrorReason
import de.torralix.fleetbutler_sdk.models.EnumVehicleMaintenanceScope
import de.torralix.fleetbutler_sdk.models.EnumVehicleMaintenanceStatus
import de.torralix.fleetbutler_sdk.models.Link
import de.torralix.fleetbutler_sdk.special_models.BaseModel
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkModelsTest {

    /** Each enum through Jackson, as the backend's JSON reaches it. */
    private fun <E : Enum<E>> assertWireStrings(type: Class<E>, vararg wire: String) {
        val mapper = BaseModel.getObjectMapper()
        // Declaration order counts: the constants' toString values must equal the wire strings
        // given, in order and number.
        assertEquals(wire.toList(), type.enumConstants!!.map { it.toString() })
        for (constant in type.enumConstants!!) {
            // Each constant's own string, quoted as JSON, must parse back to that same instance.
            assertSame(constant, mapper.readValue("\"$constant\"", type))
        }
        // Matching is case-sensitive, and an unknown string is not an error. For
        // EnumCarProvisioningState, "ACTIVE" must give null, as must JSON null.
        assertNull(mapper.readValue("\"${wire[0].uppercase()}\"", type))
        assertNull(mapper.readValue("null", type))
    }

    @Test
    fun enumsKeepTheirWireStringsAndParseNothingElse() {
        assertWireStrings(EnumCarProvisioningState::class.java, "active", "cancelled", "finished", "upcoming")
        assertWireStrings(EnumErrorReason::class.java, "has_not_complete_profile", "has_not_valid_license",
            "has_not_driver_customer_data", "has_not_driver_payment_data", "must_be_driver", "confirmation_error",
            "not_in_vehicle_proximity", "authorization_failed")
        assertWireStrings(EnumVehicleMaintenanceScope::class.java, "global", "team")
        assertWireStrings(EnumVehicleMaintenanceStatus::class.java, "scheduled", "cancelled", "active", "past")
        assertWireStrings(EnumBookingState::class.java, "needs_approval", "upcoming", "running", "delayed", "finished", "cancelled")
    }

    @Test
    fun verificationStepStatusFallsBackToUploaded() {
        assertEquals(EnumVerificationStepStatus.PENDING, EnumVerificationStepStatus.getEnumByValue("INITIATED"))
        assertEquals(EnumVerificationStepStatus.UPLOADED, EnumVerificationStepStatus.getEnumByValue("ACQUIRED"))
        // Only the exact value INITIATED gives PENDING. Null, empty, lower case and even the
        // constant's own name PENDING all fall back to UPLOADED.
        for (value in listOf(null, "", "initiated", "PENDING")) {
            assertEquals(EnumVerificationStepStatus.UPLOADED, EnumVerificationStepStatus.getEnumByValue(value))
        }
    }

    @Test
    fun linkReadsJsonSkippingUnknownFieldsAndSurvivesAParcel() {
        // The unknown extra key must be skipped, and the nested sdk_payload must be read down to
        // the licence token.
        val link = Link.fromJSON("""{"href":"https://x.example/a","extra":1,
            "sdk_payload":{"ixrerex_kyx":{"license_workflow":{"status":"INITIATED","token":"t1"}}}}""")!!
        assertEquals("https://x.example/a", link.href)
        assertEquals("t1", link.sdkPayload.ixrerexKyx.licenseWorkflow.token)
        // Malformed JSON and null input both give null rather than an exception.
        assertNull(Link.fromJSON("{not json"))
        assertNull(Link.fromJSON(null))

        val parcel = Parcel.obtain()
        link.writeToParcel(parcel, 0)
        // The parcel is rewound before reading, because CREATOR reads from the current position,
        // which writing left at the end.
        parcel.setDataPosition(0)
        val back = Link.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(link, back)
        // Changing the copy's nested token makes the two unequal. This shows that equals compares
        // nested content and that the copy does not share the original's payload objects.
        back.sdkPayload.ixrerexKyx.licenseWorkflow.token = "t2"
        assertNotEquals(link, back)
        // An anonymous subclass with the same href and the very same payload still differs, so
        // equals also takes the class into account.
        assertNotEquals(link, object : Link() {}.apply { href = link.href; sdkPayload = link.sdkPayload })
    }

    @Test
    fun interceptorsPassRequestsOnUnchanged() {
        val context = RuntimeEnvironment.getApplication()
        val request = Request.Builder().url("https://portal.fleet.example/api/bookings").header("A", "b").build()
        for (interceptor in listOf(AccountInterceptor(context, "account.json"), LicenseCheckInterceptor(context))) {
            var proceeded: Request? = null
            // Every Chain call goes to FakeChain except proceed, which records its argument and
            // answers with an empty 204 response.
            val chain = object : Interceptor.Chain by FakeChain(request) {
                override fun proceed(request: Request): Response {
                    proceeded = request
                    return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(204).message("").build()
                }
            }
            // The interceptor must return the chain's 204 response and hand on the very same
            // Request instance, not a rebuilt copy.
            assertEquals(204, interceptor.intercept(chain).code)
            assertSame(request, proceeded)
        }
    }

    /**
     * Only request() is answered here; any other Chain method reaches the throwing proxy and fails
     * with UnsupportedOperationException naming that method.
     */
    private class FakeChain(private val request: Request) : Interceptor.Chain by throwing() {
        override fun request() = request
    }

    @Test
    fun favoritesFactoryPrefersTheOwnersDefaultFactory() {
        val ownerFactory = object : ViewModelProvider.Factory {}
        val fragment = Fragment()
        val withDefault = object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
            override val viewModelStore = ViewModelStore()
            override val defaultViewModelProviderFactory = ownerFactory
        }
        // When the owner has a default factory, that exact instance is returned, and the
        // unattached fragment's factory, which throws, is not reached.
        assertSame(ownerFactory, FavoritesFragmentFactoryProvider(fragment, lazyOf(withDefault)).invoke())

        val plainOwner = object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
        // assertEquals on the exact class also fails if nothing is thrown, since exceptionOrNull()
        // is then null.
        val fallback = runCatching { FavoritesFragmentFactoryProvider(fragment, lazyOf(plainOwner)).invoke() }
        // The fragment's own factory needs it attached; reaching for it is the fallback.
        assertEquals(IllegalStateException::class.java, fallback.exceptionOrNull()?.javaClass)
    }
}

/**
 * Builds a Chain through java.lang.reflect.Proxy whose handler throws for every method, including
 * equals, hashCode and toString, which Proxy also routes to it.
 */
@Suppress("UNCHECKED_CAST")
private fun throwing(): Interceptor.Chain = java.lang.reflect.Proxy.newProxyInstance(
    Interceptor.Chain::class.java.classLoader, arrayOf(Interceptor.Chain::class.java)
) { _, method, _ -> throw UnsupportedOperationException(method.name) } as Interceptor.Chain
