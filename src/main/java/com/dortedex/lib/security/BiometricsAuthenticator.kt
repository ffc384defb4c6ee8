/*
 * Checks whether the device can authenticate the user, and shows a system prompt that runs a
 * caller's action on success or reports failure. The allowed authenticators are chosen once, based
 * on the manufacturer. The same value serves both the capability check and the prompt, so the
 * check matches what the prompt will accept.
 */
package com.dortedex.lib.security

import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.dortedex.lib.log.AxisLog
import java.util.Locale

object BiometricsAuthenticator {
    private val supportedManufacturers = listOf("samsung", "google", "oneplus")
    /**
     * Computed on first use only. The manufacturer is lowercased with Locale.ROOT so that matching
     * it against the fixed list does not depend on the device locale. Device credential is allowed
     * in both branches.
     */
    private val authenticators: Int by lazy {
        return@lazy if (Build.MANUFACTURER.lowercase(Locale.ROOT) in supportedManufacturers) {
            BIOMETRIC_WEAK or DEVICE_CREDENTIAL
        } else {
            AxisLog.d("Weak biometrics not supported by device, proceeding with device credentials only.")
            DEVICE_CREDENTIAL
        }
    }

    interface BiometricProtectedAction {
        fun execute()
        fun failed()
    }

    @JvmStatic
    fun isBiometricAuthPossible(context: Context): Boolean {
        // Any result other than success yields false, including codes not listed here.
        return when (BiometricManager.from(context).canAuthenticate(authenticators)) {
            BiometricManager.BIOMETRIC_SUCCESS -> true
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                AxisLog.d("No biometric hardware on this device.")
                false
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                AxisLog.d("Biometric HW unavailable.")
                false
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                AxisLog.d("The user has not registered biometric credentials")
                false
            }
            else -> false
        }
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun showBiometricAuthenticationDialog(title: String, action: BiometricProtectedAction, fragmentActivity: FragmentActivity) {
        // No negative button is set, which the library accepts only because device credential is
        // always among the allowed authenticators.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setAllowedAuthenticators(authenticators)
            .build()

        val prompt = BiometricPrompt(
            fragmentActivity,
            MainExecutor(),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    action.execute()
                }

                // Errors include the user cancelling the dialog, and failed() runs before the log
                // line is written.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    action.failed()
                    AxisLog.w("Biometric authentication failed with code: $errorCode msg: $errString")
                }
            }
        )

        prompt.authenticate(promptInfo)
    }
}
