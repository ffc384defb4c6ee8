/*
 * Turns authentication callbacks into analytics events logged through DataAnalyticsManager under
 * the AUTH category, always with EventType.INFO. Each callback derives a Status from its
 * AuthResult or input, may build a Bundle of parameters, and makes exactly one logEvent call.
 * Sign-in outcomes reuse the shared CoreEvent.SIGN_IN, while the other events, parameter keys and
 * the placeholder value come from private enums nested in the class. The hook keeps no state of
 * its own, so the callbacks may arrive in any order.
 */
package com.dortedex.auth.analytics

import android.os.Bundle

import com.dortedex.authenticator.domain.AuthError
import com.dortedex.authenticator.domain.SessionRevocationError
import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.authenticator.domain.valueobject.RedirectInfo
import com.dortedex.authenticator.domain.valueobject.StorageType
import com.dortedex.authenticator.telemetry.TelemetryHook
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.ParamValue
import com.dortedex.lib.analytics.events.Status
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreEvent
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putBoolean
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.analytics.events.validParamValueId

/**
 * Implementation of [TelemetryHook].
 *
 * This hook records authentication events and forwards them to the
 * [DataAnalyticsManager] under the [CoreCategory.AUTH] category.
 *
 * Supported event types:
 * - `SIGN_IN` / `SIGN_IN_CANCELLED`
 * - `TOKEN_REVOCATION`, `TOKEN_REFRESH`
 * - `REDIRECT`, `SESSION_EXPIRED`, `STORAGE_CREATION`
 *
 * @property analyticsManager Analytics manager instance used to log the events.
 *
 * @see TelemetryHook
 * @see DataAnalyticsManager
 */
class AuthTelemetryHook(
  private val analyticsManager: DataAnalyticsManager = DataAnalyticsManager.getInstance(),
) : TelemetryHook {

  override fun onRevokeSession(result: AuthResult<SessionRevocationError, Unit>) {
    // An error result is logged with its telemetryMessage as the error detail, while a success
    // carries no message.
    val status = when (result) {
      is AuthResult.Error -> Status.error(result.value.telemetryMessage)
      is AuthResult.Success -> Status.success()
    }
    analyticsManager.logEvent(
      category = CoreCategory.AUTH,
      event = ACSEvent.TOKEN_REVOCATION,
      eventType = EventType.INFO,
      status = status,
    )
  }

  override fun onTokenRefresh(result: AuthResult<AuthError, Unit>) {
    // This is the same mapping as session revocation, so refresh successes and failures share one
    // event and differ only in status.
    val status = when (result) {
      is AuthResult.Error -> Status.error(result.value.telemetryMessage)
      is AuthResult.Success -> Status.success()
    }
    analyticsManager.logEvent(
      category = CoreCategory.AUTH,
      event = ACSEvent.TOKEN_REFRESH,
      eventType = EventType.INFO,
      status = status,
    )
  }

  override fun onSessionExpire() {
    // Expiry has no result to report, so the event is logged without any status.
    analyticsManager.logEvent(
      category = CoreCategory.AUTH,
      event = ACSEvent.SESSION_EXPIRED,
      eventType = EventType.INFO,
    )
  }

  /**
   * Cancellation is logged as its own event with no status, so sign-ins the user abandoned are not
   * counted as SIGN_IN failures. Every other error is logged as SIGN_IN with the error's
   * telemetryMessage.
   */
  override fun onAuthenticate(result: AuthResult<AuthError, Unit>) =
    when (result) {
      is AuthResult.Success -> analyticsManager.logEvent(
        category = CoreCategory.AUTH,
        event = CoreEvent.SIGN_IN,
        eventType = EventType.INFO,
        status = Status.success(),
      )

      is AuthResult.Error -> if (result.value is AuthError.UserCancelled) {
        analyticsManager.logEvent(
          category = CoreCategory.AUTH,
          event = ACSEvent.SIGN_IN_CANCELLED,
          eventType = EventType.INFO,
        )
      } else {
        analyticsManager.logEvent(
          category = CoreCategory.AUTH,
          event = CoreEvent.SIGN_IN,
          eventType = EventType.INFO,
          status = Status.error(result.value.telemetryMessage),
        )
      }
    }

  override fun onRedirect(redirectInfo: RedirectInfo) {
    val paramBundle = Bundle().apply {
      // A null scheme is still reported, as the MISSING value's analyticsId, so the SCHEME key is
      // always present in the bundle.
      redirectInfo.scheme?.let {
        putString(ACSParam.SCHEME, it)
      } ?: putString(ACSParam.SCHEME, ACSParamValue.MISSING.analyticsId)

      putBoolean(ACSParam.HAS_CODE, redirectInfo.hasCode)
    }
    // The outcome depends only on hasCode. A redirect that has a scheme but no code is still
    // logged as an error with a fixed message.
    analyticsManager.logEvent(
      category = CoreCategory.AUTH,
      event = ACSEvent.REDIRECT,
      params = paramBundle,
      eventType = EventType.INFO,
      status = if (redirectInfo.hasCode) Status.success() else Status.error("Missing code in redirect"),
    )
  }

  override fun onAuthStorageCreated(storageType: StorageType) {
    val params = Bundle().apply {
      // Only the storage type's telemetryName is sent as a parameter, and the event has no status.
      putString(ACSParam.STORAGE_TYPE, storageType.telemetryName)
    }
    analyticsManager.logEvent(
      category = CoreCategory.AUTH,
      event = ACSEvent.STORAGE_CREATION,
      params = params,
      eventType = EventType.INFO,
    )
  }

  /**
   * These are auth events not covered by CoreEvent. Each constant's analyticsId is computed once
   * from validEventId() when the enum is initialized.
   */
  private enum class ACSEvent : Event {
    REDIRECT,
    SESSION_EXPIRED,
    SIGN_IN_CANCELLED,
    TOKEN_REFRESH,
    TOKEN_REVOCATION,
    STORAGE_CREATION,
    ;

    override val analyticsId: String = validEventId()
  }

  private enum class ACSParam : Param {
    SCHEME,
    HAS_CODE,
    STORAGE_TYPE,
    ;

    override val analyticsId: String = validParamId()
  }

  /**
   * This is the placeholder value sent when the redirect scheme is null.
   */
  private enum class ACSParamValue : ParamValue {
    MISSING,
    ;

    override val analyticsId: String = validParamValueId()
  }
}
