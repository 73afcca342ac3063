// Stand-in for the Chargebee SDK's purchases and Google Play Billing behind them. It answers
// unpaid: a purchase fails, unless a test sets paid.
package com.chargebee.android.billingservice

import android.content.Context
import com.chargebee.android.Chargebee
import com.chargebee.android.exceptions.CBException
import com.chargebee.android.exceptions.CBProductIDResult
import com.chargebee.android.models.CBProduct
import com.chargebee.android.models.Subscription
import com.chargebee.android.models.SubscriptionDetailsWrapper
import com.chargebee.android.network.ReceiptDetail
import java.util.UUID

object CBPurchase {
    /** Set only by tests. */
    var paid = false
    private val knownProductIds = LinkedHashSet<String>()

    fun retrieveProductIdentifers(params: Array<String>, completion: (CBProductIDResult) -> Unit) {
        val limit = params.firstOrNull()?.toIntOrNull()
            ?: return completion(CBProductIDResult.Error(CBException("The limit must be a number")))
        completion(CBProductIDResult.ProductIds(ArrayList(knownProductIds.take(limit))))
    }

    fun retrieveProducts(context: Context, params: ArrayList<String>, callBack: CBCallback.ListProductsCallback<ArrayList<CBProduct>>) {
        knownProductIds.addAll(params)
        callBack.onSuccess(ArrayList(params.map { CBProduct(it) }))
    }

    fun purchaseProduct(product: CBProduct, customerId: String, callback: CBCallback.PurchaseCallback<String>) {
        // Refuses every purchase unless a test sets paid, whereas the real SDK runs the Google
        // Play billing flow.
        if (!paid) return callback.onError(CBException("Purchase of ${product.productId} was not paid"))
        val now = System.currentTimeMillis() / 1000
        val subscription = Subscription("sub_" + UUID.randomUUID(), customerId, product.productId, "ACTIVE", now, now, now + 30 * 24 * 3600)
        Chargebee.subscriptions.add(SubscriptionDetailsWrapper(subscription))
        callback.onSuccess(ReceiptDetail(subscription.subscription_id, subscription.plan_id), true)
    }
}
