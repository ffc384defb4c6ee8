/*
 * Reads debug-only switches from a private SharedPreferences file, and each switch reads as false
 * in non-debug builds whatever is stored. Preference keys and one default come from app resources,
 * resolved once when the companion object is first touched, so AcsApplication.context must already
 * be usable by then. Each query reopens the preferences file through getPrefs and reads a single
 * boolean.
 */
package com.dortedex.acs.navigation.more.debug

import android.content.Context
import android.content.SharedPreferences
import com.dortedex.acs.R
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.helpers.FeatureVisibilityHelper

class DebugPrefsHelper {
  companion object {
    const val DEBUG_PREFS_NAME = "debug_prefs"

    /**
     * These are evaluated eagerly at companion initialisation, not on each call.
     */
    private val USE_DEVELOPMENT_ACCWS_SERVER: String =
        AcsApplication.context.getString(R.string.use_accws_development_server_key)

    private val USE_WRONG_PASSWORD: String =
        AcsApplication.context.getString(R.string.use_wrong_password_key)

    private val USE_SRA_V2_STAGE: String =
        AcsApplication.context.getString(R.string.use_sra_v2_stage_key)

    private val FAKE_SRA_V2_DATA_EXCEEDING: String =
        AcsApplication.context.getString(R.string.fake_sra_v2_data_exceeding_key)

    private val FAKE_SRA_V2_DATA_LIMIT_REACHED: String =
        AcsApplication.context.getString(R.string.fake_sra_v2_data_limit_reached_key)

    /**
     * Only the development-server switch takes its default from resources; every other switch here
     * defaults to false.
     */
    private val USE_DEVELOPMENT_ACCWS_SERVER_DEFAULT: Boolean =
        AcsApplication.context.resources.getBoolean(R.bool.use_accws_development_server_default)

    private fun getPrefs(): SharedPreferences =
        AcsApplication.context.getSharedPreferences(DEBUG_PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The build check comes first, so a release build never reads the stored value.
     */
    fun isDevelopmentServerUsed() = if (FeatureVisibilityHelper.isDebugBuild()) {
      getPrefs().getBoolean(
          USE_DEVELOPMENT_ACCWS_SERVER, USE_DEVELOPMENT_ACCWS_SERVER_DEFAULT)
    }
    else {
      false
    }

    @JvmStatic
    fun shouldWrongPasswordBeUsed() = if (FeatureVisibilityHelper.isDebugBuild()) {
      getPrefs().getBoolean(USE_WRONG_PASSWORD, false)
    }
    else {
      false
    }

    /** The relay (SRA v2) stage environment instead of production; debug builds only. */
    fun isSraV2StageUsed() = FeatureVisibilityHelper.isDebugBuild() && getPrefs().getBoolean(USE_SRA_V2_STAGE, false)

    /** Fakes a relay data usage above the plan's limit; debug builds only. */
    fun shouldFakeSraV2DataExceeding() =
        FeatureVisibilityHelper.isDebugBuild() && getPrefs().getBoolean(FAKE_SRA_V2_DATA_EXCEEDING, false)

    /** Fakes a relay data usage that has reached the plan's limit; debug builds only. */
    fun shouldFakeSraV2DataLimitReached() =
        FeatureVisibilityHelper.isDebugBuild() && getPrefs().getBoolean(FAKE_SRA_V2_DATA_LIMIT_REACHED, false)
  }
}
