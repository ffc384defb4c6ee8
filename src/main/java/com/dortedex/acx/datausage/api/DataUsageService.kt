/*
 * Fetches an organization's data usage over GraphQL and returns either a DataUsageResponse or an
 * error string. getDataUsage builds a client scoped to the organization node, sends the current
 * UTC time as input and runs the query on the IO dispatcher. It then checks, in order, transport
 * errors, GraphQL errors, missing data and malformed numbers or dates, returning at the first
 * failure. The companion's converters share one date pattern and swap the date-time separator
 * between the local and remote forms.
 */
package com.dortedex.acx.datausage.api

import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.dortedex.acx.ACXArn
import com.dortedex.acx.api.GetDataUsageQuery
import com.dortedex.acx.api.type.TurnDataUsageInput
import com.dortedex.acx.apollo.ACXApolloClientFactory
import com.dortedex.acx.datausage.model.DataUsageResponse
import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only the network call runs on ioDispatcher; all checks and conversions run on the caller's
 * context.
 */
class DataUsageService(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {
    suspend fun getDataUsage(arn: ACXArn.Organization): IOResult<String, DataUsageResponse> {
        val errorMessage = "Failed to get data usage"

        val api =
            ACXApolloClientFactory.create(ACXApolloClientFactory.NodeScope(arn.orgNodeId))
        // Example: 0 millis formats as 1970-01-01T00:00:00.000.
        val nowString = millisToDateString(System.currentTimeMillis())
        val input = TurnDataUsageInput(nowString)

        val response = try {
            withContext(ioDispatcher) {
                api.query(GetDataUsageQuery(arn.rawValue(), input)).execute()
            }
        } catch (e: ApolloHttpException) {
            AxisLog.e("Failed to get data usage: ${e.statusCode}, ${e.message}", e)
            return IOResult.Error(e.message ?: errorMessage)
        } catch (e: ApolloException) {
            AxisLog.e("Failed to get data usage", e)
            return IOResult.Error(e.message ?: errorMessage)
        }

        // Any GraphQL error fails the whole call even if data also came back. Messages are joined
        // with ", ".
        response.errors?.let { errors ->
            val errorsString = errors.joinToString { it.message }
            AxisLog.e("Error when getting data usage: $errorsString")
            return IOResult.Error(errorsString)
        }

        val data = response.data ?: run {
            AxisLog.e("The response when getting data usage contained no data")
            return IOResult.Error("The response when querying data usage contained no data")
        }

        // A null organization and a null turnDataUsage both end up here.
        val usage = data.organization?.turnDataUsage ?: run {
            AxisLog.e("The response when getting data usage contained no data usage")
            return IOResult.Error("The response when querying data usage contained no data usage")
        }

        // updatedAt is not typed as String, so a value of another type is treated the same as a
        // missing one.
        val updatedAt = usage.updatedAt as? String ?: run {
            AxisLog.e("The response when getting data usage contained no updatedAt")
            return IOResult.Error("The response when querying data usage contained no updatedAt")
        }

        // The NumberFormatException branch covers the limit and usage conversions, and the
        // ParseException branch covers the updatedAt parse.
        return try {
            IOResult.Success(
                DataUsageResponse(
                    limit = usage.limitInBytes.toLong(),
                    usage = usage.usageInBytes.toLong(),
                    limitReached = usage.limitReached,
                    updatedAtMillis = dateStringToMillis(updatedAt)
                )
            )
        } catch (e: NumberFormatException) {
            AxisLog.e("The response when getting data usage contained malformed data", e)
            IOResult.Error("The response when querying data usage contained malformed limit/usage")
        } catch (e: ParseException) {
            AxisLog.e("The response when getting data usage contained malformed date", e)
            IOResult.Error("The response when querying data usage contained malformed date")
        }
    }

    companion object {
        private const val TIME_ZONE = "UTC"
        private const val DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"
        private const val LOCAL_TIME_SEPARATOR = ' '
        private const val REMOTE_TIME_SEPARATOR = 'T'

        /**
         * A new SimpleDateFormat is made per call because instances are not thread-safe. It is
         * fixed to UTC and the root locale, so results do not depend on device settings.
         */
        private fun getDateFormat() = SimpleDateFormat(DATE_PATTERN, Locale.ROOT).apply {
            timeZone = SimpleTimeZone(0, TIME_ZONE)
        }

        /**
         * Replaces every 'T' with a space before parsing, so 1970-01-01T00:00:01.500 yields 1500.
         */
        @Throws(ParseException::class)
        fun dateStringToMillis(dateToFormat: String): Long =
            getDateFormat().parse(
                dateToFormat.replace(
                    oldChar = REMOTE_TIME_SEPARATOR,
                    newChar = LOCAL_TIME_SEPARATOR
                )
            )!!.time

        /**
         * Inverse of dateStringToMillis: it formats in UTC and then swaps the space for 'T', so
         * 1500 becomes 1970-01-01T00:00:01.500.
         */
        fun millisToDateString(millis: Long): String =
            getDateFormat().format(Date(millis))
                .replace(
                    oldChar = LOCAL_TIME_SEPARATOR,
                    newChar = REMOTE_TIME_SEPARATOR
                )
    }
}
