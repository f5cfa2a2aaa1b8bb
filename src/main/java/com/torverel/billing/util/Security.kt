package com.torverel.billing.util

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Security-related methods for verifying purchase signatures on the device.
 */
object Security {
    /**
     * Verifies that the data was signed with the given signature. Returns false if any of the inputs is
     * missing or the signature does not match.
     *
     * @param base64PublicKey  the base64-encoded public key to use for verifying.
     * @param signedData       the signed JSON string.
     * @param signature        the signature for the data, signed with the private key.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String?, signedData: String, signature: String?): Boolean {
        // Any empty input ends verification here with false, before any key parsing or Base64
        // decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(
                signature
            )
        ) {
            Log.d("Security", "Purchase verification failed: missing data.")
            return false
        }

        // An invalid key spec is not turned into false: generatePublicKey throws IOException,
        // which reaches the caller.
        return verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    @JvmStatic
    @Throws(IOException::class)
    fun generatePublicKey(encodedPublicKey: String?): PublicKey {
        try {
            // Malformed Base64 here raises IllegalArgumentException, which this method does not
            // catch.
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing RSA provider cannot be recovered from, so it is rethrown unchecked rather
            // than reported as a bad key.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg = "Invalid key specification: $e"
            Log.d("Security", msg)
            throw IOException(msg)
        }
    }

    /**
     * Verifies that the given signature matches the computed signature on the data. Returns true if the data is correctly
     * signed.
     *
     * @param publicKey      public key to verify with.
     * @param signedData     signed data.
     * @param signature      Base64-encoded signature
     */
    @JvmStatic
    fun verify(publicKey: PublicKey?, signedData: String, signature: String?): Boolean {
        val signatureBytes: ByteArray
        try {
            // A malformed signature string yields false instead of an exception.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.d("Security", "Base64 decoding failed.")
            return false
        }
        try {
            // The algorithm must match the one used to sign the data, or every check fails.
            val signature = Signature.getInstance("SHA1withRSA")
            signature.initVerify(publicKey)
            // Kotlin's toByteArray() encodes UTF-8, so the bytes must match the signed JSON
            // exactly.
            signature.update(signedData.toByteArray())
            if (!signature.verify(signatureBytes)) {
                Log.d("Security", "Signature verification failed.")
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            Log.d("Security", "Invalid key specification.")
        } catch (e: SignatureException) {
            Log.d("Security", "Signature exception.")
        }
        // Reached only after an InvalidKeyException or SignatureException has been logged.
        return false
    }
}
