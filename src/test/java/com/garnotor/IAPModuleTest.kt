/*
 * Checks the module's answers, as JavaScript receives them, against the in-memory Chargebee stubs.
 * Before each test the host is resumed with an activity and Chargebee's settings are cleared.
 * After each test the purchase stub is set back to unpaid, since both stubs are singletons shared
 * across tests. Resolved strings are parsed with Gson into IAPResponse, so one assertion compares
 * a whole answer.
 */
package com.garnotor

import android.app.Activity
import com.chargebee.android.Chargebee
import com.chargebee.android.billingservice.CBPurchase
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.garnotor.IAPModule.IAPResponse
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IAPModuleTest {
  private val reactContext = ReactApplicationContext(RuntimeEnvironment.getApplication())
  private val module = IAPPackage().createNativeModules(reactContext).single() as IAPModule
  private val monthly = "mobile_plus_monthly_trial_android"
  private val yearly = "mobile_plus_yearly_trial_android"

  @Before
  fun resumeUnconfigured() {
    reactContext.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
    // The settings field is private, so reflection sets it to null and every test starts
    // unconfigured.
    Chargebee::class.java.getDeclaredField("settings").apply { isAccessible = true }.set(Chargebee, null)
  }

  @After
  fun unpaid() {
    CBPurchase.paid = false
  }

  /** What the promise resolves, as JavaScript receives it; null when it is not settled. */
  private fun resolved(call: (Promise) -> Unit): String? {
    var result: String? = null
    // A rejection fails the test, since the module reports errors by resolving. The result stays
    // null when neither callback runs during the call.
    call(PromiseImpl(Callback { result = it[0] as String }, Callback { fail("rejected: ${it.toList()}") }))
    return result
  }

  private fun response(call: (Promise) -> Unit) = Gson().fromJson(resolved(call), IAPResponse::class.java)

  @Test
  fun registersUnderTheNameJavaScriptUses() {
    assertEquals("AndroidIAPModule", module.name)
  }

  @Test
  fun initialiseChargebeeLetsTheServiceAnswer() {
    val failed = response { module.retrieveSubscriptionByCustomerId("cus_1", it) }
    // While unconfigured, the stub's error comes back resolved with its message. Once configured,
    // an unknown customer gives an empty answer without an error.
    assertEquals(IAPResponse(false, "retrieveSubscriptions", "retrieveSubscriptions", true,
      "Chargebee is not configured: call configure first"), failed)
    module.initialiseChargebee()
    assertEquals(IAPResponse(false, "", "", false, null), response { module.retrieveSubscriptionByCustomerId("cus_1", it) })
  }

  @Test
  fun getSubscriptionsListsTheProductsOnlyWithAnActivity() {
    assertEquals("""[{"productId":"$monthly"},{"productId":"$yearly"}]""", resolved { module.getSubscriptions(it) })
    // With the host destroyed there is no current activity, and the promise is left unsettled.
    reactContext.onHostDestroy()
    assertNull(resolved { module.getSubscriptions(it) })
  }

  @Test
  fun unpaidPurchaseResolvesTheError() {
    // Lists the products first, so index 0 in purchaseProduct means the monthly product; the
    // unpaid stub then refuses it.
    resolved { module.getSubscriptions(it) }
    assertEquals(IAPResponse(false, "", "", true, "Purchase of $monthly was not paid"),
      response { module.purchaseProduct(0, "cus_unpaid", it) })
  }

  @Test
  fun paidPurchaseIsFoundByItsIdAndItsCustomerOnly() {
    CBPurchase.paid = true
    module.initialiseChargebee()
    resolved { module.getSubscriptions(it) }
    val bought = response { module.purchaseProduct(1, "cus_paid", it) }
    // The subscription id is random, so it is read from the purchase answer and checked through
    // both lookups; a different customer finds nothing.
    assertEquals(IAPResponse(true, bought.subscriptionID, yearly, false, null), bought)
    assertEquals(IAPResponse(true, bought.subscriptionID, "", false, null),
      response { module.retrieveSubscription(bought.subscriptionID!!, it) })
    assertEquals(bought, response { module.retrieveSubscriptionByCustomerId("cus_paid", it) })
    assertEquals(IAPResponse(false, "", "", false, null), response { module.retrieveSubscriptionByCustomerId("cus_other", it) })
  }

  @Test
  fun unknownSubscriptionResolvesTheError() {
    module.initialiseChargebee()
    assertEquals(IAPResponse(false, "", "", true, "Subscription sub_none not found"),
      response { module.retrieveSubscription("sub_none", it) })
  }
}
