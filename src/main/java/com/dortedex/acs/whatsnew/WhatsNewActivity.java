package com.dortedex.acs.whatsnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.acs.R;

/**
 * Activity for the Whats New screen.
 */
public class WhatsNewActivity extends AppCompatActivity {

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState(Bundle)}.  <b><i>Note: Otherwise it is null.</i></b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain whats_new_fragment_container, which showFragment adds into.
        setContentView(R.layout.activity_whats_new);

        showFragment();
    }

    /**
     * Starts the {@link WhatsNewActivity}.
     *
     * @param context The context to start the Activity from
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, WhatsNewActivity.class));
    }

    /**
     * Click handler for the close button. Should be supplied in xml like this:
     * android:onClick="onCloseButtonClicked".
     */
    public void onCloseButtonClicked(View view) {
        // Must stay public with a single View parameter, because the xml onClick attribute finds
        // this method by its name.
        finish();
    }

    /**
     * Displays the fragment that shows the contents of whats new.
     */
    private void showFragment() {
        // After recreation the fragment manager restores the fragment under its tag. This check
        // stops a second copy being added on top.
        if (getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.FRAGMENT_TAG) == null) {
            final WhatsNewFragment fragment = new WhatsNewFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.whats_new_fragment_container, fragment, WhatsNewFragment.FRAGMENT_TAG)
                    .commit();
        }
    }
}
