/*
 * Decides whether a system's server API version is accepted, and limits how often the warning
 * dialog for an unaccepted version appears. shouldShowUnsupportedApiDialog combines the version
 * check with a once-per-week limit read from SharedPrefsHelper. showUnsupportedApiDialog shows the
 * dialog and writes the timestamp that this limit reads; both sides use seconds.
 */
package com.dortedex.acs.helpers;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.dortedex.acs.R;
import com.dortedex.acs.application.SharedPrefsHelper;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment;

public class ApiVersionValidateHelper {

    public static final String UNSUPPORTED_API_DIALOG_FRAGMENT_TAG = "unsupported_api_dialog_tag";
    private static final Version[] SUPPORTED_VERSIONS = new Version[] {
            Version.fromString("1.0"),
            Version.fromString("2.0")
    };
    private static final int WEEK_IN_SECONDS = 7 * 24 * 60 * 60;

    /**
     * Returns true at the first entry of SUPPORTED_VERSIONS for which hasSameMajor reports a
     * match, and false when no entry matches.
     */
    public static boolean isServerVersionValid(Version serverVersion) {
        for (Version v : SUPPORTED_VERSIONS) {
            if (serverVersion.hasSameMajor(v)) {
                return true;
            }
        }
        return false;
    }

    public static void showUnsupportedApiDialog(FragmentActivity activity, com.dortedex.acs.data.System system, DialogInterface.OnClickListener callback) {
        OkDialogSupportFragment.showDialog(
                activity.getString(R.string.unsupported_api_version_title),
                activity.getString(R.string.unsupported_api_version_message),
                UNSUPPORTED_API_DIALOG_FRAGMENT_TAG,
                activity.getSupportFragmentManager(),
                callback);
        // Stored in seconds to match the comparison in shouldShowUnsupportedApiDialog.
        SharedPrefsHelper.getInstance().setSystemLastShownApiWarning(system.getSystemId(), System.currentTimeMillis() / 1000);
    }

    public static boolean shouldShowUnsupportedApiDialog(com.dortedex.acs.data.System system) {
        int currentTimeSeconds = (int) (System.currentTimeMillis() / 1000);
        // Math.abs makes a clock moved backwards count as elapsed time too. Example: last shown at
        // 1,000,000 s and now 1,604,801 s gives 604,801, just over WEEK_IN_SECONDS (604,800), so
        // the dialog is due if the version is unsupported.
        return !isServerVersionValid(system.getVersion()) &&
                WEEK_IN_SECONDS < Math.abs(currentTimeSeconds - SharedPrefsHelper.getInstance().getLastDisplayedApiWarning(system.getSystemId()));
    }
}
