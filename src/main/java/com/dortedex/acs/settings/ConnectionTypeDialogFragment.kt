/*
 * Shows a dialog where the user picks how local notifications connect for one system, identified
 * by a database id passed in through the newInstance arguments. onCreateDialog builds an
 * AlertDialog around a data-bound layout backed by ConnectionTypeViewModel and hands in this
 * fragment as that model's DialogListener. When the model reports a choice, the fragment forwards
 * the stored id to the ConnectionTypeDialogListener, if one is set, and dismisses itself.
 */
package com.dortedex.acs.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.dortedex.acs.R
import com.dortedex.acs.databinding.ViewLocalNotifcationConnectionTypeBinding

class ConnectionTypeDialogFragment : DialogFragment(), ConnectionTypeViewModel.DialogListener {

    private var connectionTypeDialogListener: ConnectionTypeDialogListener? = null

    /**
     * Stays -1 until onCreateDialog reads the argument; it is the id reported to the listener.
     */
    private var systemDbId = -1L

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog: AlertDialog? = null

        val context = context
        val activity = activity
        val arguments = this.arguments
        // The custom dialog is built only when context, activity and arguments are all present;
        // otherwise the default dialog from super is returned.
        if (context != null && activity != null && arguments != null) {
            systemDbId = arguments.getLong(ARG_SYSTEM_DATABASE_ID)
            dialog = AlertDialog.Builder(context).create()
            val viewModel = ConnectionTypeViewModel(activity.application, systemDbId, this)
            val binding: ViewLocalNotifcationConnectionTypeBinding = DataBindingUtil.inflate(
                layoutInflater,
                R.layout.view_local_notifcation_connection_type,
                null, false
            )
            // Lets the binding observe the view model's LiveData flags so the stored selection is
            // shown.
            binding.lifecycleOwner = this@ConnectionTypeDialogFragment
            binding.connectionTypeViewModel = viewModel

            dialog.setView(binding.root)
            dialog.setTitle(getString(R.string.local_notification_system_connection_type_title))
        }

        if (dialog == null)
            return super.onCreateDialog(savedInstanceState)

        return dialog
    }

    fun setConnectionTypeDialogListener(listener: ConnectionTypeDialogListener) {
        this.connectionTypeDialogListener = listener
    }

    /**
     * Runs after the view model has stored the choice; the dialog is dismissed even when no
     * listener is set.
     */
    override fun onSelected() {
        connectionTypeDialogListener?.onConnectionTypeSelect(systemDbId)
        dialog?.dismiss()
    }

    interface ConnectionTypeDialogListener {
        fun onConnectionTypeSelect(systemDbId: Long)
    }

    companion object {

        private const val ARG_SYSTEM_DATABASE_ID = "system_database_id"

        @JvmStatic
        fun newInstance(systemDatabaseId: Long): ConnectionTypeDialogFragment {
            val fragment = ConnectionTypeDialogFragment()
            val args = Bundle()
            args.putLong(ARG_SYSTEM_DATABASE_ID, systemDatabaseId)
            fragment.arguments = args
            return fragment
        }
    }
}
