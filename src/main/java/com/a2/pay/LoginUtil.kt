/*
 * Turns the server's encrypted reply data back into text. The first 16 decoded bytes are the IV
 * and the rest is the CBC ciphertext, and every failure ends as an empty string.
 */
package com.a2.pay

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the server's AES replies: Base64 of (16-byte IV || AES/CBC/PKCS5Padding ciphertext),
 * keyed with the key string's UTF-8 bytes.
 */
class LoginUtil {

    /**
     * Gives the plain text, or "" when the data cannot be decrypted with this key, so callers
     * parsing the result as JSON fail with a JSONException.
     */
    fun decryptAES(data: String, key: String): String {
        try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            // Sixteen bytes or fewer leave no ciphertext, so this returns "" without calling the
            // cipher.
            if (bytes.size <= IV_LENGTH) {
                return ""
            }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // AES needs the key's UTF-8 bytes to be 16, 24 or 32 long; any other length throws
            // inside the try and ends as "".
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
                IvParameterSpec(bytes, 0, IV_LENGTH)
            )
            return String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    companion object {
        private const val IV_LENGTH = 16
    }
}
