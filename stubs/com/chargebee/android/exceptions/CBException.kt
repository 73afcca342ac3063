// Stand-in for the Chargebee SDK's errors and results.
package com.chargebee.android.exceptions

class CBException(message: String) : Exception(message)

sealed class ChargebeeResult {
    class Success(val data: Any) : ChargebeeResult()
    class Error(val exp: CBException) : ChargebeeResult()
}

sealed class CBProductIDResult {
    data class ProductIds(val IDs: ArrayList<String>) : CBProductIDResult()
    class Error(val exp: CBException) : CBProductIDResult()
}
