/*
 * Loads the views of a system from the ACS API and publishes them as list items for a screen that
 * shows either the root folder or one chosen folder. `fetchViews` stores the system, posts the
 * loading state and builds a fresh repository. It then launches a coroutine that reads all views
 * on the IO dispatcher, finds the folder to show and turns each of its layout items into a camera,
 * web page, split or folder list item. Any exception from that coroutine goes to
 * `exceptionHandler`, which maps it to an inline message and, in most cases, an `ErrorData` event.
 * The stored `system` is shared state: it blocks repeat fetches, enables `refetchViews` and
 * decides which camera references are accepted.
 */
package com.dortedex.acs.navigation.views

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsServerApiNotSupportedException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.repositories.ViewAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsViews
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.LayoutItem
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.View
import com.dortedex.acs.itemlist.IntentItem
import com.dortedex.acs.itemlist.ListItem
import com.dortedex.acs.itemlist.NavDirectionItem
import com.dortedex.acs.itemlist.VideoSourceItem
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When `definedFolderView` is null the root folder's contents are shown; otherwise only the folder
 * whose viewId matches it and whose type is "Folder".
 */
class ViewsViewModel(
    private val resources: Resources,
    private val definedFolderView: View?
) : ViewModel() {
    /**
     * Set before the request starts, so it stays non-null even if that fetch fails, and later
     * non-forced fetches are still ignored.
     */
    private var system: SystemInfo? = null
    /**
     * Each completed fetch replaces the whole list with a new one rather than appending to it.
     */
    val viewsItemList: MutableLiveData<ArrayList<ListItem>> = MutableLiveData(ArrayList())
    val error = SingleLiveEvent<ErrorData>()
    val inlineErrorMessage = MutableLiveData<String>()
    val isLoading = MutableLiveData(false)

    /**
     * Attached to the launch in `fetchViews`, so it receives exceptions from `getViews` and from
     * item building. Every branch clears `isLoading`. A certificate exception that carries no
     * certificate falls back to UNKNOWN.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AxisLog.v("Failed to retrieve views due to: $exception")
                when (exception) {
                    is AcsCertificateException -> {
                        val cert = exception.certificate
                        if (cert != null) {
                            syncFailedErrorMessage(ErrorData(
                                ErrorData.ErrorType.CERTIFICATE_MISMATCH, cert))
                        } else {
                            syncFailedErrorMessage(ErrorData(ErrorData.ErrorType.UNKNOWN))
                        }
                    }
                    is AcsUnauthorizedException -> {
                        syncFailedErrorMessage(ErrorData(ErrorData.ErrorType.NOT_AUTHENTICATED))
                    }
                    is AcsNoContactException -> {
                        syncFailedErrorMessage(ErrorData(ErrorData.ErrorType.GENERAL_CONNECTION_LOST))
                    }
                    is AcsServerApiNotSupportedException -> {
                        // This is the only branch that posts no error event, just the inline
                        // update-server message.
                        viewsNotSupportedMessage()
                    }
                    else -> {
                        syncFailedErrorMessage(ErrorData(ErrorData.ErrorType.UNKNOWN))
                    }
                }
            }
        }

    /**
     * Starts as true and changes only when a matching folder or the root folder is found in the
     * fetched list.
     */
    val isRootView = MutableLiveData(true)

    /**
     * Example: after a fetch for system A, a call for system B without `force` returns early, and
     * its log line names B even though A is kept.
     */
    fun fetchViews(system: SystemInfo, force: Boolean = false) {
        if (this.system != null && !force) {
            AxisLog.v("Already fetched views for ${system.name}, ignoring")
            return
        }

        AxisLog.v("Fetching views for ${system.name}")
        this.system = system
        isLoading.postValue(true)
        // Clears any earlier inline message so it is not shown while loading.
        inlineErrorMessage.postValue("")

        // A new service, data source and repository are built on every fetch, including forced
        // refetches.
        val service = AcsApiServiceImpl.getService(system, system.fingerprint, null)
        val dataSource = AcsApiDataSource(service)
        val repository = ViewAcsApiRepository(system, dataSource, viewModelScope)

        viewModelScope.launch(exceptionHandler) {
            // Network access and list building run off the main thread, which is why every
            // LiveData update in here uses `postValue`.
            withContext(Dispatchers.IO) {
                val newViewsItemList = ArrayList<ListItem>()
                val viewsRawList = repository.getViews()
                AxisLog.d("Received views list with size: ${viewsRawList.size}")
                // Show the contents of the requested folder, or of the root folder when none is given
                for (view in viewsRawList) {
                    if (definedFolderView != null) {
                        // A view with the requested id but any type other than "Folder" is
                        // skipped.
                        if (definedFolderView.viewId == view.viewId && view.viewType == "Folder") {
                            isRootView.postValue(false)
                            // Layout items are handled in order, so the list follows the folder's
                            // layout order; items that resolve to nothing are left out.
                            view.folderParameters?.layoutItems?.forEach { item ->
                                filterAndCreateItem(viewsRawList, item, newViewsItemList)
                            }
                            AnalyticsViews.logViewsInfo(newViewsItemList.size, false)
                            break
                        }
                    } else {
                        if (view.viewType == "RootFolder") {
                            isRootView.postValue(true)
                            view.rootFolderParameters?.layoutItems?.forEach { item ->
                                filterAndCreateItem(viewsRawList, item, newViewsItemList)
                            }
                            AnalyticsViews.logViewsInfo(newViewsItemList.size, true)
                            break
                        }
                    }
                }

                // Loading is cleared before the list is posted. An empty result still posts an
                // empty list and also posts the inline no-views message.
                isLoading.postValue(false)
                viewsItemList.postValue(newViewsItemList)
                if (newViewsItemList.isEmpty()) {
                    inlineErrorMessage.postValue(resources.getString(R.string.views_no_views_message))
                }
            }
        }
    }

    /**
     * Has no effect before the first `fetchViews`, because `system` is still null then.
     */
    fun refetchViews() {
        system?.let { fetchViews(it, true) }
    }

    private fun filterAndCreateItem(
        viewsRawList: List<View>,
        child: LayoutItem,
        newViewsItemList: ArrayList<ListItem>
    ) {
        // The layout item is looked up by viewId in the full raw list, not only among the folder's
        // children. When several views share the id, the first is used; when none does, nothing is
        // added.
        val viewsMatchingUuid = viewsRawList.filter { it.viewId == child.viewId }
        if (viewsMatchingUuid.isNotEmpty()) {
            val view = viewsMatchingUuid[0]
            AxisLog.d("Trying to add view with type: ${view.viewType} name: ${view.name()}")
            val item = createItem(view)
            item?.let {
                newViewsItemList.add(it)
            }
        }
    }

    /**
     * A WebPage view without a URL yields null, and so does any unknown type; a null result is
     * never added to the list.
     */
    private fun createItem(view: View): ListItem? {
        return when (view.viewType) {
            "VideoSource" -> createCameraViewItem(view)
            "WebPage" -> if (view.webPageParameters?.url != null) createWebPageViewItem(view) else null
            "ProxyWebPage" -> createProxyPageViewItem(view)
            "Split" -> createSplitViewItem(view)
            "Folder" -> createFolderViewItem(view)
            else -> null.also {
                AxisLog.w("Could not create view type [${view.viewType}] as it is unsupported.")
            }
        }
    }

    private fun createCameraViewItem(view: View): ListItem? {
        // Returns null when the view refers to a camera of a different system, so cameras from
        // other systems are left out of the list.
        val cameraId = resolveValidReferenceId(view)
        if (cameraId != null) {
            // Falls back to the view type string when the video source has no name; the split,
            // folder and web page builders use the same fallback.
            val itemName = view.videoSourceParameters?.name ?: view.viewType
            val iconForegroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_view_camera, null)
            val iconBackgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null)
            return VideoSourceItem(cameraId, itemName, iconForegroundDrawable, iconBackgroundDrawable)
        }

        AxisLog.w("Unable to create video view item as video source is invalid: ${view.videoSourceParameters?.cameraId}")
        return null
    }

    /**
     * Example: a fetched system with systemId "s1" accepts a view whose `systemIdForCameraId` is
     * "s1" and returns its cameraId. A view with "s2" gives null. If `system` and the view's id
     * were both null, the null branch would match and return the cameraId.
     */
    private fun resolveValidReferenceId(view: View): String? =
        when (view.systemIdForCameraId) {
            this.system?.systemId -> view.videoSourceParameters?.cameraId
            else -> null
        }

    private fun createSplitViewItem(view: View): NavDirectionItem {
        // The generated navigation action carries the whole view as its argument, so the split
        // screen gets the view directly.
        val navDirection = ViewsFragmentDirections.actionNavigationViewsToNavigationSplitView(view)
        val itemName = view.splitParameters?.name ?: view.viewType
        val iconForegroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_view_split, null)
        val iconBackgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null)
        return NavDirectionItem(navDirection, itemName, iconForegroundDrawable, iconBackgroundDrawable)
    }

    private fun createFolderViewItem(folder: View): NavDirectionItem {
        // Opening a folder navigates back to the views destination with this folder as argument,
        // which becomes `definedFolderView` for the next screen.
        val navDirection = ViewsFragmentDirections.actionNavigationViewsFolder(folder)
        val itemName = folder.folderParameters?.name ?: folder.viewType
        val iconForegroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_view_folder, null)
        val iconBackgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null)
        return NavDirectionItem(navDirection, itemName, iconForegroundDrawable, iconBackgroundDrawable)
    }

    private fun createWebPageViewItem(view: View): ListItem {
        AxisLog.d("WebPage: ${view.webPageParameters?.url}")
        val intent = Intent(Intent.ACTION_VIEW)
        // `url` cannot be null here, because `createItem` only calls this builder after checking
        // it.
        val webPageUri = Uri.parse(view.webPageParameters?.url)
        intent.data = webPageUri
        val itemName = view.webPageParameters?.name ?: view.viewType
        val iconForegroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_view_web_page, null)
        val iconBackgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null)
        return IntentItem(intent, itemName, iconForegroundDrawable, iconBackgroundDrawable)
    }

    private fun createProxyPageViewItem(view: View): ListItem? {
        AxisLog.d("ProxyWebPage: ${view.proxyWebPageParameters?.url}")
        return null
    }

    /**
     * Shared by every handler branch except the unsupported-API one. It posts a generic inline
     * message together with the specific error event.
     */
    private fun syncFailedErrorMessage(errorData: ErrorData) {
        isLoading.postValue(false)
        inlineErrorMessage.postValue(resources.getString(R.string.views_failed_to_sync_views_message))
        error.postValue(errorData)
    }

    private fun viewsNotSupportedMessage() {
        isLoading.postValue(false)
        inlineErrorMessage.postValue(resources.getString(R.string.views_update_server_message))
    }
}
