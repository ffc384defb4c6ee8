/*
 * Shows a screen explaining microphone use, asks for the RECORD_AUDIO permission when the button
 * is tapped, and closes once the system answers. Any non-empty result for its own request code is
 * stored as a decision having been made, whether the permission was granted or denied. Opening and
 * closing use paired slide-and-fade animations.
 */
package com.dortedex.acs.notifications.doorstation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortedex.acs.BaseActivity;
import com.dortedex.acs.R;
import com.dortedex.acs.application.SharedPrefsHelper;

public class DoorStationMicPermissionActivity extends BaseActivity {

    private static final int RECORDING_PERMISSION_REQUEST_CODE = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorstation_mic_permission);

    }

    public void onGotItButtonClicked(View view) {
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                RECORDING_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the request was interrupted without an answer, so the
        // decision flag stays unset.
        if (grantResults.length > 0
                && requestCode == RECORDING_PERMISSION_REQUEST_CODE) {
            SharedPrefsHelper.getInstance().setHasMicPermissionDecisionBeenMade(true);
        }
        // Closes on every result, including other request codes and interrupted requests.
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // Set after super.finish() so the slide-out exit applies to every close that goes through
        // finish().
        overridePendingTransition(R.anim.fade_in, R.anim.fade_and_slide_out_bottom);
    }

    public static void startWithTransition(Activity mainActivity) {
        Intent micPermissionIntent = new Intent(mainActivity, DoorStationMicPermissionActivity.class);
        mainActivity.startActivity(micPermissionIntent);
        // Called on the launching activity right after startActivity, so its slide-in mirrors the
        // slide-out set in finish().
        mainActivity.overridePendingTransition(R.anim.fade_and_slide_in_bottom, R.anim.fade_out);
    }
}
