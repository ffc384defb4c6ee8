/*
 * Lets an AndroidX DataStore persist NotificationSubscriptions as protobuf bytes: reads parse the
 * stream, writes emit the message as is, and a store with no data yields the default instance.
 */
package com.dortedex.acs.remote.notificationservice.bookkeeper

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.dortedex.acs.remote.bookkeeper.NotificationSubscriptions
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream

internal object NSSubscriptionsSerializer : Serializer<NotificationSubscriptions> {
    override val defaultValue: NotificationSubscriptions = NotificationSubscriptions.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): NotificationSubscriptions {
        try {
            return NotificationSubscriptions.parseFrom(input)
        } catch (ex: InvalidProtocolBufferException) {
            // A parse failure is rethrown as CorruptionException, the type DataStore treats as
            // unreadable stored data.
            throw CorruptionException("Can't turn the stream into a NotificationSubscriptions", ex)
        }
    }

    override suspend fun writeTo(
        t: NotificationSubscriptions,
        output: OutputStream,
    ) = t.writeTo(output)

}
