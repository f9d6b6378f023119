/*
 * Checks store purchase receipts by verifying an RSA signature over the receipt JSON against a
 * public key embedded for each store. Each public verify method passes its Base64 X.509 key and an
 * ordered algorithm list to verifyWithFallback. That method strips whitespace from the key and
 * calls verifySignature once per algorithm until one succeeds. verifySignature logs and then
 * returns false for blank input and for any exception, such as bad Base64, a malformed key or an
 * unknown algorithm, so callers only ever get a Boolean.
 */
package com.velmevan.payment.security

import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object PurchaseVerifier {

    private fun verifySignature(key: String, json: String, sig: String, algorithm: String): Boolean {
        // Blank input is rejected before any crypto provider is touched, so whitespace-only data
        // fails here and not in the catch.
        if (json.isBlank() || sig.isBlank() || key.isBlank()) {
            Log.e("PurchaseVerifier", "Verification failed: Data, Signature, or Key is empty.")
            return false
        }

        return try {
            val decodedKey = Base64.decode(key, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("RSA")
            // X509EncodedKeySpec expects a DER SubjectPublicKeyInfo, so a key in any other
            // encoding throws and ends up as false.
            val publicKey: PublicKey = keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
            
            val signature = Signature.getInstance(algorithm)
            signature.initVerify(publicKey)
            // The JSON is checked as its exact UTF-8 bytes, so any reformatting of the signed
            // receipt makes verification fail.
            signature.update(json.toByteArray(Charsets.UTF_8))
            // The signature is decoded inside the try, so malformed Base64 in sig gives false
            // instead of an exception.
            signature.verify(Base64.decode(sig, Base64.DEFAULT))
        } catch (e: Exception) {
            Log.e("PurchaseVerifier", "Verification failed for $algorithm", e)
            false
        }
    }

    /**
     * Tries verification with each of the given algorithms in order.
     */
    private fun verifyWithFallback(key: String, json: String, sig: String, algorithms: List<String>): Boolean {
        // Strip whitespace from the key before decoding
        val cleanKey = key.replace(Regex("\\s"), "").trim()
        
        // Algorithms are tried in list order and the first success returns true, while an empty
        // list gives false. Each failed attempt logs an error, so a receipt accepted on the second
        // algorithm still leaves one failure entry in the log.
        for (algo in algorithms) {
            if (verifySignature(cleanKey, json, sig, algo)) return true
        }
        return false
    }

    fun verifyGooglePurchase(json: String, sig: String): Boolean {
        // With this key SHA1withRSA is tried first and SHA256withRSA second.
        return verifyWithFallback("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg6Hm27WHwYAGUps0AFStl+LqVCol16jPpqxZ9CqVh/C6E9j9+GPYyK36sen0cigVl/bCjHoderLSXUNosjEMc85DJ9S7EGdtkRnMibNEVDGGTM2zBxa/psgGv06SvjxuYq+w9zn7AFuywFMXoeem7MdJCOQWzxEBdtcA75OBqYbOC+tBk1gkcucS1VE5zDUE3aMZ9l+ROezTl+pHTY1lOlsRMfBWHeLDJNhxK5EPG1hYYDEtxg1a4iPGIX3ynGed09rXMzItT03SSVp32Cj2lArtDkK1enrlWjm6Ruar9AuOA//HGwsG0KzEBmWWMri3OpsBvRUD2yd5BQLCS0XRmwIDAQAB", json, sig, 
            listOf("SHA1withRSA", "SHA256withRSA"))
    }

    fun verifyHonorPurchase(json: String, sig: String): Boolean {
        return verifyWithFallback("MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAgt4Tq5iwmUZI9iZ8EKwQ4PWD61TEVpqob4DyHK2f4YVCAqKn7nZCX4ZQeQqh68SCqrzIneBzoA3UYtwb2HVZFaTD/hxCRIjS6uAJtYC8E2EZF59SZnVN9HKeY/GUCSaMeJJOvJnYdAQ5BaoCU/+h3X1PXGnMdWjmUaVtMijMefR6EOPR5MHsLvn9akZwRH2KmLTAt91AbfGEpPMIZcLUxRlF2Rafb0DDgT0hSXH5mGKAQtWZRIvrjfhTieBLHYAR4TrsAjdt01gvQ8s1gFuedonz8BpHNRUG6D96BAQPnrbNs78Us6YXwcUTLgppcU7vK85M3IRrJF7fG6l/m+SdAoE6xq3CX5kH3KlrdYlrKp6WFgTl+7eoLgg+NDlW4gzcGUxkVAMZKP00ma7iNTxWkDlVr1K7uUoR/JHkg/9Eg6pJ5cCkOIHTaNFHxM+juGkkq6Fs8wiRsjwjn1VtAKLgqIYn5FE3CgogS2mF3gM+D+hO0FkP+a3eK1Dcn82razQrAgMBAAE=", json, sig, listOf("SHA256withRSA"))
    }

    fun verifyHuaweiPurchase(json: String, sig: String): Boolean {
        return verifyWithFallback("MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA4Z3UN8bA+risLhk4dnjSWkFkmplv8mjCO7REd8QNT2Ndmp9pISFbBKP799swl8cpp37PNRt3dl88+Os24ifXmsXEaSn/A/ahHzKfQ8a+mE63Z/AsC4O+DVqcnlS+Um7NM/tyxNWgO6vKf6Qg4zJXvVPaQo0qCDxrOjHTaPqllWISQtTWjbRNBPMXrn1g3pgEWSzKy5Vv7ohnwKAiFs6R0KRK4bWpN4PCo3e624jnQTvpF70cROcv6Vk//iYYcT/+A42yB3tNLWTDJGCMtNKmeoJvSDpnPpNr/3uDrL8kYS3R0MfMF9PALuPt3EiABprp9iP0DpmNuHlH7q0wSj7+uaG0gxneonEdEXAKETquvMys9ZP4sHnPlzxhOUAV8rchpp2WWpCMC6hRcXn+fcq83xnoQuiL6TYSVDyJeL9SPGPjQmqwV8eVNNRHNwCXkv2w8WHSFDdbDJ4R8XGv1sU3IAT/WiifNw8EdOnF+dykGOeMr5+kQSoD+EmhpNvQKekBAgMBAAE=", json, sig, listOf("SHA256withRSA"))
    }

    fun verifyOneStorePurchase(json: String, sig: String): Boolean {
        // With this key SHA512withRSA is tried before SHA256withRSA.
        return verifyWithFallback("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2o90mLm5NLbBCvrsoFrF9THbfWQyMUJNc1tauGzSR65Ic8S8DJaLxIQ7+QBtMhNQb+zKzLeNpY59UIFa+kcWItqqeZj2E03vQ6pFjxkoFB35bUiM6oIpg7oseK7KD+4fihimMIm8knV3Mkv+8OGZ3yJS0+QLOD+GXWXBXgZElTQIDAQAB", json, sig, listOf("SHA512withRSA", "SHA256withRSA"))
    }

    fun verifySamsungPurchase(json: String, sig: String): Boolean {
        return verifyWithFallback("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuKhqXiUDe6/NDqlqAi2fTUuieMLPY+dVlL3D8E4wa4BrALndPrE1uJ51nOn0/oBd/WYdun5VtujiUw2p/K5lMWHSXTI4cx4mj0qQf4UcAMKACjR/NLzjh3R7HKbtN1h2KnCSpp3GohLk4A9pm+FwF/VoIK/RM4/vwL2Oqepocppn+rCySBREtqs75JMABIiQdXB9ioZoGeiB3yXlElYzRKvnbJOTnRPoGJVzB/R3fW/WXQn5VhwIpGZ5qs6yASNbb6yd65ZSqy3pfyua/w4VP2gUZV5cb1yOFHH9s14K1wto0vuL5LC+WGMgqU009Mc3zOQzA14i+qv/m1/lGPT7IQIDAQAB", json, sig, listOf("SHA256withRSA"))
    }
}
