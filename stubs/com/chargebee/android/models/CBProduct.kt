// Stand-in for the Chargebee SDK's models: only the fields that IAPModule reads.
package com.chargebee.android.models

data class CBProduct(val productId: String)

data class CBSubscription(val list: ArrayList<SubscriptionDetailsWrapper>)

data class SubscriptionDetailsWrapper(val cb_subscription: Subscription)

data class Subscription(
    val subscription_id: String,
    val customer_id: String,
    val plan_id: String,
    val status: String,
    val activated_at: Long,
    val current_term_start: Long,
    val current_term_end: Long
)
