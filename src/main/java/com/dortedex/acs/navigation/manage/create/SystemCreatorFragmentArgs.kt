/*
 * Carries the system creator screen's navigation arguments as a data class and converts them to
 * and from a Bundle or a SavedStateHandle under matching string keys. toBundle and
 * toSavedStateHandle write every key. fromBundle and fromSavedStateHandle read each key and fall
 * back to the constructor's defaults when it is absent, so a round trip gives back an equal
 * object. The creator mode is stored as a Serializable, and a mode key that is present but null
 * makes the readers throw.
 */
package com.dortedex.acs.navigation.manage.create

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * The defaults match what both readers use for absent keys: -1 for the database id, ADD for the
 * mode, and null for address, port and server name.
 */
data class SystemCreatorFragmentArgs(
        /* The id of the system in the database. */
        val systemDatabaseId: Long = -1,

        /* The system creator mode. */
        val systemCreatorMode: CreatorMode = CreatorMode.ADD,

        /* An address. */
        val address: String? = null,

        /* A port. */
        val port: String? = null,

        /* A server name. */
        val servername: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("systemDatabaseId", this.systemDatabaseId)
        // CreatorMode is a Kotlin enum, and enums are Serializable but not Parcelable, so this
        // branch is skipped and the Serializable branch below stores the mode.
        if (Parcelable::class.java.isAssignableFrom(CreatorMode::class.java)) {
            result.putParcelable("systemCreatorMode", this.systemCreatorMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CreatorMode::class.java)) {
            result.putSerializable("systemCreatorMode", this.systemCreatorMode as Serializable)
        }

        // putString accepts null, so a null address, port or server name is still written as a
        // present key and is read back as null.
        result.putString("address", this.address)
        result.putString("port", this.port)
        result.putString("servername", this.servername)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["systemDatabaseId"] = this.systemDatabaseId
        if (Parcelable::class.java.isAssignableFrom(CreatorMode::class.java)) {
            result["systemCreatorMode"] = this.systemCreatorMode as Parcelable
        } else if (Serializable::class.java.isAssignableFrom(CreatorMode::class.java)) {
            result["systemCreatorMode"] = this.systemCreatorMode as Serializable
        }

        result["address"] = this.address
        result["port"] = this.port
        result["servername"] = this.servername
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SystemCreatorFragmentArgs {
            // The class loader is set before any read so the bundle can unmarshal the stored
            // CreatorMode value.
            bundle.classLoader = SystemCreatorFragmentArgs::class.java.classLoader
            // A missing id falls back to -1. For example, an empty bundle yields systemDatabaseId
            // -1, mode ADD and all three strings null.
            val systemDatabaseId = if (bundle.containsKey("systemDatabaseId")) {
                bundle.getLong("systemDatabaseId")
            } else {
                -1L
            }

            val systemCreatorMode: CreatorMode
            if (bundle.containsKey("systemCreatorMode")) {
                // This cannot throw for CreatorMode because enums implement Serializable; it only
                // precedes the cast of the stored value below.
                if (!Parcelable::class.java.isAssignableFrom(CreatorMode::class.java) && !Serializable::class.java.isAssignableFrom(
                                CreatorMode::class.java
                        )
                ) {
                    throw UnsupportedOperationException(
                            CreatorMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // A key that is present but holds null is rejected here rather than being replaced
                // by ADD, which only applies when the key is missing.
                systemCreatorMode = bundle["systemCreatorMode"] as CreatorMode?
                        ?: throw IllegalArgumentException(
                                "Argument \"systemCreatorMode\" is marked as non-null but was passed a null value."
                        )
            } else {
                systemCreatorMode = CreatorMode.ADD
            }

            val address: String?
            if (bundle.containsKey("address")) {
                address = bundle.getString("address")
            } else {
                address = null
            }

            val port: String?
            if (bundle.containsKey("port")) {
                port = bundle.getString("port")
            } else {
                port = null
            }

            val servername: String?
            if (bundle.containsKey("servername")) {
                servername = bundle.getString("servername")
            } else {
                servername = null
            }

            return SystemCreatorFragmentArgs(
                    systemDatabaseId,
                    systemCreatorMode,
                    address,
                    port,
                    servername
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SystemCreatorFragmentArgs {
            val systemDatabaseId: Long
            // A present id key holding null is an error, since the id is a non-null Long; an
            // absent key falls back to -1.
            if (savedStateHandle.contains("systemDatabaseId")) {
                systemDatabaseId = savedStateHandle.get<Long?>("systemDatabaseId")
                        ?: throw IllegalArgumentException(
                                "Argument \"systemDatabaseId\" of type long does not support null values"
                        )
            } else {
                systemDatabaseId = -1L
            }

            val systemCreatorMode: CreatorMode?
            if (savedStateHandle.contains("systemCreatorMode")) {
                if (!Parcelable::class.java.isAssignableFrom(CreatorMode::class.java) && !Serializable::class.java.isAssignableFrom(
                                CreatorMode::class.java
                        )
                ) {
                    throw UnsupportedOperationException(
                            CreatorMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // As in fromBundle, a present but null mode throws, while an absent key falls back
                // to ADD below.
                systemCreatorMode = savedStateHandle.get<CreatorMode?>("systemCreatorMode")
                if (systemCreatorMode == null) {
                    throw IllegalArgumentException(
                            "Argument \"systemCreatorMode\" is marked as non-null but was passed a null value"
                    )
                }
            } else {
                systemCreatorMode = CreatorMode.ADD
            }

            val address: String?
            if (savedStateHandle.contains("address")) {
                // String arguments may be null even when their key exists, so address, port and
                // server name stay nullable.
                address = savedStateHandle.get<String?>("address")
            } else {
                address = null
            }

            val port: String?
            if (savedStateHandle.contains("port")) {
                port = savedStateHandle.get<String?>("port")
            } else {
                port = null
            }

            val servername: String?
            if (savedStateHandle.contains("servername")) {
                servername = savedStateHandle.get<String?>("servername")
            } else {
                servername = null
            }

            return SystemCreatorFragmentArgs(
                    systemDatabaseId,
                    systemCreatorMode,
                    address,
                    port,
                    servername
            )
        }
    }
}
