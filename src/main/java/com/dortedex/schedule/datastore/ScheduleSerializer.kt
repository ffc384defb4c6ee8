/*
 * Encodes SchedulesData as protobuf bytes for the DataStore. If the file does not exist yet, the
 * store supplies defaultValue.
 */
package com.dortedex.schedule.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.dortedex.schedule.proto.SchedulesData
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream

object ScheduleSerializer : Serializer<SchedulesData> {
    override val defaultValue: SchedulesData = SchedulesData.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): SchedulesData {
        try {
            return SchedulesData.parseFrom(input)
        } catch (exception: InvalidProtocolBufferException) {
            // CorruptionException is an IOException, so allSchedules turns a corrupt file into an
            // empty list.
            throw CorruptionException("Can't turn the stream into a SchedulesData", exception)
        }
    }

    override suspend fun writeTo(
        t: SchedulesData,
        output: OutputStream
    ) {
        t.writeTo(output)
    }
}
