/*
 * Hosts the debug settings screen. onCreate inflates the layout, sets the toolbar as the action
 * bar with a back icon, then adds DebugPreferenceFragment to fragment_container. Tapping the
 * toolbar's home button finishes the activity.
 */
package com.dortedex.acs.debug

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dortedex.acs.R

class DebugPreferenceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_debug_preference)
        initToolbar()
        beginFragmentTransaction()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.topToolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back)
    }

    private fun beginFragmentTransaction() {
        // After recreation the fragment manager restores the tagged fragment itself, so adding
        // only when the tag lookup is null avoids stacking a second copy.
        if (supportFragmentManager.findFragmentByTag(DebugPreferenceFragment.TAG) == null) {
            val prefFragment = DebugPreferenceFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, prefFragment, DebugPreferenceFragment.TAG)
                .commit()
        }
    }

    companion object {

        @JvmStatic
        fun getStartIntent(activity: Activity): Intent {
            return Intent(activity, DebugPreferenceActivity::class.java)
        }
    }
}
