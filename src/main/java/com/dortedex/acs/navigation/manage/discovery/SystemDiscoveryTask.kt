/*
 * Fetches an XML discovery answer from a URL and turns it into a SystemInfo holding a name, id,
 * host and port. The DOM parser reads the whole answer, then each top-level element node of the
 * document is searched for three tags, and the first element with all three becomes the result.
 * URL, parse, IO and number failures are logged and end in null, as does an answer with no
 * complete element.
 */
package com.dortedex.acs.navigation.manage.discovery

import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException

class SystemDiscoveryTask {
    companion object {
        private const val SERVER_NAME_TAG = "serverName"
        private const val SERVER_ID_TAG = "serverId"
        private const val SERVER_PORT_TAG = "httpPort"
    }

    fun runSystemDiscoveryParse(uriToParse: String): SystemInfo? {
        try {
            // An unparsable string throws MalformedURLException here, which is caught below.
            val url = URL(uriToParse)
            val factory = DocumentBuilderFactory.newInstance()
            // Keep the parser from loading external entities where the platform supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: ParserConfigurationException) {
                // Feature not supported by this parser
            }
            val documentBuilder = factory.newDocumentBuilder()

            // use closes the stream once parsing ends, even when parse throws.
            val document = url.openStream().use { stream ->
                val inputSource = InputSource(stream)
                documentBuilder.parse(inputSource)
            }
            document.documentElement.normalize()

            // These are the document's own children, not the root's, so usually only the root
            // element is examined.
            val nodeList = document.childNodes

            for (i in 0 until nodeList.length) {
                val node = nodeList.item(i)
                if (node == null) {
                    continue
                }
                if (node.nodeType == Node.ELEMENT_NODE) {
                    val element = nodeList.item(i) as Element
                    // getElementsByTagName searches all descendants, and item(0) picks the first
                    // match in document order; an absent tag yields null.
                    val name = element.getElementsByTagName(SERVER_NAME_TAG)?.item(0)?.textContent
                    val systemId = element.getElementsByTagName(SERVER_ID_TAG)?.item(0)?.textContent
                    val port = element.getElementsByTagName(SERVER_PORT_TAG)?.item(0)?.textContent
                    // The address comes from the URL's host, never from the XML body.
                    val address = url.host

                    // An incomplete element is skipped; if none is complete, the loop ends and
                    // null is returned.
                    if (systemId == null || name == null || port == null) {
                        AxisLog.d("Missing data, url: $address name: $name server id: $systemId port: $port")
                        continue
                    } else {
                        // The stored port is httpPort plus 4, so "8080" becomes 8084. A builder of
                        // its own per answer, as answers are parsed at the same time.
                        return SystemInfo.Builder().name(name)
                            .systemId(systemId)
                            .address(address)
                            .port((port.toLong()) + SystemInfo.MOBILE_PORT_OFFSET)
                            .build()
                    }
                }
            }
        } catch (e: MalformedURLException) {
            // Every caught failure is logged and then falls through to the null return.
            AxisLog.d("Discovery parse failed ", e)
            AxisLog.exception(e)
        } catch (e: SAXException) {
            AxisLog.d("Discovery parse failed ", e)
            AxisLog.exception(e)
        } catch (e: ParserConfigurationException) {
            AxisLog.d("Discovery parse failed ", e)
            AxisLog.exception(e)
        } catch (e: IOException) {
            AxisLog.d("Discovery parse failed ", e)
            AxisLog.exception(e)
        } catch (e: NumberFormatException) {
            AxisLog.d("Discovery parse failed ", e)
            AxisLog.exception(e)
        }

        AxisLog.d("Discovery failed parsing returning null")
        return null
    }
}
