/*
 * Shows the rationale for the one permission named in the argument bundle that startBundle builds.
 * The allow button starts the system request, whose result comes back through handleCallback; the
 * deny button calls finish at once. Both paths end in finish, which records the interaction in the
 * data store before navigating up.
 */
package com.dortedex.acs.permission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dortedex.acs.R
import com.dortedex.acs.navigation.NavigationBaseFragment
import kotlinx.coroutines.launch

/**
 * Tells why the app asks for a permission before the system asks for it. Allow starts the system
 * request (its answer comes back through MainActivity as [PermissionCallbackHandler]); deny closes the
 * screen. Either way the interaction is stored, so the rationale is not offered again.
 */
class PermissionRationaleFragment : NavigationBaseFragment(), PermissionCallbackHandler {

    private val dataStore = RationalePermissionInteractionDataStore.instance

    /**
     * Looked up by enum name; a missing argument or an unknown name gives null, and onViewCreated
     * then leaves the screen.
     */
    private val permission: SupportedRationalePermission?
        get() = arguments?.getString(ARG_PERMISSION)?.let { name ->
            SupportedRationalePermission.entries.firstOrNull { it.name == name }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_permission_rationale, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val permission = permission
        val rationale = permission?.let { RationalePermission.from(it) }
        // Also leaves when the permission has no RationalePermission entry, so the bindings below
        // never see a null rationale.
        if (permission == null || rationale == null) {
            findNavController().navigateUp()
            return
        }
        view.findViewById<ImageView>(R.id.permission_rationale_icon).setImageResource(rationale.iconId)
        view.findViewById<TextView>(R.id.permission_rationale_header).setText(rationale.headerId)
        view.findViewById<TextView>(R.id.permission_rationale_description).setText(rationale.descriptionId)
        view.findViewById<TextView>(R.id.permission_rationale_disclaimer).setText(rationale.disclaimerId)
        view.findViewById<Button>(R.id.permission_rationale_allow).apply {
            setText(rationale.positiveButtonTextId)
            setOnClickListener {
                // The request goes through the activity, not the fragment, so the answer reaches
                // the activity's callback, which hands it on here as GrantResults.
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission.permissionId), REQUEST_CODE)
            }
        }
        view.findViewById<Button>(R.id.permission_rationale_deny).apply {
            setText(rationale.negativeButtonTextId)
            setOnClickListener { finish(listOf(permission)) }
        }
    }

    override fun handleCallback(results: List<GrantResult>) {
        // An empty result list falls back to the shown permission, so that permission is still
        // recorded and the screen still closes; with no permission argument either, the list is
        // empty and finish only navigates up.
        finish(results.map { it.permission }.ifEmpty { listOfNotNull(permission) })
    }

    private fun finish(answered: List<SupportedRationalePermission>) {
        // Runs in lifecycleScope: if the fragment is destroyed first, the coroutine is cancelled,
        // and any remaining writes and the navigation are skipped.
        lifecycleScope.launch {
            answered.forEach { dataStore.setHasInteracted(it) }
            findNavController().navigateUp()
        }
    }

    companion object {
        private const val ARG_PERMISSION = "permission"
        private const val REQUEST_CODE = 0x7a1

        /**
         * Arguments that open the rationale for [permission].
         */
        fun startBundle(permission: SupportedRationalePermission): Bundle = bundleOf(ARG_PERMISSION to permission.name)
    }
}
