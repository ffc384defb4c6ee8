/*
 * Converts the system-creator screen's two arguments, a system database id and a creator mode, to
 * and from the Bundle and SavedStateHandle forms that navigation passes around. The to-methods
 * write both values under fixed string keys, and the companion's from-methods read those same keys
 * back, so a key renamed on one side must be renamed on the other. Missing keys fall back to the
 * constructor defaults of -1 and ADD, while a key that is present but holds null is rejected with
 * an IllegalArgumentException.
 */
package com.dortedex.acs.navigation.manage.create

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable

data class SystemCreatorActivityArgs(
  val systemDatabaseId: Long = -1,
  val systemCreatorMode: CreatorMode = CreatorMode.ADD
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("systemDatabaseId", this.systemDatabaseId)
    // Chooses the put call by checking at runtime whether CreatorMode is Parcelable or
    // Serializable; if it were neither, no mode would be written and fromBundle would later fall
    // back to ADD.
    if (Parcelable::class.java.isAssignableFrom(CreatorMode::class.java)) {
      result.putParcelable("systemCreatorMode", this.systemCreatorMode as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CreatorMode::class.java)) {
      result.putSerializable("systemCreatorMode", this.systemCreatorMode as
          Serializable)
    }
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("systemDatabaseId", this.systemDatabaseId)
    // Uses the same Parcelable-then-Serializable choice as toBundle, so both forms store the mode
    // the same way under the same key.
    if (Parcelable::class.java.isAssignableFrom(CreatorMode::class.java)) {
      result.set("systemCreatorMode", this.systemCreatorMode as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CreatorMode::class.java)) {
      result.set("systemCreatorMode", this.systemCreatorMode as Serializable)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SystemCreatorActivityArgs {
      // Setting the class loader before any read lets the Bundle rebuild a stored mode object
      // using this app's classes.
      bundle.classLoader = SystemCreatorActivityArgs::class.java.classLoader
      // An absent id becomes -1, the same value as the constructor default, so a Bundle with no id
      // gives the same args as SystemCreatorActivityArgs().
      val systemDatabaseId : Long =
          if (bundle.containsKey("systemDatabaseId")) {
            bundle.getLong("systemDatabaseId")
          } else {
            -1
          }
      val systemCreatorMode : CreatorMode?
      if (bundle.containsKey("systemCreatorMode")) {
        if (Parcelable::class.java.isAssignableFrom(CreatorMode::class.java) || Serializable::class.java.isAssignableFrom(CreatorMode::class.java)) {
          // The cast is to a nullable type, so an explicit null stored under the key reaches the
          // null check below instead of failing inside the cast.
          systemCreatorMode = bundle.get("systemCreatorMode") as CreatorMode?
          if (systemCreatorMode == null) {
            throw IllegalArgumentException("Argument \"systemCreatorMode\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(CreatorMode::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        systemCreatorMode = CreatorMode.ADD
      }
      return SystemCreatorActivityArgs(systemDatabaseId, systemCreatorMode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SystemCreatorActivityArgs {
      val systemDatabaseId : Long?
      if (savedStateHandle.contains("systemDatabaseId")) {
        // A key that is present but holds null is rejected, because the id field is a non-null
        // Long and cannot carry null.
        systemDatabaseId = savedStateHandle["systemDatabaseId"]
        if (systemDatabaseId == null) {
          throw
              IllegalArgumentException("Argument \"systemDatabaseId\" of type long does not support null values")
        }
      } else {
        systemDatabaseId = -1
      }
      val systemCreatorMode : CreatorMode?
      if (savedStateHandle.contains("systemCreatorMode")) {
        if (Parcelable::class.java.isAssignableFrom(CreatorMode::class.java) || Serializable::class.java.isAssignableFrom(CreatorMode::class.java)) {
          systemCreatorMode = savedStateHandle["systemCreatorMode"]
          if (systemCreatorMode == null) {
            throw IllegalArgumentException("Argument \"systemCreatorMode\" is marked as non-null but was passed a null value")
          }
        } else {
          throw UnsupportedOperationException(CreatorMode::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        systemCreatorMode = CreatorMode.ADD
      }
      return SystemCreatorActivityArgs(systemDatabaseId, systemCreatorMode)
    }
  }
}
