/*
 * Builds the licenses page from assets: the main HTML is parsed with Jsoup, five extra license
 * texts are appended to its body under headings, and the document is serialized. Any exception
 * while reading or parsing swaps in a short fallback page, so the caller gets base64 text either
 * way.
 */
package com.dortedex.acs.navigation.help.licensesandprivacy

import android.content.res.AssetManager
import android.util.Base64
import com.dortedex.lib.log.AxisLog
import org.jsoup.Jsoup

object SoftwareLicensesModel {
    private const val LICENSES_HTML_PATH = "open_source_licenses.html"
    private const val OPENSSL_LICENSE_PATH = "openssl_license"
    private const val FFMPEG_METADATA_LICENSE_PATH = "ffmpeg_media_metadata_retriever_license"
    private const val FFMPEG_REMUXING_LICENSE_PATH = "ffmpeg_remuxing_license"
    private const val FFMPEG_LICENSE_PATH = "ffmpeg_license"
    private const val LGPL2_1_LICENSE_PATH = "lgpl2_1_license"

    private const val LOAD_FAILED_FALLBACK_HTML = "<html><body><h1>Could not load licenses</h1></body></html>"

    fun getLicensesHTMLAsBase64(assets: AssetManager): String {
        // All six reads share one try, so a single missing asset replaces the whole page with the
        // fallback.
        return try {
            val licensesHTML = assets.open(LICENSES_HTML_PATH).bufferedReader().use { it.readText() }
            val opensslLicense = assets.open(OPENSSL_LICENSE_PATH).bufferedReader().use { it.readText() }
            val ffMpegMetaDataLicense = assets.open(FFMPEG_METADATA_LICENSE_PATH).bufferedReader().use { it.readText() }
            val ffMpegRemuxingLicense = assets.open(FFMPEG_REMUXING_LICENSE_PATH).bufferedReader().use { it.readText() }
            val ffMpegLicense = assets.open(FFMPEG_LICENSE_PATH).bufferedReader().use { it.readText() }
            val lgpl2_1 = assets.open(LGPL2_1_LICENSE_PATH).bufferedReader().use { it.readText() }
            val doc = Jsoup.parse(licensesHTML)
            // The pre tag keeps the line breaks of the plain-text license files.
            doc.body().append("<h3>OpenSSL</h3><pre>$opensslLicense</pre>")
            doc.body().append("<h3>ice4j</h3>GNU LESSER GENERAL PUBLIC LICENSE, Version 2.1")
            doc.body().append("<h3>FFmpegMediaMetadataRetriever</h3><pre>$ffMpegMetaDataLicense</pre>")
            doc.body().append("<h3>remuxing</h3><pre>$ffMpegRemuxingLicense</pre>")
            // The FFmpeg text is appended without pre, so its content is parsed as markup.
            doc.body().append("<h3>FFmpeg</h3>$ffMpegLicense")
            doc.body().append("<pre>$lgpl2_1</pre>")
            doc.toString()
        } catch (e: Exception) {
            AxisLog.e("Could not load licenses", e)
            LOAD_FAILED_FALLBACK_HTML
        }.toByteArray().let { Base64.encodeToString(it, Base64.NO_PADDING) }
    }
}
