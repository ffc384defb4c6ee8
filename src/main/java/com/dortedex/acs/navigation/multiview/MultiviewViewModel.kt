/*
 * Holds the multiview screen state for one system, identified by systemDatabaseId, and feeds it to
 * the UI through LiveData fields and a LiveMultiviewProvider. Updates come in through onChanged,
 * which ignores data for other systems. When the SystemInfo differs, it posts the system name. It
 * sorts the cameras by name and, only when that list changed, fires layoutUpdate and then hands
 * the list to the provider. multiviewAdapterUpdate then shows either the grid or an info message.
 * Layout configs are read from and saved to SharedPrefsHelper under the same systemDatabaseId.
 */
package com.dortedex.acs.navigation.multiview

import android.content.res.Resources

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dortedex.acs.MainActivity
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.SystemData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.MultiviewLayoutConfig
import com.dortedex.lib.multiview.ViewItemInfo

import java.util.Locale

class MultiviewViewModel(private val systemDatabaseId: Long, private val resources: Resources?) : ViewModel(), MainActivity.CurrentSystemObserver {

    val multiviewProvider = LiveMultiviewProvider(viewModelScope)

    val multiviewVisibility = MutableLiveData<Boolean>().apply {
        value = false
    }

    val infoViewText = MutableLiveData<String>()

    val streamViewSystemUpdate = MutableLiveData<String>()

    val searchViewInput = MutableLiveData<String>()

    private var currentSystem: SystemInfo? = null

    /**
     * Last sorted camera list sent to the provider. Comparing against it skips repeat updates, and
     * null data resets it to empty.
     */
    private var currentItems: List<ViewItemInfo> = emptyList()

    val layoutUpdate = SingleLiveEvent<Unit>()

    companion object {
        // Upper limits for the columns/rows per side and the number of selectable layout cells
        const val MAX_LAYOUT_SIDE_COUNT = 6
        const val MAX_LAYOUT_SELECTION_COUNT = 16
    }

    /**
     * With null data both caches are cleared, so the next non-null update always counts as a
     * change. With null cameras only a log line is written and no LiveData is posted.
     */
    override fun onChanged(systemData: SystemData?) {
        if (systemData != null) {
            if (systemDatabaseId != systemData.system.databaseId) {
                AxisLog.d("Got update for a system that this view model is not handling - ignoring")
                return
            }
            // SystemInfo is compared with equals, so a new instance with equal content does not
            // post the name again.
            if (currentSystem != systemData.system) {
                AxisLog.d("Updating multiview for system ${systemData.system.name}")
                currentSystem = systemData.system
                streamViewSystemUpdate.postValue(systemData.system.name)
            } else {
                AxisLog.d("No changes to SystemInfo for ${systemData.system.name}, no need to update")
            }
            systemData.cameras?.let {
                val sortedList = sortByName(it)
                // The lists are compared after sorting, so the same cameras arriving in a
                // different order count as no change.
                if (currentItems != sortedList) {
                    AxisLog.d("Updating multiview with nbr of cameras ${it.size}")
                    currentItems = sortedList
                    layoutUpdate.call()
                    multiviewProvider.update(systemData.system, currentItems)
                } else {
                    AxisLog.d("No changes to cameras for ${systemData.system.name}, no need to update")
                }
                // If the system reports cameras but the list is empty, the message is the empty
                // string resource. For example, nbrOfCameras 3 with zero items hides the grid and
                // shows blank info text.
                val message: Int = if (systemData.system.nbrOfCameras > 0) R.string.empty else R.string.multiview_no_cameras
                multiviewAdapterUpdate(currentItems.size, message)
            } ?: AxisLog.d("Waiting for cameras to be fetched")
        } else {
            currentSystem = null
            currentItems = emptyList()
        }
    }

    /**
     * Each read builds a new MultiviewLayoutConfig from the stored columns and rows for sides 1
     * and 2.
     */
    val currentLayoutConfig: MultiviewLayoutConfig
        get() = copyLayoutConfig(SharedPrefsHelper.getInstance().getLayout(systemDatabaseId))

    private fun copyLayoutConfig(fromConfig: MultiviewLayoutConfig): MultiviewLayoutConfig {
        return MultiviewLayoutConfig(
            fromConfig.getColumns(1), fromConfig.getRows(1),
            fromConfig.getColumns(2), fromConfig.getRows(2)
        )
    }

    fun storeCurrentLayoutConfig(config: MultiviewLayoutConfig) {
        SharedPrefsHelper.getInstance().setLayout(systemDatabaseId, config)
    }

    /**
     * A size of 0 hides the grid and shows the string for stringRes. Any other size shows the grid
     * without changing infoViewText.
     */
    fun multiviewAdapterUpdate(newSize: Int, stringRes: Int) {
        if (newSize == 0) {
            // A search without matches shows nothing while there are no cameras at all
            if (stringRes == R.string.multiview_search_no_match && currentItems.isEmpty()) {
                return
            }
            // Without resources, a size of 0 posts nothing, so visibility keeps its last value.
            resources?.let {
                val showTextInfoMessage: String = resources.getString(stringRes)
                showInfoView(showTextInfoMessage)
            }
        } else {
            multiviewVisibility.postValue(true)
        }
    }

    fun queryTextSearch(inputText: String) {
        searchViewInput.postValue(inputText)
    }

    private fun showInfoView(infoText: String) {
        infoViewText.postValue(infoText)
        multiviewVisibility.postValue(false)
    }

    private fun sortByName(cameraList: List<ViewItemInfo>): List<ViewItemInfo> {
        // Lowercasing with Locale.ROOT makes the order ignore case and device locale, so "b", "A"
        // becomes "A", "b". sortedBy is stable, so equal names keep their input order.
        return cameraList.sortedBy { it.name.lowercase(Locale.ROOT) }
    }

}
