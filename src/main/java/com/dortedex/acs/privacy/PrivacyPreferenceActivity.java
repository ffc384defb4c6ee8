/*
 * Hosts the privacy settings screen. It sets up a toolbar with a back icon and a title, then adds
 * the privacy preference fragment under its tag. The toolbar's navigation tap arrives as
 * android.R.id.home and closes the activity.
 */
package com.dortedex.acs.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortedex.acs.R;

public class PrivacyPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_preference);

        initToolbar();
        beginFragmentTransaction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the launch intent only; callers start it themselves.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, PrivacyPreferenceActivity.class);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.topToolbar);
        setSupportActionBar(toolbar);
        // If the layout has no toolbar, findViewById returns null and the icon and title are
        // skipped.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle(R.string.privacy_view_title);

        }
    }

    private void beginFragmentTransaction() {
        // On recreation the fragment manager restores the tagged fragment itself, so a new one is
        // only added when none exists.
        if (getSupportFragmentManager().findFragmentByTag(PrivacyPreferenceFragment.TAG) == null) {
            PrivacyPreferenceFragment fragment = new PrivacyPreferenceFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, PrivacyPreferenceFragment.TAG)
                    .commit();
        }
    }
}
