/*
 * Builds the licenses page as a single base64 string. It reads a base HTML asset and four license
 * text assets, then uses Jsoup to insert the software license agreement before the body's first
 * element and to append the other licenses at the end. Any failure returns a fixed error page
 * instead.
 */
package com.dortedex.acs.navigation.help.licenses

import android.content.res.AssetManager
import android.util.Base64
import com.dortedex.lib.log.AxisLog
import org.jsoup.Jsoup
import java.io.BufferedReader

object LicensesModel {

    private const val LICENSES_HTML_PATH = "open_source_licenses.html"
    private const val AXIS_LICENSE_PATH = "axis_license"
    private const val OPENSSL_LICENSE_PATH = "openssl_license"
    private const val FFMPEG_LICENSE_PATH = "ffmpeg_license"
    private const val LGPL2_1_LICENSE_PATH = "lgpl2_1_license"

    private const val LOAD_FAILED_FALLBACK_HTML = "<html><body><h1>Could not load licenses</h1></body></html>"

    /**
     * Either gets the open_source_licenses.html or falls back to supply a failure able html string
     * @param assets AssetManager
     * @return A base64 encoded HTML string
     */
    fun getLicensesHTMLAsBase64(assets: AssetManager): String {
        // Every asset is read before parsing, so a missing file, or a body with no child element
        // for child(0), throws, and the catch returns the fallback page rather than partial HTML.
        return try {
            val licensesHTMLRawString = assets.open(LICENSES_HTML_PATH)
                .bufferedReader().use(BufferedReader::readText)

            val openSSLLicense = assets.open(OPENSSL_LICENSE_PATH)
                .bufferedReader().use(BufferedReader::readText)

            val ffmpegLicense = assets.open(FFMPEG_LICENSE_PATH)
                .bufferedReader().use(BufferedReader::readText)

            val lgpl2_1License = assets.open(LGPL2_1_LICENSE_PATH)
                .bufferedReader().use(BufferedReader::readText)

            val axisLicense = assets.open(AXIS_LICENSE_PATH)
                .bufferedReader().use(BufferedReader::readText)

            val licensesDocument = Jsoup.parse(licensesHTMLRawString)
            licensesDocument.body().child(0).before(
                "<h3>AXIS SOFTWARE LICENSE AGREEMENT</h3><pre>$axisLicense</pre>"
            )
            licensesDocument.body().append("<h3>OpenSSL</h3><pre>$openSSLLicense</pre>")
            // Only a heading and a license name go here; the LGPL 2.1 text itself is appended
            // last, after the FFmpeg section.
            licensesDocument.body().append("<h3>ice4j</h3>GNU LESSER GENERAL PUBLIC LICENSE, Version 2.1")
            licensesDocument.body().append("<h3>FFmpeg</h3>$ffmpegLicense")
            licensesDocument.body().append("<pre>$lgpl2_1License</pre>")
            licensesDocument.toString()
        } catch (e: Exception) {
            AxisLog.e("Could not load licenses", e)
            LOAD_FAILED_FALLBACK_HTML
        }.toByteArray().let {
            Base64.encodeToString(it, Base64.NO_PADDING)
        }
    }

}
