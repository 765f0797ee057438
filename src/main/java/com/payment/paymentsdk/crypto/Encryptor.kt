package com.payment.paymentsdk.crypto

import android.util.Base64
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Object to perform encryption
 */
class Encryptor(private val key: String) {
    /**
     * Function to encrypt received message using given key
     * and return request body with encrypted content
     */
    fun encrypt(plainText: String): RequestBody? {
        // The IV text is prefixed to the plaintext, so the first decrypted block holds the IV text
        // rather than message data.
        var message = plainText
        // randomly generate iv
        val iv = ByteArray(16)
        val secureRandom = SecureRandom()
        // Generate the IV
        secureRandom.nextBytes(iv)

        // 16 random bytes Base64-encode to 24 characters. Keeping the first 16 gives a 16-byte
        // ASCII IV, which matches the AES block size.
        val finalIV = Base64.encodeToString(iv, Base64.DEFAULT).substring(0,16)
        message = "$finalIV$message"

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

        // The key string's bytes must total 16, 24 or 32, or init throws.
        val keySpec = SecretKeySpec(key.toByteArray(), "AES")
        val ivSpec = IvParameterSpec(finalIV.toByteArray())

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        val encryptedData = cipher.doFinal(message.toByteArray())

        return encryptedData?.toRequestBody(
            // wrap the encrypted bytes as a raw binary request body
            "application/octet-stream".toMediaType(), 0, encryptedData.size
        )
    }
}
