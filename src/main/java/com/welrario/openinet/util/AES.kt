/*
 * Encrypts strings and decrypts byte arrays with AES in CBC mode with PKCS7 padding. The key comes
 * from key2 and the IV from cKey. Each call builds its own Cipher, so one instance can serve both
 * directions. Output from encrypt decrypts back to the same bytes only while both fields keep
 * their values.
 */
package com.welrario.openinet.util

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AES {
    /**
     * The UTF-8 bytes of this string form the IV, which CBC requires to be exactly 16 bytes long.
     */
    var cKey = "1234567890123456"
    /**
     * The bytes of this string are the AES key, so their length must be 16, 24 or 32, or
     * cipher.init throws InvalidKeyException.
     */
    var key2 = "AES_KEY_PLACEHOLDER_32_BYTES_XXX"

    fun decrypt(content: ByteArray): ByteArray? {
        val kgen = KeyGenerator.getInstance("AES")
        kgen.init(256)
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val key = SecretKeySpec(key2.toByteArray(), "AES")
        val iv = cKey.toByteArray()
        // IvParameterSpec类
        val ivspec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, key, ivspec) // 初始化
        // doFinal removes the padding; a wrong key or damaged input makes it throw
        // BadPaddingException or IllegalBlockSizeException to the caller.
        return cipher.doFinal(content)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encrypt(content: String): ByteArray? {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // 转换AES专用密钥
        val key = SecretKeySpec(key2.toByteArray(), "AES")
        // 偏移
        val iv = cKey.toByteArray()
        // IvParameterSpec类
        val ivspec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, key, ivspec) // 初始化
        return cipher.doFinal(content.toByteArray())
    }
}
