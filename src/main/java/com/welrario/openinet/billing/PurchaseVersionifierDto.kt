/*
 * Holds one purchase record and implements equality, hashing and text output by hand over all
 * eleven properties, the same way a data class would generate them.
 */
package com.welrario.openinet.billing

class PurchaseVersionifierDto(
    var purchaseToken: String,
    var productId: String,
    var orderId: String,
    var obfuscatedAccountId: String,
    var obfuscatedProfileId: String,
    var purchaseTime: Long,
    var purchaseState: Int,
    var isAutoRenewing: Boolean,
    var packageName: String,
    var acknowledged: Boolean,
    var sign:String?=null
) {
    /**
     * Two objects are equal only when all eleven properties match. The nullable sign is compared
     * null-safely with !=.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseVersionifierDto) return false

        if (purchaseToken != other.purchaseToken) return false
        if (productId != other.productId) return false
        if (orderId != other.orderId) return false
        if (obfuscatedAccountId != other.obfuscatedAccountId) return false
        if (obfuscatedProfileId != other.obfuscatedProfileId) return false
        if (purchaseTime != other.purchaseTime) return false
        if (purchaseState != other.purchaseState) return false
        if (isAutoRenewing != other.isAutoRenewing) return false
        if (packageName != other.packageName) return false
        if (acknowledged != other.acknowledged) return false
        if (sign != other.sign) return false

        return true
    }

    /**
     * The properties are var, so changing one after the object is used as a hash key changes its
     * hash, and the entry can then no longer be found.
     */
    override fun hashCode(): Int {
        var result = purchaseToken.hashCode()
        result = 31 * result + productId.hashCode()
        result = 31 * result + orderId.hashCode()
        result = 31 * result + obfuscatedAccountId.hashCode()
        result = 31 * result + obfuscatedProfileId.hashCode()
        result = 31 * result + purchaseTime.hashCode()
        result = 31 * result + purchaseState.hashCode()
        // Booleans fold in as 1 or 0. Each step is 31 times the running result plus the next hash;
        // for example, hashes 2 and 3 give 31*2+3 = 65. Int overflow wraps silently.
        result = 31 * result + (if (isAutoRenewing) 1 else 0)
        result = 31 * result + packageName.hashCode()
        result = 31 * result + (if (acknowledged) 1 else 0)
        // A null sign contributes 0, which is consistent with equals treating two null signs as
        // equal.
        result = 31 * result + (sign?.hashCode()?:0)
        return result
    }

    /**
     * The output includes purchaseToken and sign, so anything that logs this object records them
     * too.
     */
    override fun toString(): String {
        return "PurchaseVersionifierDto(purchaseToken=$purchaseToken, productId=$productId, orderId=$orderId, obfuscatedAccountId=$obfuscatedAccountId, obfuscatedProfileId=$obfuscatedProfileId, purchaseTime=$purchaseTime, purchaseState=$purchaseState, isAutoRenewing=$isAutoRenewing, packageName=$packageName, acknowledged=$acknowledged, sign=$sign)"
    }


}
