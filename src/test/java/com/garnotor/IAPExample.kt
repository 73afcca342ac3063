/*
 * Runs each module call once, as React Native and the app's JavaScript would, and prints every
 * promise's outcome instead of asserting it.
 */
package com.garnotor

import android.app.Activity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Plays the React Native host and the app's JavaScript: `mvn -B test -Dtest=IAPExample`. */
@RunWith(RobolectricTestRunner::class)
class IAPExample {
  @Test
  fun run() {
    ShadowLog.stream = System.out
    val reactContext = ReactApplicationContext(RuntimeEnvironment.getApplication())
    // Resuming the host gives the module a current activity; without one, getSubscriptions never
    // settles its promise.
    reactContext.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
    val module = IAPPackage().createNativeModules(reactContext).single { it.name == "AndroidIAPModule" } as IAPModule
    fun promise(call: String) = PromiseImpl(
      Callback { println("$call resolved: ${it[0]}") }, Callback { println("$call rejected: ${it.toList()}") })

    // Configures Chargebee first, because the lookups below would otherwise resolve a
    // not-configured error.
    module.initialiseChargebee()
    module.getSubscriptions(promise("getSubscriptions"))
    // Index 0 picks the first product that getSubscriptions listed, and because paid stays false,
    // this resolves a not-paid error.
    module.purchaseProduct(0, "cus_example", promise("purchaseProduct"))
    module.retrieveSubscriptionByCustomerId("cus_example", promise("retrieveSubscriptionByCustomerId"))
    module.retrieveSubscription("sub_example", promise("retrieveSubscription"))
  }
}
