// Stand-in for the Chargebee Android SDK and the Chargebee site behind it: it keeps the settings
// and the subscriptions in memory. Only the members that IAPModule calls.
package com.chargebee.android

import com.chargebee.android.exceptions.CBException
import com.chargebee.android.exceptions.ChargebeeResult
import com.chargebee.android.models.CBSubscription
import com.chargebee.android.models.SubscriptionDetailsWrapper

object Chargebee {
    private var settings: List<String>? = null
    internal val subscriptions = ArrayList<SubscriptionDetailsWrapper>()

    fun configure(site: String, publishableApiKey: String, sdkKey: String, packageName: String) {
        settings = listOf(site, publishableApiKey, sdkKey, packageName)
    }

    fun retrieveSubscription(subscriptionId: String, completion: (ChargebeeResult) -> Unit) {
        if (settings == null) return completion(notConfigured())
        // Looks the id up in this in-memory list, whereas the real SDK asks the Chargebee API over
        // the network.
        val found = subscriptions.find { it.cb_subscription.subscription_id == subscriptionId }
        completion(if (found != null) ChargebeeResult.Success(found)
            else ChargebeeResult.Error(CBException("Subscription $subscriptionId not found")))
    }

    fun retrieveSubscriptions(queryParams: Map<String, String>, completion: (ChargebeeResult) -> Unit) {
        if (settings == null) return completion(notConfigured())
        val list = subscriptions.filterTo(ArrayList()) { it.cb_subscription.customer_id == queryParams["customer_id"] }
        completion(ChargebeeResult.Success(CBSubscription(list)))
    }

    private fun notConfigured() = ChargebeeResult.Error(CBException("Chargebee is not configured: call configure first"))
}
