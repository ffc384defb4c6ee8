/*
 * Shows a dialog about remote data usage that holds a status text and icon followed by a usage
 * graph. showDialog gets a RemoteDataUsageViewModel scoped to the calling context and builds it
 * around a subscription model that this object creates once and shares. It then fills a
 * CustomViewDialog with the inflated header, the graph and a positive button, and shows it. The
 * asynchronous subscription request starts only as the last step, after the dialog is shown.
 */
package com.dortedex.acs.helpers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dortedex.acs.R
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.details.RemoteAccessSubscriptionModel
import com.dortedex.acs.remote.details.RemoteDataUsageGraph
import com.dortedex.acs.remote.details.RemoteDataUsageViewModel
import com.dortedex.lib.log.AxisLog

/**
 * Presents the dialog for data use and graph of data use.
 */
object RemoteDataUsageDialogHelper {
    /**
     * Created lazily on first use, then shared by every dialog and by every view model the factory
     * below builds.
     */
    private val remoteAccessSubscriptionModel by lazy {
        RemoteAccessSubscriptionModel(AuthorizationHeader())
    }

    /**
     * Creates the view model and the dialog content and then presents dialog with supplied
     * [LayoutInflater].
     *
     * @param layoutInflater a layout inflater provided from an activity.
     * @param context the context for dialog
     * @param consuming boolean that determine which text and icon is used in the dialog
     */
    fun showDialog(layoutInflater: LayoutInflater, context: Context, consuming: Boolean) {
        AxisLog.i("Show remote data usage info dialog")
        // The context must also be a ViewModelStoreOwner, or the cast throws ClassCastException.
        // If that owner's store already holds a RemoteDataUsageViewModel, get returns it and the
        // factory does not run.
        val viewModel = ViewModelProvider(
            context as ViewModelStoreOwner,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return RemoteDataUsageViewModel(context.resources, remoteAccessSubscriptionModel) as T
                }
            }).get(RemoteDataUsageViewModel::class.java)

        val customDialog = CustomViewDialog(context)
        layoutInflater.inflate(R.layout.dialog_data_usage, null).apply {
            this as ConstraintLayout
            with(
                if (consuming){
                    this.resources.getString(R.string.remote_access_data_usage) to ResourcesCompat.getDrawable(this.resources, R.drawable.ic_data_usage, null)
                } else {
                    this.resources.getString(R.string.remote_access_data_usage_inactive) to ResourcesCompat.getDrawable(this.resources, R.drawable.ic_data_usage_inactive, null)
                }
            ) {
                this@apply.findViewById<TextView>(R.id.data_usage_dialog_sub_text).text = first
                this@apply.findViewById<ImageView>(R.id.data_usage_dialog_title_icon).setImageDrawable(second)
            }
            customDialog.addView(this)
        }

        val remoteDataUsageGraph = RemoteDataUsageGraph(context)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(
            context.resources.getDimension(R.dimen.general_margin).toInt(),
            context.resources.getDimension(R.dimen.dialog_list_margin).toInt(),
            context.resources.getDimension(R.dimen.general_margin).toInt(),
            context.resources.getDimension(R.dimen.dialog_list_margin).toInt()
        )
        // The graph gets the view model and dialog before it is added to the dialog with the
        // margin params.
        remoteDataUsageGraph.setViewModel(viewModel, customDialog)
        customDialog.addView(remoteDataUsageGraph, params)
        customDialog.addPositiveButton()
        customDialog.showDialog(true)

        remoteAccessSubscriptionModel.getRemoteAccessSubscriptionAsync()
    }
}
