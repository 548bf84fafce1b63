/*
 * Reports the signing certificates of the app's own package as uppercase hex digests, given a held
 * Activity. getCertificateSignaturesSHA picks a PackageManager query by API level, hashes each
 * returned Signature with a new MessageDigest, and turns each digest into text through bytesToHex.
 * A null activity or any exception gives an empty array rather than a partial one.
 */
package com.elvalia.security

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

class CertificateHelper(var activity: Activity? = null)
{

    ////// getCertificateSignaturesSHA
    //// Returns the array of SHA certificate signatures

    @SuppressLint("PackageManagerGetSignatures")
    fun getCertificateSignaturesSHA(): Array<String>
    {
        if (activity == null) return arrayOf()

        try
        {
            // From API 28 (P) the signing-info query is used; older releases use the
            // GET_SIGNATURES flag, whose deprecation warning is suppressed here.
            @Suppress("DEPRECATION")
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signingInfo = activity!!
                    .packageManager
                    .getPackageInfo(activity!!.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo

                // With several signers the current content signers are hashed; with one signer its
                // certificate history is hashed instead.
                if (signingInfo.hasMultipleSigners())
                {
                    val signatures: Array<out Signature> = signingInfo.apkContentsSigners

                    signatures.map { signature ->
                        val md = MessageDigest.getInstance("SHA")
                        md.update(signature.toByteArray())

                        val data = md.digest()
                        bytesToHex(data)
                    }
                }
                else
                {
                    val signatures: Array<out Signature> = signingInfo.signingCertificateHistory

                    signatures.map { signature ->
                        val md = MessageDigest.getInstance("SHA")
                        md.update(signature.toByteArray())

                        val data = md.digest()
                        bytesToHex(data)
                    }
                }

            } else {
                val signatures: Array<out Signature> = activity!!
                    .packageManager
                    .getPackageInfo(activity!!.packageName, PackageManager.GET_SIGNATURES)
                    .signatures

                signatures.map { signature ->
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())

                    val data = md.digest()
                    bytesToHex(data)
                }
            }

            return result.toTypedArray()
        }
        catch (e: Exception)
        {
            // Failures such as a lookup error are printed and fall through to the empty array
            // below.
            e.printStackTrace()
        }
        return arrayOf()
    }

    ////// bytesToHex
    //// Converts an array of bytes to a hexadecimal value
    private fun bytesToHex(bytes: ByteArray) : String
    {
        val hexArray = "0123456789ABCDEF".toCharArray()

        // Two characters per byte, so a 20-byte digest becomes a 40-character string.
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices)
        {
            // Masking with 0xFF undoes sign extension, so byte -89 becomes 0xA7 and splits into
            // 'A' and '7' instead of a negative index.
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }

        return String(hexChars)
    }
}
