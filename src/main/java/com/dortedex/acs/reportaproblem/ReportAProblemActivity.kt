/*
 * Hosts the report-a-problem screen: it binds the view model to the layout, animates the progress
 * layout into its done constraints once account loading finishes, and starts the share intent the
 * view model produces. Once that intent is started, systemReportHandled makes the next onResume
 * close the screen, so coming back from the share target leaves it. Back cancels the pending
 * account request before leaving.
 */
package com.dortedex.acs.reportaproblem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager

import com.dortedex.acs.BaseActivity
import com.dortedex.acs.R
import com.dortedex.acs.databinding.ActivityReportAProblemBinding
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.details.MyAxisAccountModel

class ReportAProblemActivity : BaseActivity() {

    companion object {
        /**
         * Plain launch with no extras; the view model loads what it needs itself.
         */
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, ReportAProblemActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private lateinit var viewModel: ReportAProblemViewModel

    // This boolean is used for closing the report a problem screen when app resumes.
    private var systemReportHandled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_a_problem)

        // The factory runs only when this activity has no view model yet, so the account request
        // started in the view model's init is not repeated on configuration changes.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val authorizationHeader = AuthorizationHeader()
                    val accountModel = MyAxisAccountModel(authorizationHeader)
                    return ReportAProblemViewModel(application, accountModel) as T
                }
            }
        ).get(ReportAProblemViewModel::class.java)

        // The flag is set before launching so that onResume, reached after the share screen
        // returns, finishes this activity.
        viewModel.eventDataCollectedAndPacked.observe(this, Observer { intent ->
            systemReportHandled = true
            runOnUiThread {
                startActivity(intent)
            }
        })

        val binding: ActivityReportAProblemBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_report_a_problem)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this

        // Holds the constraints of the done layout; applying them later rearranges the views
        // already on screen instead of inflating a new layout.
        val constraintLayoutDone = ConstraintSet()
        constraintLayoutDone.clone(
            this,
            R.layout.activity_report_a_problem_done
        )

        // Only DONE changes the screen; ONGOING leaves the progress layout as inflated. The
        // delayed transition animates the constraint swap.
        viewModel.state.observe(this, Observer { state ->
            if (state == ReportAProblemViewModel.State.DONE) {
                TransitionManager.beginDelayedTransition(findViewById(R.id.report_problem_constraint_layout_progress))
                constraintLayoutDone.applyTo(
                    findViewById(
                        R.id.report_problem_constraint_layout_progress
                    )
                )
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (systemReportHandled) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Cancels the account request that the view model started in its init.
        viewModel.cancel()
        super.onBackPressed()
    }
}
