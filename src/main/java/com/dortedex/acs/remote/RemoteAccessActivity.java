/*
 * Shows the remote access screen with a close-icon toolbar and the remote access details fragment.
 * The sign-out button opens a two-button confirmation dialog. On yes, it clears the stored account
 * data through the content resolver, logs the sign-out and closes the activity.
 */
package com.dortedex.acs.remote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dortedex.acs.BaseActivity;
import com.dortedex.acs.R;
import com.dortedex.acs.analytics.events.AnalyticsRemoteAccess;
import com.dortedex.acs.database.MyAxisSignOutHelper;
import com.dortedex.acs.remote.details.RemoteAccessDetailsFragment;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment;

public class RemoteAccessActivity extends BaseActivity {

    private static final String SIGN_OUT_DIALOG_FRAGMENT_TAG = "SIGN_OUT_DIALOG_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_access);
        Toolbar toolbar = findViewById(R.id.topToolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.remote_access_title);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setSupportActionBar(toolbar);

        // A null state means first creation. After recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            RemoteAccessDetailsFragment fragment = new RemoteAccessDetailsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "REMOTE_ACCESS_DETAILS_FRAGMENT")
                    .commit();
        }
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, RemoteAccessActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only acts for the sign-out button's id; any other view passed in does nothing beyond the log
     * line.
     */
    public void SignOut(View v) {
        AxisLog.i("Signing out from MyAxis");
        if (v.getId() == R.id.sign_out_button) {
            TwoButtonsDialogSupportFragment.showDialog(
                    getString(R.string.myaxis_sign_out_title),
                    getString(R.string.myaxis_sign_out_message),
                    getString(R.string.app_yes),
                    getString(R.string.app_no),
                    SIGN_OUT_DIALOG_FRAGMENT_TAG,
                    getSupportFragmentManager(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only for the yes button, since the no button gets a null
                            // listener. Account data is cleared before logging and finishing, so
                            // the activity closes only after clean-up has been called.
                            MyAxisSignOutHelper.INSTANCE.cleanUpMyAxisAccountData(getContentResolver());
                            AnalyticsRemoteAccess.logSignOutEvent();
                            finish();
                        }
                    }, null);
        }
    }
}
