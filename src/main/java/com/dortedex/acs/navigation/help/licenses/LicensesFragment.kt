/*
 * Shows the software licenses screen. On view creation it inflates the layout, loads base64 HTML
 * from LicensesModel into the web content view, and then uses the activity-scoped
 * MainActivityViewModel to set a toolbar with a back icon and to hide the navigation view.
 */
package com.dortedex.acs.navigation.help.licenses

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

class LicensesFragment : Fragment() {

    /**
     * Resolved lazily, on first use inside onCreateView; using the activity's store means the
     * toolbar and navigation changes reach the view model that the activity itself observes.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.let { ViewModelProvider(it)[MainActivityViewModel::class.java] } ?: kotlin.run {
            // Falls back to the fragment's own store when no activity is attached
            ViewModelProvider(this@LicensesFragment)[MainActivityViewModel::class.java]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AxisLog.i("Show software licenses view")
        val binding = DataBindingUtil.inflate<FragmentLicensesBinding>(
            inflater,
            R.layout.fragment_licenses,
            container,
            false
        )

        val licenses =
            LicensesModel.getLicensesHTMLAsBase64(requireContext().assets)
        // The encoding argument is "base64" to match the string that LicensesModel returns.
        binding.licensesContent.loadData(licenses, "text/html; charset=utf-8", "base64")
        // Wide viewport together with overview mode zooms the page out to fit the screen width,
        // and the zoom controls let users enlarge it again.
        binding.licensesContent.settings.useWideViewPort = true
        binding.licensesContent.settings.loadWithOverviewMode = true
        binding.licensesContent.settings.builtInZoomControls = true

        binding.lifecycleOwner = this
        mainViewModel.setToolbarContent(
            ToolbarContent(
                resources.getString(R.string.list_item_software_license),
                null,
                ToolbarIconResource(
                    R.drawable.ic_back
                ) {
                    // The back icon hands off to the activity's back handling, which leaves this
                    // screen.
                    requireActivity().onBackPressed()
                })
        )
        mainViewModel.navViewVisible(false)

        return binding.root
    }
}
