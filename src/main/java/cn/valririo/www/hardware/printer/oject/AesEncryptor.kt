/*
 * Encrypts text with AES in CBC mode and PKCS5 padding, then returns it as Base64. The key is
 * given as a hex string and converted to bytes first. Every call uses the one IV held by the
 * object.
 */
package cn.valririo.www.hardware.printer.oject

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesEncryptor {
    /**
     * Decoded once when the object initialises, so the same key and plaintext always give the same
     * ciphertext.
     */
    private val AES_IV: ByteArray = Base64.decode("Dt8lyToo17X/XkXaQvihuA==", Base64.DEFAULT)

    /**
     * Two hex characters make one byte, for example "0aff" gives 0x0a and -1. An odd length
     * throws, and a non-hex pair makes toInt(16) throw.
     */
    private fun hexToBytes(hexString: String): ByteArray {
        if (hexString.length % 2 != 0) {
            throw IllegalArgumentException("Hex string must have an even length")
        }
        val result = ByteArray(hexString.length / 2)
        var i = 0
        var j = 0
        while (i < hexString.length) {
            val byteStr = hexString.substring(i, i + 2)
            result[j++] = byteStr.toInt(16).toByte()
            i += 2
        }
        return result
    }

    fun encrypt(plainText: String, AESKey: String): String {
        val keyBytes = hexToBytes(AESKey)
        val iv = IvParameterSpec(AES_IV)
        // The key must decode to 16, 24 or 32 bytes, or cipher.init throws.
        val secretKey = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
        val encrypted = cipher.doFinal(plainText.toByteArray(StandardCharsets.UTF_8))
        // Base64.DEFAULT wraps long output and ends it with a newline.
        return Base64.encodeToString(encrypted, Base64.DEFAULT)
    }
}
