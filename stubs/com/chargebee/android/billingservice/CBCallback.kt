// Stand-in for the Chargebee SDK's callbacks: only those IAPModule implements.
package com.chargebee.android.billingservice

import com.chargebee.android.exceptions.CBException
import com.chargebee.android.network.ReceiptDetail

interface CBCallback {
    interface ListProductsCallback<T> {
        fun onSuccess(productDetails: T)
        fun onError(error: CBException)
    }

    interface PurchaseCallback<T> {
        fun onSuccess(result: ReceiptDetail, status: Boolean)
        fun onError(error: CBException)
    }
}
