/*
 * Turns each request's method, headers, body and URL into a cURL-style command line, logs it
 * through AxisLog.d, and then forwards the request unchanged.
 */
package com.dortedex.apollo.logging

import com.dortedex.lib.log.AxisLog
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.nio.charset.Charset
import java.util.Locale

class CurlLoggerInterceptor : Interceptor {

	private val UTF8: Charset = Charset.forName("UTF-8")

	private fun addHeader(builder: StringBuilder, name: String, value: String) {
		builder.append("-H \"" + name + ": " + value + "\" ")
	}

	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()

		val builder = StringBuilder()
		builder.append("cURL -X")
		builder.append(request.method.uppercase(Locale.ROOT) + " ")

		for (entry in request.headers) {
			addHeader(builder, entry.first, entry.second)
		}

		val requestBody = request.body

		if (requestBody != null) {
			val buffer = Buffer()
			// The body is written into a separate buffer only for the log text, and the request
			// passed on keeps its own body.
			requestBody.writeTo(buffer)
            val contentType = requestBody.contentType()
            // A body appears in the log only when it declares a content type, and its charset
            // falls back to UTF-8 when that type names none.
            if (contentType != null) {
				addHeader(builder, "Content-Type", requestBody.contentType().toString())
				val charset = contentType.charset(UTF8)!!
				builder.append(" -d ' " + buffer.readString(charset) + "'")
			}
		}

		builder.append(" \"${request.url}\" -L").let {
			AxisLog.d("${request.url}: $it ")
		}

        return chain.proceed(request)
	}
}
