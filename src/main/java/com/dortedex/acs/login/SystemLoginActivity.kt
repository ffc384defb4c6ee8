/*
 * Hosts the system login screen. The static launcher puts a system id in the intent, and onCreate
 * sets up the toolbar with a close icon and adds the login fragment built from that id. The
 * fragment reports back through the listener methods. On success, multiview opens with the
 * system's database id and cameras and this activity finishes; on failure an error dialog is
 * shown, unless the error type is CANCELLED.
 */
package com.dortedex.acs.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dortedex.acs.BaseActivity
import com.dortedex.acs.R
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.System
import com.dortedex.acs.helpers.IntentHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment

class SystemLoginActivity : BaseActivity(), SystemLoginFragment.SystemLoginFragmentListener {
    companion object {
        fun startActivity(activity: Activity, systemId: Long) {
            val intent = Intent(activity, SystemLoginActivity::class.java)
            intent.putExtra(IntentHelper.EXTRA_SYSTEM_ID_KEY, systemId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_login)

        topToolbar = findViewById(R.id.topToolbar)
        topToolbar.setNavigationIcon(R.drawable.ic_close)
        topToolbar.title = resources.getString(R.string.system_login_title)

        setSupportActionBar(topToolbar)

        startSystemLoginFragment()
    }

    override fun onLoginSuccess(system: System, cameras: List<Camera>) {
        AxisLog.d("System login is complete, proceed to multiview")
        IntentHelper.startMultiview(this, system.databaseId, cameras)
        finish()
    }

    override fun onLoginFailed(system: System, errorData: ErrorData) {
        // A CANCELLED error returns without feedback; any other type shows an OK dialog whose
        // title and message come from the error's string resource ids.
        if (errorData.type == ErrorData.ErrorType.CANCELLED) {
            AxisLog.d("Verification was cancelled, don't report back any error.")
            return
        }

        OkDialogSupportFragment.showDialog(getString(errorData.getUiTitleId()),
                getString(errorData.getUiMessageId()), "ERROR_DIALOG_FRAGMENT", supportFragmentManager)
    }

    private fun startSystemLoginFragment() {
        // Checking the tag first means a fragment the manager has already restored, for example
        // after a configuration change, is reused instead of a second one being added to the
        // container. If the extra is missing, -1 is passed as the id.
        if (supportFragmentManager.findFragmentByTag("SystemLoginFragmentTag") == null) {
            val systemLoginFragment = SystemLoginFragment()
            systemLoginFragment.arguments = SystemLoginFragment.createFragmentArguments(
                    intent.getLongExtra(IntentHelper.EXTRA_SYSTEM_ID_KEY, -1))
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, systemLoginFragment, "SystemLoginFragmentTag")
                    .commit()
        }
    }
}
