/*
 * Pairs a notification entity with exactly one camera entity, taken from a map of notifications to
 * camera lists. createMany feeds each map entry separately through createOne, so any entry whose
 * list does not hold exactly one camera is dropped. Searching matches on either the notification
 * or the camera.
 */
package com.dortedex.acs.database.notification

import android.content.Context
import com.dortedex.acs.database.camera.CameraEntity

data class NotificationWithCamera(
    val notification: NotificationEntity,
    val camera: CameraEntity
) {
    companion object {
        fun createOne(mapping: Map<NotificationEntity, List<CameraEntity>>): NotificationWithCamera? {
            // Zero or several notifications yield null; for example, two keys give null even if
            // each has one camera.
            if (mapping.size == 1) {
                val notificationEntity = mapping.keys.first()
                val cameraEntities = mapping[notificationEntity]
                // A missing, empty or multi-camera list also yields null.
                if (cameraEntities != null && cameraEntities.size == 1) {
                    return NotificationWithCamera(
                        notification = notificationEntity,
                        camera = cameraEntities.first()
                    )
                }
            }
            return null
        }
        fun createMany(mapping: Map<NotificationEntity, List<CameraEntity>>): List<NotificationWithCamera> {
            return ArrayList<NotificationWithCamera>().apply {
                mapping.forEach { (notificationEntity, cameraEntities) ->
                    val notificationWithCamera = createOne(mapOf(notificationEntity to cameraEntities))
                    if (notificationWithCamera != null) {
                        add(notificationWithCamera)
                    }
                }
            }
        }
    }

    fun matchesSearch(textToFind: String, context: Context): Boolean {
        // The camera search takes no context, and a match in either part is enough.
        return notification.matchesSearch(textToFind, context) || camera.matchesSearch(textToFind)
    }
}
