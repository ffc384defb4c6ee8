/*
 * Shows an explanation screen before asking for microphone access, then records in shared
 * preferences that the user has decided and closes itself. Start it through startWithTransition so
 * its slide-in animation pairs with the fade-and-slide-out that finish plays.
 */
package com.dortedex.acs.doorstation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.dortedex.acs.BaseActivity;
import com.dortedex.acs.R;
import com.dortedex.acs.application.SharedPrefsHelper;

public class DoorStationMicPermissionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorstation_mic_permission);
    }

    public void onGotItButtonClicked(View view) {
        // 999 is the request code that onRequestPermissionsResult matches.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 999);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as for an interrupted request, leaves the decision unrecorded;
        // the activity finishes either way.
        if (grantResults.length > 0 && requestCode == 999) {
            SharedPrefsHelper.getInstance().setHasMicPermissionDecisionBeenMade(true);
        }

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, every close that goes through finish plays the exit
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_and_slide_out_bottom);
    }

    public static void startWithTransition(Activity activity) {
        Intent startIntent = new Intent(activity, DoorStationMicPermissionActivity.class);
        activity.startActivity(startIntent);
        activity.overridePendingTransition(R.anim.fade_and_slide_in_bottom, R.anim.fade_out);
    }
}
