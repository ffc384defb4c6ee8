package com.dortedex.acs.navigation.manage.login

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.dortedex.acs.BaseActivity
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSystemCreator
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.databinding.FragmentSystemLoginBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.helpers.LogHelper
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.navigation.manage.create.CreatorMode
import com.dortedex.lib.log.AxisLog

/**
 * Show the login view for the given systemId, which should correspond to
 * a system that exists in the database.
 *
 * @param systemDatabaseId ID of the system that should be logged in to. Or -1 if directly logging into an address.
 * @param address If @p systemDatabaseId is -1, then this will be used as the ACS address instead. Null otherwise.
 * @param port If @p systemDatabaseId is -1, then this will be used as the ACS port instead. Null otherwise.
 */
class SystemLoginFragment : Fragment() {

    private val args: SystemLoginFragmentArgs by navArgs()

    private var binding: FragmentSystemLoginBinding? = null
    private lateinit var viewModel: SystemLoginViewModel

    private var isDiscovery = false

    private var loginSystem: SystemInfo? = null

    /**
     * With no attached activity this falls back to a fragment-scoped instance. That instance is
     * not the activity's, so toolbar and system updates made on it are not seen by the activity.
     */
    internal val mainViewModel by lazy {
        activity?.let { ViewModelProvider(it).get(MainActivityViewModel::class.java) }
            ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }

    /**
     * Runs for each value posted to requestSystemLogin. It is registered in onViewCreated, so
     * isDiscovery has already been set by onCreateView.
     */
    private val systemLoginObserver = Observer { systemLogin: SystemLoginEntity ->

        // Discovered systems need to keep track of the certificate fingerprint.
        var system = systemLogin.system

        // Address (discovery) logins take the fingerprint from BaseActivity.systemCertificate.
        // That value must be non-null here, or the !! throws.
        if (isDiscovery) {
            AnalyticsSystemCreator.logSystemVerificationSuccess(CreatorMode.DISCOVERY)

            // Get the "current" system certificate
            val systemCertificate = BaseActivity.systemCertificate!!
            val fingerprint = systemCertificate.fingerprint

            // Then we want to sync the certs for this new system
            mainViewModel.requestCertificateUpdate(system)

            // The fingerprint is added only to the copy that gets entered. The certificate update
            // above was requested with the system before the fingerprint was set.
            system = SystemInfo.Builder().fromSystem(system).fingerprint(fingerprint).build()
        }

        AxisLog.i("Successfully logged into ${LogHelper.getSystemTypeString(context, system.hasRemoteAccess())} "
                + "system: ${system.name} ")

        enterSystem(system)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = context ?: run {
            AxisLog.e("No context found when logging in!")
            return null
        }

        // -1 selects address login; any other id is read from the database. The result, null
        // included, is stored in loginSystem, and a null result means no view is created.
        val system = when {
            args.systemDatabaseId == -1L -> {
                // If we are not logging in to a system in the database, but instead want to
                // log in to an address, then create that system here.

                val address = args.address
                val port = args.port
                val servername = args.servername

                // All three arguments are required. A port that is not numeric makes toLong()
                // below throw NumberFormatException.
                if (address == null || port == null || servername == null) {
                    AxisLog.e("Bad args for system login!")
                    return null
                }
                // Set before the view exists; the login observer and the log line below depend on
                // it.
                isDiscovery = true
                SystemInfo.Builder()
                    .address(address)
                    .port(port.toLong())
                    .name(servername)
                    .build()
            }
            else -> SystemDatabaseReader(context.contentResolver).get(args.systemDatabaseId)
        }.also { loginSystem = it } ?: run {
            AxisLog.e("No system to log in to!")
            return null
        }

        AxisLog.i("System: ${system.name} is not logged in, show system login view " +
                "for ${LogHelper.getSystemTypeString(context, !isDiscovery)}")

        binding = DataBindingUtil.inflate<FragmentSystemLoginBinding>(
                inflater,
                R.layout.fragment_system_login,
                container,
                false
        ).also {
            // Bindings observe with the fragment view's lifecycle.
            it.lifecycleOwner = viewLifecycleOwner
        }

        return binding?.root
    }

    override fun onDestroyView() {
        // Cleared so the destroyed view hierarchy is not retained. onViewCreated and
        // onConfigurationChanged treat null as no view.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Properties are copied to locals so the null checks below smart-cast them.
        val localBinding = binding
        val context = context
        val system = loginSystem
        if (context == null) {
            AxisLog.e("Context was lost after view was created!")
            return
        } else if (localBinding == null) {
            AxisLog.e("Binding was lost after view was created!")
            return
        } else if (system == null) {
            AxisLog.e("System was lost after view was created!")
            return
        }

        // Without an InputMethodManager the view model is never created and the layout stays
        // unbound.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (imm == null) {
            AxisLog.e("Unable to get an InputMethodManager when showing login fragment!")
            return
        }
        viewModel = createViewModel {
            // Manage passed parameter(s) for ViewModel
            SystemLoginViewModel(requireActivity().application, system, mainViewModel.certificateListener, context.contentResolver)
        }

        // Hide the keyboard whenever the verification state changes
        viewModel.verificationInProgress.observe(viewLifecycleOwner) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        localBinding.loginViewModel = viewModel
        // The observer enters the system and navigates away from this fragment.
        viewModel.requestSystemLogin.observe(viewLifecycleOwner, systemLoginObserver)

        // The close icon behaves like the back button.
        mainViewModel.setToolbarContent(ToolbarContent(
                system.name,
                true,
                ToolbarIconResource(
                        iconImageResource = R.drawable.ic_close,
                        iconClickListener = {
                            requireActivity().onBackPressed()
                        }
                )
        ))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val bind = binding ?: return

        // Layout params are rebuilt from dimension resources so that values for the new
        // configuration apply to the existing views.
        bind.systemLoginTitle.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.login_input_height)
        ).apply {
            setMargins(
                    resources.getDimensionPixelSize(R.dimen.login_standard_margin),
                    resources.getDimensionPixelSize(R.dimen.login_inline_top_margin),
                    resources.getDimensionPixelSize(R.dimen.login_standard_margin),
                    resources.getDimensionPixelSize(R.dimen.login_inline_bottom_margin)
            )
        }

        bind.systemLoginUsernameEditText.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.login_input_height)
        ).apply {
            setMargins(
                    resources.getDimensionPixelSize(R.dimen.login_standard_margin),
                    resources.getDimensionPixelSize(R.dimen.login_inline_top_margin),
                    resources.getDimensionPixelSize(R.dimen.login_standard_margin),
                    resources.getDimensionPixelSize(R.dimen.login_inline_bottom_margin)
            )
            // New params carry no rules, so the placement below the shimmer container must be
            // added again.
            addRule(RelativeLayout.BELOW, bind.shimmerContainer.id)
        }

        bind.loginViewContainer.layoutParams = FrameLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.login_view_width),
                FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    /**
     * When the login view should be left we also need to notify the
     * [MainActivityViewModel] of the new available [SystemInfo] and navigate
     * out of the login fragment
     *
     * @param system The system that should be entered.
     */
    private fun enterSystem(system: SystemInfo) {
        // If the view is already gone, navigation is skipped, but the system is still entered.
        view?.let {
            it.findNavController().navigate(
                    SystemLoginFragmentDirections.actionSystemLoginToMultiview()
            )
        }
        mainViewModel.enterSystemDirectly(system)
    }
}
