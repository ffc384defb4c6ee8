package com.dortedex.acs.navigation.notifications

import android.content.Context
import com.dortedex.acs.database.camera.CameraEntity
import com.dortedex.acs.database.notification.NotificationEntity

/**
 * Encapsulated pair of [SearchableNotification] and [CameraEntity],
 * the purpose of which is to facilitate the search of Notifications
 * based on the attributes of their respective Cameras.
 */
data class NotificationWithCamera(val notification: SearchableNotification, val camera: CameraEntity) {

    /**
     * Computed once from name and model, dropping whichever is null, so a camera with neither
     * never matches a non-null query.
     */
    private val cameraPropertiesToMatch: List<String> = listOfNotNull(camera.name, camera.model)

    /**
     * True if either the notification's own text or the camera's name or model contains the query;
     * a null query matches everything.
     */
    fun matchesSearch(textToFind: String?, context: Context?): Boolean {
        return notification.matchesSearch(textToFind, context) || matchesCamera(textToFind)
    }

    private fun matchesCamera(textToFind: String?): Boolean {
        textToFind ?: return true
        val trimmed = textToFind.trim()
        return cameraPropertiesToMatch.any {
            it.contains(trimmed, ignoreCase = true)
        }
    }

    companion object {

        /**
         * Maps a query result of notifications to their cameras into a single instance.
         *
         * @return A [NotificationWithCamera] instance, or null unless the map holds exactly
         * one notification with exactly one camera.
         */
        fun createOne(mapping: Map<NotificationEntity, List<CameraEntity>>): NotificationWithCamera? {
            // An empty map or one with several notifications yields null.
            if (mapping.size != 1) {
                return null
            }
            val firstNotification = mapping.keys.first()
            // The returns inside this block leave createOne itself; the final null is reached only
            // if the lookup finds no list.
            mapping[firstNotification]?.let { cameras ->
                if (cameras.size != 1) {
                    return null
                }
                return NotificationWithCamera(
                    notification = SearchableNotification(entity = firstNotification),
                    camera = cameras[0]
                )
            }
            return null
        }

        /**
         * Maps a query result of notifications to their cameras into a list of instances.
         *
         * Notifications that do not have exactly one camera are left out.
         *
         * @return A list of [NotificationWithCamera] instances.
         */
        fun createMany(mapping: Map<NotificationEntity, List<CameraEntity>>): List<NotificationWithCamera> {
            // Entries with zero or several cameras become null here and are dropped by
            // filterNotNull.
            return mapping.map { entry ->
                if (entry.value.size != 1) {
                    return@map null
                }
                NotificationWithCamera(
                    notification = SearchableNotification(entity = entry.key),
                    camera = entry.value[0]
                )
            }.filterNotNull()
        }
    }
}
