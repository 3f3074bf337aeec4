package com.welrario.openinet.billing

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.common.collect.ImmutableList
import com.google.gson.Gson
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.Logger
import java.security.MessageDigest

class BillingManager(ctx: Context) {
    val TAG = "BillingManager"

    /**
     * Built in init with a listener that routes every purchase update to onPurchasesUpdated;
     * pending one-time purchases are enabled, so updates may carry purchases that are not yet
     * PURCHASED.
     */
    var billingClient: BillingClient

    init {
        // 初始化 BillingClient
        billingClient = BillingClient.newBuilder(ctx)
            .setListener { billingResult: BillingResult, purchases: List<Purchase>? ->
                onPurchasesUpdated(
                    billingResult,
                    purchases
                )
            }
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            ) // 启用延期支付
            .build()
    }

    fun startConnect() {
        billingClient.startConnection(object : BillingClientStateListener {
            // A non-OK setup result is only logged; a retry happens only through
            // onBillingServiceDisconnected.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.i(TAG, "startConnect --> connect result:  " + Gson().toJson(billingResult))
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Logger.i(TAG, "startConnect --> connect success")
                }
            }

            override fun onBillingServiceDisconnected() {
                // 重连逻辑
                Logger.i(TAG, "startConnect --> connect fail, try connect again")
                // Reconnects at once each time the service drops, with no delay or attempt limit.
                startConnect()
            }
        })
    }

    //监听GooglePlay购买状态更新
    fun onPurchasesUpdated(result: BillingResult, list: List<Purchase>?) {
        // Purchases are handled only when the code is OK and the list is non-null; a cancel or any
        // other code is only logged, and nothing here writes payState.
        if ((result.responseCode == BillingClient.BillingResponseCode.OK) && list != null) {
            Logger.i(TAG, " onPurchasesUpdated --> connect success, do purchases...")
            for (purchase in list) {
                handlePurchase(purchase)
            }
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.i(TAG, " onPurchasesUpdated --> cancel")
        } else {
            Logger.i(TAG, " onPurchasesUpdated --> other error")
        }
    }

    // 购买成功后，处理订单并调用服务器验证
    fun handlePurchase(purchase: Purchase) {
        Logger.i(TAG, " handlePurchase --> verify and grant entitlement")

        // Only PURCHASED items that are not yet acknowledged go further, so PENDING purchases and
        // purchases already acknowledged get no consume and no server notification from this
        // method.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // 如果尚未确认，则进行确认
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseResponseListener =
                    AcknowledgePurchaseResponseListener { billingResult ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            Logger.i(TAG, "Purchase acknowledged")

                            // 消耗商品
                            consumePurchase(purchase)
                            // Consumption is only started above, and the notification below does
                            // not wait for it. A purchase without an orderId is never sent to the
                            // server.
                            val orderId = purchase.orderId
                            if (orderId != null) {
                                val purchaseVerifier: PurchaseVersionifierDto? =
                                    purchase.accountIdentifiers?.obfuscatedAccountId?.let { it1 ->
                                        purchase.accountIdentifiers?.obfuscatedProfileId?.let { it2 ->
                                            PurchaseVersionifierDto(
                                                purchase.purchaseToken,
                                                purchase.products[0],
                                                orderId,
                                                it1,
                                                it2,
                                                purchase.purchaseTime,
                                                purchase.purchaseState,
                                                purchase.isAutoRenewing,
                                                purchase.packageName,
                                                purchase.isAcknowledged
                                            )
                                        }
                                    }
                                if (purchaseVerifier != null) {
                                    verifyPurchaseWithServer(purchaseVerifier)
                                }
                            }
                        } else {
                            Logger.i(
                                TAG,
                                "handlePurchase -----> Failed to acknowledge purchase: " + billingResult.debugMessage
                            )
                        }
                    }

                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                // Acknowledgement is asynchronous; consumption and server notification happen in
                // the listener above once Play answers.
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            }
        }
    }

    // 实现消耗商品的逻辑
    fun consumePurchase(purchase: Purchase) {
        // A failed consume logs the debug message and sets payState 3; a successful one only logs,
        // leaving payState to the server reply.
        val consumeResponseListener =
            ConsumeResponseListener { billingResult: BillingResult, purchaseToken: String ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Logger.i(
                        TAG,
                        "Purchase consumed successfully"
                    )
                } else {
                    Logger.i(
                        TAG,
                        "Failed to consume purchase: " + billingResult.debugMessage
                    )
                    MetaXMMCache.payState = 3
                }
            }
        Logger.i(
            TAG,
            "consumePurchase----->ready consume, token: " + purchase.purchaseToken
        )
        val consumeParams =
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()

        billingClient.consumeAsync(consumeParams, consumeResponseListener)
    }

    // 将订单信息发送至服务器验证
    fun verifyPurchaseWithServer(purchaseVerifier: PurchaseVersionifierDto) {
        val signStr = """obfuscatedAccountId=${purchaseVerifier.obfuscatedAccountId}&orderId=${purchaseVerifier.orderId}&purchaseTime=${purchaseVerifier.purchaseTime}"""
        val sign = toMD5(signStr)
        Logger.i(
            TAG,
            "  verifyPurchaseWithServer --> signStr: $sign"
        )
        purchaseVerifier.sign = sign
        val purchaseInput = Gson().toJson(purchaseVerifier)
        // payState becomes 2 whenever this reply callback runs, without checking the returned
        // ShortxData.
        Http.googlePlayNotify(purchaseInput) { data: ShortxData<String> ->
            Logger.i(
                TAG,
                "  verifyPurchaseWithServer --> result: " + Gson().toJson(data)
            )
            MetaXMMCache.payState = 2
        }
    }

    /**
     * Looks up one INAPP product by id. The callback gets only the list and runs whatever the
     * response code is, so requestOrder treats an empty list as failure.
     */
    fun queryGoods(pid: String, callback: (productDetailsList: List<ProductDetails>) -> Unit) {
        Logger.i(TAG, " queryGoods --> pid: $pid")
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(pid)
                        .setProductType(BillingClient.ProductType.INAPP).build()
                )
            ).build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams)
        { billingResult, productDetailsList ->
            Logger.i(
                TAG,
                " queryGoods --> result: " + Gson().toJson(productDetailsList)
            )
            Logger.i(
                TAG,
                "queryProductDetailsAsync --> result: " + Gson().toJson(billingResult)
            )
            callback(productDetailsList)
        }
    }

    /**
     * The callback fires only on failure, with code "1"; a flow that launches reports back through
     * onPurchasesUpdated instead.
     */
    fun requestOrder(
        activity: MainActivity,
        pid: String,
        uid: String,
        orderNo: String,
        callback: (data: BillingResultDto) -> Unit
    ) {
        Logger.i(
            TAG,
            "requestOrder --> begin pay, pid: $pid"
        )
        MetaXMMCache.payState = 1  // 支付中
        queryGoods(pid) {
            if (it.isEmpty()) {
                callback(BillingResultDto("1", "商品信息为空"))
                Logger.i(
                    TAG,
                    " requestOrder --> 商品信息为空，即用户未登录，支付失败"
                )
                MetaXMMCache.payState = 5
                return@queryGoods
            }
            Logger.i(
                TAG,
                " requestOrder --> goodsinfo: " + Gson().toJson(it[0])
            )
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(it[0])
                    .build()
            )
            // With uid 42 and orderNo A7, the account id is 42-A7 and the profile id is 42;
            // handlePurchase reads both back to build the server DTO.
            val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                productDetailsParamsList
            ).setObfuscatedAccountId(uid + "-" + orderNo).setObfuscatedProfileId(uid).build()
            val result = billingClient.launchBillingFlow(activity, billingFlowParams)
            Logger.i(TAG, "requestOrder --> result: " + Gson().toJson(result))
            // 0 is BillingResponseCode.OK; any other launch code sets payState 3 and reports the
            // failure through the callback.
            if (result.responseCode != 0) {
                callback(BillingResultDto("1", "下单失败，请重试"))
                Logger.i(TAG, " requestOrder --> 下单失败")
                MetaXMMCache.payState = 3
            }
        }
    }

    fun stopConnection() {
        Logger.i(TAG, "stopConnection ----------------")
        // Releases the Play Billing connection opened by startConnect.
        billingClient.endConnection()
    }


    /**
     * Hashes the UTF-8 bytes of str; %02x prints each of the 16 digest bytes as two lowercase hex
     * digits, so byte 10 gives 0a and byte -1 gives ff, for 32 chars in all.
     */
    fun toMD5(str: String): String {
        // 获取MessageDigest对象并指定算法为MD5
        val md: MessageDigest = MessageDigest.getInstance("MD5")

        // 将输入的字符串转换为字节数组，并计算其MD5摘要
        val digest: ByteArray = md.digest(str.toByteArray())

        // 将字节数组中的每个字节转换为十六进制字符串并拼接起来
        return digest.joinToString("") {
            String.format("%02x", it)
        }
    }

}
