/*
 * Stand-in for the Google Play Billing library, which no registry here serves; a billing service
 * is not rebuilt. It connects, knows every product asked for and opens the purchase flow, but it
 * answers unpaid: no purchase is made unless a test's own call to `grantPendingPurchase` says the
 * user paid for the last flow. Acknowledge and consume succeed.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

class Purchase(
    val orderId: String?,
    val packageName: String,
    val products: List<String>,
    val purchaseTime: Long,
    val purchaseToken: String,
    val accountIdentifiers: AccountIdentifiers?
) {
    val purchaseState = PurchaseState.PURCHASED
    /**
     * isAcknowledged stays false here even after acknowledgePurchase, unlike Play Billing, where
     * an acknowledged purchase reports true; purchaseState is likewise fixed at PURCHASED, never
     * PENDING.
     */
    val isAcknowledged = false
    val isAutoRenewing = false

    object PurchaseState {
        const val PURCHASED = 1
    }
}

class ProductDetails(val productId: String, val productType: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(result: BillingResult)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(result: BillingResult, purchaseToken: String)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, productDetails: List<ProductDetails>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

class PendingPurchasesParams private constructor() {
    class Builder {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String?) {
    class Builder {
        private var token: String? = null
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(val products: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var id = ""
            private var type = ""
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(type: String) = apply { this.type = type }
            fun build() = Product(id, type)
        }

        companion object {
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var products: List<Product> = emptyList()
        fun setProductList(products: List<Product>) = apply { this.products = products }
        fun build() = QueryProductDetailsParams(products)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(
    val productDetails: List<ProductDetailsParams>,
    val accountId: String?,
    val profileId: String?
) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails?) {
        class Builder {
            private var details: ProductDetails? = null
            fun setProductDetails(details: ProductDetails) = apply { this.details = details }
            fun build() = ProductDetailsParams(details)
        }

        companion object {
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list: List<ProductDetailsParams> = emptyList()
        private var accountId: String? = null
        private var profileId: String? = null
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun setObfuscatedAccountId(id: String) = apply { accountId = id }
        fun setObfuscatedProfileId(id: String) = apply { profileId = id }
        fun build() = BillingFlowParams(list, accountId, profileId)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val context: Context, private val listener: PurchasesUpdatedListener?) {
    private val main = Handler(Looper.getMainLooper())

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * The params are ignored, and build() accepts a client with no listener or
         * pending-purchases call, unlike Play Billing, whose build throws IllegalArgumentException
         * then.
         */
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun build() = BillingClient(context, listener)
    }

    fun startConnection(listener: BillingClientStateListener) {
        // Setup always reports OK here, with no Play Store to bind to.
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        // Only drops this client's pending flow; unlike Play Billing, later calls still succeed
        // rather than answering SERVICE_DISCONNECTED.
        if (pending?.client === this) pending = null
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = params.products.map { ProductDetails(it.productId, it.productType) }
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // No purchase screen opens; pending is shared by all clients, so a later launch from any
        // client replaces this flow.
        pending = Flow(this, params)
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        main.post { listener.onConsumeResponse(BillingResult(BillingResponseCode.OK), params.purchaseToken) }
    }

    private class Flow(val client: BillingClient, val params: BillingFlowParams)

    companion object {
        private var pending: Flow? = null
        private var orders = 0

        fun newBuilder(context: Context) = Builder(context)

        /* Test only: the user paid in the last purchase flow; its client's listener hears of the purchase. */
        fun grantPendingPurchase() {
            val flow = pending ?: return
            pending = null
            orders++
            val purchase = Purchase("GPA.0000-$orders", flow.client.context.packageName,
                flow.params.productDetails.mapNotNull { it.productDetails?.productId }, System.currentTimeMillis(),
                "token-$orders", AccountIdentifiers(flow.params.accountId, flow.params.profileId))
            flow.client.listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
        }
    }
}
