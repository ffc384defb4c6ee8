/*
 * Converts the OnsSubscriptions proto to and from bytes for DataStore. Parse failures become
 * CorruptionException, so the store's corruption handler can reset the file.
 */
package com.dortedex.acs.remote.ons.bookkeeper

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.dortedex.acs.remote.bookkeeper.OnsSubscriptions
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream

internal object OnsSubscriptionsSerializer : Serializer<OnsSubscriptions> {
    /**
     * DataStore returns this empty instance when no file exists yet.
     */
    override val defaultValue: OnsSubscriptions = OnsSubscriptions.getDefaultInstance()
    override suspend fun readFrom(input: InputStream): OnsSubscriptions {
        try {
            return OnsSubscriptions.parseFrom(input)
        } catch (exception: InvalidProtocolBufferException) {
            throw CorruptionException("Can't turn the stream into a OnsSubscriptions", exception)
        }
    }

    override suspend fun writeTo(subscriptions: OnsSubscriptions, output: OutputStream) =
        subscriptions.writeTo(output)
}
