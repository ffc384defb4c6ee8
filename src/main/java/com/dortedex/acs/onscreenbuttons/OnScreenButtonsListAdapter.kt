/*
 * Feeds a RecyclerView with on-screen buttons that an OnScreenButtonsModel, built and observed
 * here, fetches for the camera and system. Each non-empty list the model emits is appended to the
 * shown list, sets hasOnScreenButtons to true and redraws every row, while updateAdapter replaces
 * the list outright. Every row is one OnScreenButtonView whose view model is chosen by the item's
 * type at bind time, and attaching or detaching the row from the window calls attach or cleanup on
 * that view. stopObservingList stops further model emissions from reaching the adapter.
 */
package com.dortedex.acs.onscreenbuttons

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.analytics.events.AnalyticsOnScreenControls
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.data.ActionButton
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeature
import com.dortedex.acs.data.OSCFeatureGroup
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.databinding.OnScreenButtonViewBinding
import com.dortedex.acs.onscreenbuttons.onscrenviewmodels.OnScreenActionViewModel
import com.dortedex.acs.onscreenbuttons.onscrenviewmodels.OnScreenFeatureGroupViewModel
import com.dortedex.acs.onscreenbuttons.onscrenviewmodels.OnScreenFeatureViewModel
import com.dortedex.lib.log.AxisLog

class OnScreenButtonsListAdapter(
    val lifecycleOwner: LifecycleOwner,
    private val onScreenListListener: OnScreenListListener,
    private val parentView: OnScreenButtonsParentView,
    system: SystemInfo,
    private val camera: Camera
) : RecyclerView.Adapter<OnScreenButtonsListAdapter.OnScreenButtonViewHolder>() {
    val hasOnScreenButtons: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Declared as List but the observer and updateAdapter cast it to ArrayList, so any list stored
     * here must really be an ArrayList or the next append throws ClassCastException.
     */
    var onScreenButtonList: List<OnScreenButton> = ArrayList()
    private val onScreenButtonsModel: OnScreenButtonsModel =
        OnScreenButtonsModel(camera, system, AnalyticsActionButtons(parentView))
    private val onScreenButtonObserver = Observer<List<OnScreenButton>> {
        // Empty emissions are ignored, so neither the list nor hasOnScreenButtons is reset by
        // them.
        if (it.isNotEmpty()) {
            (onScreenButtonList as ArrayList<OnScreenButton>).addAll(it)
            hasOnScreenButtons.postValue(true)
            notifyDataSetChanged()
        }
    }

    /**
     * Both updates to hasOnScreenButtons use postValue, so observers receive them on the main
     * thread after the posting code returns.
     */
    init {
        // Start with no on-screen buttons
        hasOnScreenButtons.postValue(false)

        // Tied to lifecycleOwner, so the observer only receives lists while that owner is at least
        // started and is removed when it is destroyed.
        onScreenButtonsModel.onScreenButtonList.observe(lifecycleOwner, onScreenButtonObserver)
        onScreenButtonsModel.fetch()
        // RecyclerView only accepts this call before the adapter has observers, which holds inside
        // the constructor; ids come from getItemId.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnScreenButtonViewHolder {
        // One view class serves every type; type-specific behaviour comes only from the view model
        // set in onBindViewHolder.
        val view = OnScreenButtonView(parent.context, lifecycleOwner)
        return OnScreenButtonViewHolder(view)
    }

    override fun getItemCount(): Int {
        return onScreenButtonList.size
    }

    override fun onBindViewHolder(holder: OnScreenButtonViewHolder, position: Int) {
        // View types: 1 = feature, 2 = feature group, 3 = action button
        when (getItemViewType(position)) {
            OnScreenButton.ON_SCREEN_TYPE_FEATURE -> bindFeatureViewHolder(
                holder,
                onScreenButtonList[position]
            )
            OnScreenButton.ON_SCREEN_TYPE_FEATURE_GROUP -> bindFeatureGroupViewHolder(
                holder,
                onScreenButtonList[position]
            )
            OnScreenButton.ON_SCREEN_TYPE_ACTION_BUTTON -> bindActionButtonViewHolder(
                holder,
                onScreenButtonList[position]
            )
            else -> throw IllegalStateException("Unsupported on-screen type")
        }
    }

    /**
     * The item's own type value goes to the when in onBindViewHolder, where any value other than
     * the three constants throws.
     */
    override fun getItemViewType(position: Int): Int {
        return onScreenButtonList[position].type
    }

    override fun getItemId(position: Int): Long {
        // Two buttons whose ids hash equally share a stable id.
        return onScreenButtonList[position].id.hashCode().toLong()
    }

    override fun onViewDetachedFromWindow(holder: OnScreenButtonViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.view.cleanup()
    }

    override fun onViewAttachedToWindow(holder: OnScreenButtonViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Runs on every reattachment, for example after scrolling back, pairing with cleanup on
        // detach.
        holder.view.attach(camera, onScreenListListener)
    }

    inner class OnScreenButtonViewHolder(val view: OnScreenButtonView) : RecyclerView.ViewHolder(view) {
        init {
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun bindActionButtonViewHolder(
        viewHolder: OnScreenButtonViewHolder,
        onScreenButton: OnScreenButton
    ) {
        // The type value and the class can disagree; a mismatch only logs, leaving the holder with
        // whatever binding it already had.
        if (onScreenButton !is ActionButton) {
            AxisLog.e("Failed to bind view holder, wrong On screen button type")
            return
        }
        viewHolder.view.setBinding(
            OnScreenActionViewModel(
                onScreenButtonsModel,
                onScreenButton,
                AnalyticsActionButtons(parentView)
            ),
            onScreenButton
        )
    }

    private fun bindFeatureGroupViewHolder(
        viewHolder: OnScreenButtonViewHolder,
        onScreenButton: OnScreenButton
    ) {
        if (onScreenButton !is OSCFeatureGroup) {
            AxisLog.e("Failed to bind view holder, wrong On screen button type")
            return
        }
        viewHolder.view.setBinding(
            OnScreenFeatureGroupViewModel(
                AcsApplication.context,
                onScreenButton,
                viewHolder.view.binding as OnScreenButtonViewBinding,
                onScreenListListener
            ),
            onScreenButton
        )
    }

    private fun bindFeatureViewHolder(
        viewHolder: OnScreenButtonViewHolder,
        onScreenButton: OnScreenButton
    ) {
        if (onScreenButton !is OSCFeature) {
            AxisLog.e("Failed to bind view holder, wrong On screen button type")
            return
        }
        viewHolder.view.setBinding(
            OnScreenFeatureViewModel(
                onScreenButtonsModel,
                onScreenButton,
                AnalyticsOnScreenControls(parentView),
                camera
            ),
            onScreenButton
        )
    }

    fun updateAdapter(onScreenButtonList: List<OnScreenButton>) {
        // The caller's list object itself is kept, so later observer appends also change that
        // caller's list.
        this.onScreenButtonList = onScreenButtonList as ArrayList<OnScreenButton>
        notifyDataSetChanged()
    }

    fun stopObservingList() {
        onScreenButtonsModel.onScreenButtonList.removeObserver(onScreenButtonObserver)
    }
}
