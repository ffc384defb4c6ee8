/*
 * Shows a dialog for choosing how one system's local notifications depend on the network
 * connection, keyed by the database id passed to newInstance. onCreateDialog reads that id, builds
 * a ConnectionTypeViewModel with this fragment as its DialogListener, and binds it to the inflated
 * layout. When the view model reports a choice, onSelected passes the id to the
 * ConnectionTypeDialogListener and closes the dialog.
 */
package com.dortedex.acs.navigation.more.notificationsettings.local.network

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.dortedex.acs.R
import com.dortedex.acs.databinding.ViewLocalNotifcationConnectionTypeBinding

class ConnectionTypeDialogFragment: DialogFragment(), ConnectionTypeViewModel.DialogListener {
    /**
     * Stays -1 until onCreateDialog copies the id from the arguments.
     */
    private var systemDbId: Long = -1
    /**
     * Held only in this field and not in the arguments, so the caller sets it after creating the
     * fragment; while it is null a selection only dismisses the dialog.
     */
    private var connectionTypeDialogListener: ConnectionTypeDialogListener? = null

    companion object {
        private const val ARG_SYSTEM_DATABASE_ID = "system_database_id"

        @JvmStatic
        fun newInstance(systemDatabaseId: Long) =
            ConnectionTypeDialogFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_SYSTEM_DATABASE_ID, systemDatabaseId)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the context, activity or arguments are missing, control falls through to the
        // superclass's default dialog.
        context?.let { ctx ->
            activity?.let { activity ->
                arguments?.let {
                    systemDbId = it.getLong(ARG_SYSTEM_DATABASE_ID)
                    val builder = AlertDialog.Builder(ctx)
                    val dialog = builder.create()
                    val viewModel = ConnectionTypeViewModel(activity.application, systemDbId, this)
                    val binding: ViewLocalNotifcationConnectionTypeBinding = DataBindingUtil.inflate(
                        layoutInflater, R.layout.view_local_notifcation_connection_type,
                        null, false)
                    // Lets the bound layout observe the view model's LiveData flags.
                    binding.lifecycleOwner = this
                    binding.connectionTypeViewModel = viewModel
                    dialog.setView(binding.root)
                    dialog.setTitle(getString(R.string.local_notification_system_connection_type_title))

                    return dialog
                }
            }
        }

        return super.onCreateDialog(savedInstanceState)
    }

    fun setConnectionTypeDialogListener(connectionTypeDialogListener: ConnectionTypeDialogListener) {
        this.connectionTypeDialogListener = connectionTypeDialogListener
    }

    override fun onSelected() {
        if (connectionTypeDialogListener != null) {
            connectionTypeDialogListener!!.onConnectionTypeSelect(systemDbId)
        }
        dialog?.dismiss()
    }

    interface ConnectionTypeDialogListener {
        fun onConnectionTypeSelect(systemDbId: Long)
    }
}
