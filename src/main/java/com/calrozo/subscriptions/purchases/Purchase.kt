/*
 * Holds one purchase's product, price, order and timing values and turns them into a JSONObject
 * through toJSONObject, with the price kept as a Long amount next to its currency code.
 */
package com.calrozo.subscriptions.purchases

import org.json.JSONException
import org.json.JSONObject

class Purchase {
    var productId: String = ""

    var priceAmount: Long = 0
    var priceCurrencyCode: String = ""

    var orderId: String = ""
    var purchaseToken: String = ""

    var purchaseDate: Long = 0
    var expirationDate: Long = 0
        /**
         * The setter is private, so code outside this class cannot assign the expiration date.
         */
        private set

    fun toJSONObject(): JSONObject {
        val obj = JSONObject()

        try {
            obj.put("productId", productId)
            obj.put("priceAmount", priceAmount)
            obj.put("priceCurrencyCode", priceCurrencyCode)
            // The JSON keys differ from the property names: orderId is written as transactionId
            // and purchaseToken as originalTransactionId.
            obj.put("transactionId", orderId)
            obj.put("originalTransactionId", purchaseToken)
            obj.put("purchaseDate", purchaseDate)
            obj.put("expirationDate", expirationDate)
        }
        catch (ex: JSONException) {
            return obj
        }

        return obj
    }
}
