/*
 * Shows the bundled open source licenses in a web view, sets the toolbar to a titled back button
 * and hides the navigation view. The HTML comes from SoftwareLicensesModel already base64-encoded,
 * which is why loadData is told "base64".
 */
package com.dortedex.acs.navigation.help.licensesandprivacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.databinding.FragmentLicensesBinding
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.lib.log.AxisLog

class SoftwareLicensesFragment : Fragment() {
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.let {
            ViewModelProvider(it)[MainActivityViewModel::class.java]
        } ?: ViewModelProvider(this)[MainActivityViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AxisLog.i("Show software licenses view")
        val binding = DataBindingUtil.inflate<FragmentLicensesBinding>(inflater, R.layout.fragment_licenses, container, false).apply {
            val licenses = SoftwareLicensesModel.getLicensesHTMLAsBase64(requireContext().assets)
            this.licensesContent.apply {
                // The charset matches the UTF-8 bytes that the model encodes.
                loadData(licenses, "text/html; charset=utf-8", "base64")
                settings.apply {
                    // A wide viewport with overview mode fits the page to the screen width, and
                    // the zoom controls let the user enlarge it.
                    useWideViewPort = true
                    loadWithOverviewMode = true
                    builtInZoomControls = true
                }
            }

            // Binds to the view lifecycle rather than the fragment's, since the fragment can
            // outlive its view.
            lifecycleOwner = viewLifecycleOwner
        }

        mainViewModel.apply {
            setToolbarContent(ToolbarContent(
                title = resources.getString(R.string.more_software_licenses_list_item),
                navigationIcon = ToolbarIconResource(R.drawable.ic_back) { activity?.onBackPressedDispatcher?.onBackPressed() }
            ))
            navViewVisible(false)
        }

        return binding.root
    }
}
