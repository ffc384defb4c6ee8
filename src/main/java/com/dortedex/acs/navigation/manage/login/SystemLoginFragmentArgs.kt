/*
 * Carries the four navigation arguments for the login screen and converts them to and from a
 * Bundle or a SavedStateHandle under the same string keys. Both readers check each key on its own
 * and fall back to -1 or null when it is absent, so a partly filled source yields a mix of stored
 * and default values.
 */
package com.dortedex.acs.navigation.manage.login

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * With no arguments this equals the result of reading an empty Bundle: id -1 and null address,
 * port and servername.
 */
data class SystemLoginFragmentArgs(
  val systemDatabaseId: Long = -1,
  val address: String? = null,
  val port: String? = null,
  val servername: String? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // These keys must match those read in fromBundle; renaming only one side makes that value
    // silently fall back to its default.
    result.putLong("systemDatabaseId", this.systemDatabaseId)
    result.putString("address", this.address)
    result.putString("port", this.port)
    result.putString("servername", this.servername)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("systemDatabaseId", this.systemDatabaseId)
    result.set("address", this.address)
    result.set("port", this.port)
    result.set("servername", this.servername)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SystemLoginFragmentArgs {
      // Sets the loader the Bundle uses when it unparcels its stored values, before any getter
      // runs.
      bundle.setClassLoader(SystemLoginFragmentArgs::class.java.classLoader)
      val __systemDatabaseId : Long
      if (bundle.containsKey("systemDatabaseId")) {
        __systemDatabaseId = bundle.getLong("systemDatabaseId")
      } else {
        __systemDatabaseId = -1L
      }
      val __address : String?
      if (bundle.containsKey("address")) {
        __address = bundle.getString("address")
      } else {
        __address = null
      }
      val __port : String?
      if (bundle.containsKey("port")) {
        __port = bundle.getString("port")
      } else {
        __port = null
      }
      val __servername : String?
      if (bundle.containsKey("servername")) {
        __servername = bundle.getString("servername")
      } else {
        __servername = null
      }
      return SystemLoginFragmentArgs(__systemDatabaseId, __address, __port, __servername)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        SystemLoginFragmentArgs {
      val __systemDatabaseId : Long?
      if (savedStateHandle.contains("systemDatabaseId")) {
        __systemDatabaseId = savedStateHandle["systemDatabaseId"]
        // Unlike the Bundle path, a key that is present with a null value throws instead of
        // defaulting: a handle holding systemDatabaseId = null raises IllegalArgumentException
        // rather than giving -1.
        if (__systemDatabaseId == null) {
          throw IllegalArgumentException("Argument \"systemDatabaseId\" of type long does not support null values")
        }
      } else {
        __systemDatabaseId = -1L
      }
      val __address : String?
      if (savedStateHandle.contains("address")) {
        __address = savedStateHandle["address"]
      } else {
        __address = null
      }
      val __port : String?
      if (savedStateHandle.contains("port")) {
        __port = savedStateHandle["port"]
      } else {
        __port = null
      }
      val __servername : String?
      if (savedStateHandle.contains("servername")) {
        __servername = savedStateHandle["servername"]
      } else {
        __servername = null
      }
      return SystemLoginFragmentArgs(__systemDatabaseId, __address, __port, __servername)
    }
  }
}
