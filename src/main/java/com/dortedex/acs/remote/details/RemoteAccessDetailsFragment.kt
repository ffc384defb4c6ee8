package com.dortedex.acs.remote.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModelProvider
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.oauth.AuthorizationHeader

/**
 * The remote access drawer (left side): the signed-in cloud account's email and name, the remote
 * access service level, a link to the account's web profile and signing out.
 */
class RemoteAccessDetailsFragment : NavigationBaseFragment() {

    private val mainViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]
    }

    // The view model's models, which it listens to: a view model kept for a recreated fragment
    // keeps the models that it was built with.
    private val subscriptionModel get() = viewModel.remoteAccessSubscriptionModel
    private val accountModel get() = viewModel.myAxisAccountModel
    private lateinit var viewModel: RemoteAccessDetailsViewModel
    private val callbacks = mutableListOf<Pair<ObservableField<String>, Observable.OnPropertyChangedCallback>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = createViewModel {
            RemoteAccessDetailsViewModel(
                RemoteAccessSubscriptionModel(AuthorizationHeader()),
                MyAxisAccountModel(AuthorizationHeader()),
                getString(R.string.remote_access_details_failed),
                getString(R.string.remote_access_details_loading),
                requireActivity().application
            )
        }
        val root = inflater.inflate(R.layout.fragment_remote_access_details, container, false)
        show(viewModel.accountText, root.findViewById(R.id.remote_access_account))
        show(viewModel.nameText, root.findViewById(R.id.remote_access_name))
        show(viewModel.serviceLevelText, root.findViewById(R.id.remote_access_service_level))
        root.findViewById<View>(R.id.remote_access_profile_button).setOnClickListener { viewModel.openMyAxisProfileWeb() }
        root.findViewById<View>(R.id.remote_access_sign_out_button).setOnClickListener { mainViewModel.signOutClicked() }
        viewModel.launchMyAxisWeb.observe(viewLifecycleOwner) { startActivity(it) }

        // The panel lies under manage systems from its start, signed in or not: it asks for the
        // account and the service level each time it is opened.
        mainViewModel.sideViewVisible.observe(viewLifecycleOwner) { visible ->
            if (visible == true) {
                subscriptionModel.getRemoteAccessSubscriptionAsync()
                accountModel.getAccountAsync()
            }
        }
        return root
    }

    /** Keeps [view] showing [field]; the models report on a background thread. */
    private fun show(field: ObservableField<String>, view: TextView) {
        view.text = field.get()
        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                view.post { view.text = field.get() }
            }
        }
        field.addOnPropertyChangedCallback(callback)
        callbacks += field to callback
    }

    override fun onDestroyView() {
        callbacks.forEach { (field, callback) -> field.removeOnPropertyChangedCallback(callback) }
        callbacks.clear()
        subscriptionModel.cancelOngoingRequest()
        accountModel.cancelOngoingRequest()
        super.onDestroyView()
    }
}
