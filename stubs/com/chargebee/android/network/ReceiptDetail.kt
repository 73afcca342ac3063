// Stand-in for the Chargebee SDK's purchase receipt.
package com.chargebee.android.network

data class ReceiptDetail(val subscription_id: String, val plan_id: String)
