/*
 * Shows the report-a-problem screen: it builds a ReportAProblemViewModel backed by an account
 * lookup, binds it to the layout and reacts to two of its outputs. When the view model's state
 * becomes DONE, the layout animates to the "done" constraints. When the packed share intent
 * arrives, the fragment starts it and remembers that it did, so the next onResume closes the
 * screen. The toolbar is reduced to a close icon and the nav view is hidden while the screen is
 * shown. On view destruction the account request is cancelled, except during a configuration
 * change.
 */
package com.dortedex.acs.navigation.help.reportaproblem

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.databinding.FragmentReportAProblemBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.details.MyAxisAccountModel
import com.dortedex.lib.log.AxisLog

class ReportAProblemFragment : Fragment() {

    private lateinit var viewModel: ReportAProblemViewModel
    private var binding: FragmentReportAProblemBinding? = null
    /**
     * Uses the activity-scoped instance when attached, so the toolbar and nav-view changes below
     * reach the activity's shared state; it falls back to a fragment-scoped instance otherwise.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.let {
            ViewModelProvider(it).get(MainActivityViewModel::class.java)
        } ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }
    /**
     * Set only when the share intent is launched; onResume reads it to tell "returned from
     * sharing" apart from an ordinary resume.
     */
    private var systemReportHandled: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        AxisLog.i("Show report a problem view")

        //setup view model
        viewModel = createViewModel {
            // The lambda only assembles dependencies: a fresh AuthorizationHeader feeds the
            // account model, which the view model starts querying in its init.
            val application = requireActivity().application
            val authorizationHeader = AuthorizationHeader()
            val myAxisAccountModel = MyAxisAccountModel(authorizationHeader)
            ReportAProblemViewModel(application, myAxisAccountModel)
        }

        // setup view bindings
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_report_a_problem, container, false)
        binding?.let { binding ->
            viewModel.eventDataCollectedAndPacked.observe(viewLifecycleOwner, {
                systemReportHandled = true
                // start the share activity on the UI thread
                requireActivity().runOnUiThread(Runnable {
                    startActivity(it)
                })
            })
            binding.viewModel = viewModel
            binding.lifecycleOwner = viewLifecycleOwner

            //setup constraint set for animation
            context?.let {
                // The cloned set holds the constraints of the done layout; applying it to the
                // progress layout repositions the existing views instead of inflating new ones.
                val set = ConstraintSet()
                set.clone(it, R.layout.fragment_report_a_problem_done)

                // animate
                viewModel.state.observe(viewLifecycleOwner, {
                    // Only DONE animates; ONGOING leaves the initial layout in place.
                    if (it == ReportAProblemViewModel.State.DONE) {
                        TransitionManager.beginDelayedTransition(
                            binding.root.findViewById(R.id.report_problem_constraint_layout_progress)
                        )
                        set.applyTo(
                            binding.root.findViewById(R.id.report_problem_constraint_layout_progress)
                        )
                    }
                })
            }
        }

        // setup main view
        mainViewModel.setToolbarContent(
            ToolbarContent(
                title = "",
                navigationIcon = ToolbarIconResource(R.drawable.ic_close) {
                    // The close icon goes through the back dispatcher, so it behaves exactly like
                    // a system back press.
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            )
        )

        // Nothing in this fragment shows the nav view again.
        mainViewModel.navViewVisible(false)

        return binding?.root
    }

    override fun onResume() {
        // Resuming after the share activity was started means the report has been handled, so leave this view
        super.onResume()
        if (systemReportHandled) {
            // Posting defers the back press until after onResume has returned, rather than
            // navigating inside the lifecycle callback.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model can outlive the view, so the pending account request is stopped here,
        // except across a configuration change, where the view model and its request are kept.
        if (activity?.isChangingConfigurations != true) viewModel.cancel()
        // Drops the binding so the destroyed view hierarchy is not retained.
        binding = null
    }

}
