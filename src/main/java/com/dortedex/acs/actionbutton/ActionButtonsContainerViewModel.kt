/*
 * Loads the camera's action buttons from the ACS API and adds a view for each one to a given
 * container. setupActionButtonsForCamera fetches on Dispatchers.Default, sets hasActionButtons
 * when the list is not empty, and posts each view's creation to the main thread. Every button's
 * view model shares this class's repository, and cleanup cancels both that repository and this
 * scope's job.
 */
package com.dortedex.acs.actionbutton

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.repositories.ActionButtonAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.data.ActionButton
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ActionButtonsContainerViewModel(
  private val camera: Camera,
  private val system: SystemInfo,
  private val context: Context,
  private val lifecycleOwner: LifecycleOwner,
  private val analyticsActionButtons: AnalyticsActionButtons,
) : CoroutineScope {

  private val actionButtonRepo = ActionButtonAcsApiRepository(
      AcsApiDataSource(
          AcsApiServiceImpl.getService(system, system.fingerprint, null),
      ),
      this,
      analyticsActionButtons,
  )

  private val mainLooper: Handler = Handler(Looper.getMainLooper())

  val hasActionButtons = MutableLiveData<Boolean>()

  private var job: CompletableJob = Job()
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Default

  init {
    // Set directly rather than posted, so the value is false right after construction; setting a
    // value this way has to happen on the main thread.
    hasActionButtons.value = false
  }


  fun setupActionButtonsForCamera(container: LinearLayout) {
    launch {
      val actionButtons = actionButtonRepo.getActionButtons(camera, system)
      // An empty list leaves hasActionButtons false and adds no views.
      if (actionButtons.isNotEmpty()) {
        hasActionButtons.postValue(true)
        addActionButtonViews(actionButtons, container)
      }
    }
  }

  fun cleanup() {
    actionButtonRepo.cancel()
    job.cancelChildren()
    // Once cancelled, the job starts no new children, so a later setupActionButtonsForCamera call
    // on this instance would not fetch anything.
    job.cancel()
  }

  private fun addActionButtonViews(
    actionButtons: List<ActionButton>,
    actionButtonContainer: LinearLayout,
  ) {
    // Each button gets its own post, and the main looper runs posts in order, so the views appear
    // in list order.
    for (actionButton in actionButtons) {
      // Views have to be added on the main thread
      mainLooper.post {
        actionButtonContainer.addView(createActionButtonView(actionButton))
      }
    }
  }

  private fun createActionButtonView(actionButton: ActionButton): ActionButtonView {
    return ActionButtonView(
        context,
        ActionButtonViewModel(actionButtonRepo, actionButton, analyticsActionButtons),
        lifecycleOwner,
    )
  }
}
