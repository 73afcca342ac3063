/*
 * Bridges Chargebee in-app billing to React Native JavaScript: one call configures the SDK, one
 * fetches two store products, one buys a product, and two look up subscription status.
 * getSubscriptions caches the fetched products in productList, and purchaseProduct picks from that
 * cache by index, so a successful getSubscriptions must come before any purchase. Each SDK
 * callback serializes an IAPResponse to a JSON string with Gson and resolves the promise with it.
 * SDK failures also resolve, with error set to true and the exception message attached, so
 * JavaScript checks the error field rather than catching a rejection.
 */
package com.garnotor

import android.util.Log
import com.chargebee.android.Chargebee
import com.chargebee.android.billingservice.CBCallback
import com.chargebee.android.billingservice.CBPurchase
import com.chargebee.android.exceptions.CBException
import com.chargebee.android.exceptions.CBProductIDResult
import com.chargebee.android.exceptions.ChargebeeResult
import com.chargebee.android.models.CBProduct
import com.chargebee.android.models.CBSubscription
import com.chargebee.android.models.SubscriptionDetailsWrapper
import com.chargebee.android.network.ReceiptDetail
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.Gson

class IAPModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    val gson = Gson()
    /**
     * Stays null until getSubscriptions succeeds, and is replaced on each later success;
     * purchaseProduct indexes into it, so index 0 is the first product the store returned.
     */
    private var productList: ArrayList<CBProduct>? = null
  /**
   * Shape of every JSON string sent back; status carries purchase success or an exact "ACTIVE"
   * match, while error marks an SDK failure.
   */
  data class IAPResponse (
    var status: Boolean? = null,
    var subscriptionID : String? = null,
    var planID : String? = null,
    var error :Boolean? = null,
    var errorMessage :String? = null
  )

  @ReactMethod
  fun initialiseChargebee() {
    /**
     * Sets the site, keys and app package that the later CBPurchase and Chargebee calls use.
     */
    Chargebee.configure(
      site = "YOUR_CHARGEBEE_SITE",
      publishableApiKey = "YOUR_PUBLISHABLE_API_KEY",
      sdkKey = "YOUR_SDK_KEY",
      packageName = "com.garnotor"
    )
    Log.d("IAPModule", "initialiseChargebee")
  }

  @ReactMethod
  fun purchaseProduct(index: Int, customerId: String, promise: Promise) {
    Log.i("IAPModule", "purchaseProduct: $index, $customerId, $productList")
    // Both this line and the purchase call need productList filled and index within its size; this
    // line sits outside the try block.
    Log.i("IAPModule", "selectedProduct: ${productList!![index]}")
    try {
      // Whichever callback runs resolves the promise once, so the JavaScript side always gets an
      // IAPResponse string from the SDK result.
      CBPurchase.purchaseProduct(productList!![index], customerId,
        object : CBCallback.PurchaseCallback<String> {
          override fun onSuccess(result: ReceiptDetail, status: Boolean) {
            Log.i("IAPModule", "purchaseProduct Success: $result")
            var response = IAPResponse(
              status = status,
              subscriptionID = result.subscription_id,
              planID = result.plan_id,
              error = false,
              errorMessage =  null
            );
              promise.resolve(gson.toJson(response))

          }

          override fun onError(error: CBException) {
            Log.e("IAPModule", "purchaseProduct Error:  $error")
            var response = IAPResponse(
              status = false,
              subscriptionID = "",
              planID = "",
              error = true,
              errorMessage =  error.message
            );
            // Empty IDs and error true mark the failure, and the promise still resolves.
            promise.resolve(gson.toJson(response))
          }
        })
    } catch (e: java.lang.Exception) {
      Log.i("IAPModule", "Exception :" + e.message)
    }
  }
  @ReactMethod
  fun retrieveSubscription(subscriptionID: String, promise: Promise) {
    Log.i("IAPModule", "retrieveSubscription: $subscriptionID")
    try {
      // The callback gets a ChargebeeResult, and on success its data is cast to
      // SubscriptionDetailsWrapper to read cb_subscription.
      Chargebee.retrieveSubscription(subscriptionID)  {
        if (it is ChargebeeResult.Success) {
          // when the retrieveSubscription api is success, we get the subscriptionStatus from the response.
          val status = (it.data as SubscriptionDetailsWrapper).cb_subscription.status
          val activated_at = (it.data as SubscriptionDetailsWrapper).cb_subscription.activated_at
          val subscription_id = (it.data as SubscriptionDetailsWrapper).cb_subscription.subscription_id
          val customer_id = (it.data as SubscriptionDetailsWrapper).cb_subscription.customer_id
          val current_term_start = (it.data as SubscriptionDetailsWrapper).cb_subscription.current_term_start
          val current_term_end = (it.data as SubscriptionDetailsWrapper).cb_subscription.current_term_end

          Log.i("IAPModule","subscription status:  " + status + " ,activated_at : " + activated_at + " subscription id : " + subscription_id + " customer_id : " + customer_id +" current_term_start : " + current_term_start + "  current_term_end : " + current_term_end)
          // status is true only when the string equals "ACTIVE" exactly, so any other value or
          // letter case gives false; planID is left empty because only the subscription ID is
          // passed back here.
          var response = IAPResponse(
            status = status == "ACTIVE",
            subscriptionID = subscription_id,
            planID = "",
            error = false,
            errorMessage =  null
          );
          promise.resolve(gson.toJson(response))


        } else if (it is ChargebeeResult.Error) {
          Log.e("IAPModule", "Exception from server- retrieveSubscription() :  " + it.exp.message);
          var response = IAPResponse(
            status = false,
            subscriptionID = "",
            planID = "",
            error = true,
            errorMessage =  it.exp.message
          );
          promise.resolve(gson.toJson(response))

        }
      }
    } catch (e: java.lang.Exception) {
      Log.i("IAPModule" ,"Exception :" + e.message)
    }
  }

  @ReactMethod
  fun retrieveSubscriptionByCustomerId(customerID: String, promise: Promise) {
    Log.i("IAPModule", "retrieveSubscriptionByCustomerId: $customerID")
    try {
      // Convert customerID to a query-compatible string format
      val queryString = "customer_id:$customerID"
      // Convert the query string to a Map<String, String>
      val queryParams = queryString.split(",").associate {
        val (key, value) = it.split(":")
        key to value
      }
      Chargebee.retrieveSubscriptions(queryParams) {
        if (it is ChargebeeResult.Success) {
          val list = (it.data as CBSubscription).list
          Log.i("IAPModule", "retrieveSubscriptions: ${list.size} $list")
          // Only the first subscription in the list is read; any others are ignored.
          if (list.size > 0) {
            // Only the first subscription is used
            val status = (list[0] as SubscriptionDetailsWrapper).cb_subscription.status
            val subscription_id = (list[0] as SubscriptionDetailsWrapper).cb_subscription.subscription_id
            val plan_id = (list[0] as SubscriptionDetailsWrapper).cb_subscription.plan_id
            // Log the relevant details
            Log.i("IAPModule"," "+ status +" "+ subscription_id +" "+ plan_id);
            // Prepare the response
            var response = IAPResponse(
              status = status == "ACTIVE",
              subscriptionID = subscription_id,
              planID = plan_id,
              error = false,
              errorMessage = null
            )
            promise.resolve(gson.toJson(response))
          }
          else {
            // No subscription found for the customer
            var response = IAPResponse(
              status = false,
              subscriptionID = "",
              planID = "",
              error = false,
              errorMessage = null
            )
            promise.resolve(gson.toJson(response))
          }
        } else if (it is ChargebeeResult.Error) {
          Log.e("IAPModule", "Exception from server- retrieveSubscriptions() :  " + it.exp.message);
          // On failure both ID fields hold the method name rather than being empty, unlike the
          // other error responses.
          var response = IAPResponse(
            status = false,
            subscriptionID = "retrieveSubscriptions",
            planID = "retrieveSubscriptions",
            error = true,
            errorMessage =  it.exp.message
          );
          promise.resolve(gson.toJson(response))
        }
      }
    } catch (e: Exception) {
      Log.i("IAPModule", "Exception :" + e.message)
    }
  }


  override fun getName(): String {
    // JavaScript looks up the module under this name.
    return "AndroidIAPModule"
  }

  @ReactMethod
  fun getSubscriptions(promise: Promise) {
    // This identifier lookup only logs its result and runs separately from the product fetch
    // below; it never touches the promise.
    CBPurchase.retrieveProductIdentifers(arrayOf("100")) {
      if (it is CBProductIDResult.ProductIds) {
        Log.i("IAPModule", "List of Product Identifiers:  $it")
      }
      else if (it is CBProductIDResult.Error) {
        Log.e("IAPModule", " " + it.exp.message)
      }
    }
    // These two store product IDs decide which products are fetched and cached, and the order the
    // store returns them in sets the indices purchaseProduct uses.
    val productIdentifier = arrayListOf<String>("mobile_plus_monthly_trial_android", "mobile_plus_yearly_trial_android")
    println("IAPModule:fetching :$productIdentifier")
    val activity = currentActivity
    // retrieveProducts needs an Activity, so when none is attached the method returns before any
    // fetch starts.
    if (activity == null) {
      Log.d("IAPModule", "getSubscriptions error, currentActivity is null")
      return
    }
    CBPurchase.retrieveProducts(activity,
      productIdentifier,
      object : CBCallback.ListProductsCallback<ArrayList<CBProduct>> {
        override fun onSuccess(productDetails: ArrayList<CBProduct>) {
          println("IAPModule:List products :$productDetails")
          Log.i("IAPModule:retrieve", productDetails.toString())
          // The list is cached before the promise resolves, so JavaScript can call purchaseProduct
          // as soon as it gets this JSON.
          productList = productDetails
          promise.resolve(gson.toJson(productDetails))
        }
        // A failure here is only logged; productList keeps its earlier value.
        override fun onError(error: CBException) {
          Log.e("IAPModule", "Error:  " + error)
        }
      })
    Log.d("IAPModule", "getSubscriptions")
  }
}
