/*
 * Fetches an XML document from a URL and turns the first element that carries serverName, serverId
 * and httpPort into a System, using the URL's host as the address. runSystemDiscoveryParse does
 * the whole job in one call. It opens the stream, parses it with DOM, walks the document's
 * top-level nodes and returns as soon as one of them has all three values. A bad URL, a failed
 * read or parse, or a port that is not a number is logged and gives null. A document with no
 * complete element also gives null.
 */
package com.dortedex.acs.discovery

import com.dortedex.acs.data.System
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

    /**
     * One builder is shared by every call on this task. Each successful parse sets name, systemId,
     * address and port on it before build.
     */
    val systemBuilder = System.Builder()

    fun runSystemDiscoveryParse(uriToParse: String): System? {
        try {
            val url = URL(uriToParse)
            val factory = DocumentBuilderFactory.newInstance()
            // Keep external entities out of documents fetched from the network
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (ignored: ParserConfigurationException) {
            }
            // Entity references are kept as nodes instead of being replaced by their text.
            factory.isExpandEntityReferences = false
            val builder = factory.newDocumentBuilder()
            // use closes the network stream once parsing ends, including when parse throws.
            val doc = url.openStream().use { builder.parse(InputSource(it)) }
            // Merges adjacent text nodes and drops empty ones in the tree under the root element.
            doc.documentElement.normalize()
            // These are the document's top-level nodes: the root element plus any top-level
            // comments or processing instructions. getElementsByTagName below then searches all
            // descendants of an element.
            val nodes = doc.childNodes
            for (i in 0 until nodes.length) {
                val node = nodes.item(i)
                if (node != null) {
                    if (node.nodeType == Node.ELEMENT_NODE) {
                        val element = node as Element
                        // Each value is the text of the first matching descendant. When the tag is
                        // absent, item(0) is null, so the value stays null.
                        val name = element.getElementsByTagName(SERVER_NAME_TAG)?.item(0)?.textContent
                        val id = element.getElementsByTagName(SERVER_ID_TAG)?.item(0)?.textContent
                        val httpPort = element.getElementsByTagName(SERVER_PORT_TAG)?.item(0)?.textContent
                        val address: String = url.host
                        if (name != null && id != null && httpPort != null) {
                            // Returns on the first complete element. For example, httpPort "80"
                            // gives port 84. A non-numeric httpPort gives null below.
                            return systemBuilder.name(name)
                                    .systemId(id)
                                    .address(address)
                                    .port(httpPort.toLong() + 4)
                                    .build()
                        } else {
                            // An incomplete element is only logged, and the loop goes on to the
                            // next top-level node.
                            AxisLog.d("Missing data, url: $address name: $name server id: $id port: $httpPort")
                        }
                    }
                }
            }
        } catch (e: MalformedURLException) {
            // Every caught exception is handled the same way: a debug line plus an exception
            // report, after which the method falls through to return null.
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
        // Reached after any caught exception, or when no top-level element had all three values.
        AxisLog.d("Discovery failed parsing returning null")
        return null
    }

    companion object {
        /**
         * Tag names are matched exactly, including case, by getElementsByTagName.
         */
        private const val SERVER_NAME_TAG = "serverName"
        private const val SERVER_ID_TAG = "serverId"
        private const val SERVER_PORT_TAG = "httpPort"
    }
}
