/*
 * Bundles a reader and a writer for system data, both built on one ContentResolver.
 */
package com.dortedex.acs.database

import android.content.ContentResolver

class SystemInfoDatabase(contentResolver: ContentResolver) {
    val reader = SystemDatabaseReader(contentResolver)
    val writer = SystemDatabaseWriter(contentResolver)
}
