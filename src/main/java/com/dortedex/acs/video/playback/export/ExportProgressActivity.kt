/*
 * Shows an export's progress, then hands its outcome back to the caller that launched it for a
 * result. The caller builds the intent with createIntentForResult. onCreate reads those extras
 * into an ExportProgressViewModel and binds that model to the layout. It then observes two
 * LiveData streams from the model. applyAnimation plays the success or failure view and records
 * the outcome in exportSuccess. activityFinish returns that outcome as the result and closes the
 * screen. The screen is kept on from start until an outcome animation runs.
 */
package com.dortedex.acs.video.playback.export

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dortedex.acs.BaseActivity
import com.dortedex.acs.R
import com.dortedex.acs.databinding.ActivityExportProgressBinding
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.DrawableModificationHelper
import java.util.ArrayList

class ExportProgressActivity : BaseActivity() {

    private lateinit var exportProgressViewModel: ExportProgressViewModel

    /**
     * Starts false and only becomes true in animateSuccess, so a finish signalled before any
     * outcome animation reports failure.
     */
    private var exportSuccess: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the intent carries no extras at all, the elvis branch below logs the problem and
        // finishes without building a model or layout.
        intent.extras?.also { extras ->
            setContentView(R.layout.activity_export_progress)

            enableKeepScreenOn()

            // The factory ignores modelClass and always builds an ExportProgressViewModel.
            // ViewModelProvider reuses an existing model for this activity, so the extras are only
            // read when no model exists yet.
            exportProgressViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Bundle.getLong yields 0 when the key is absent, so a missing system id or
                    // interval arrives as 0 rather than failing.
                    val systemId = extras.getLong(EXTRA_SYSTEM_ID_KEY)
                    val cameraName = extras.getString(EXTRA_CAMERA_NAME_KEY, "")
                    val exportInterval = extras.getLong(EXTRA_EXPORT_INTERVAL)

                    // From API 33 the typed overload is used, while older releases need the
                    // untyped generic call.
                    val events =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            extras.getParcelableArrayList(
                                EXTRA_ARRAY_EXPORT_EVENTS,
                                ExportRecordingEvent::class.java
                            )
                        } else {
                            extras.getParcelableArrayList<ExportRecordingEvent>(EXTRA_ARRAY_EXPORT_EVENTS)
                        }

                    // A null list, which happens when the caller passed null to
                    // createIntentForResult, selects the shorter constructor without events or
                    // interval.
                    return if (events != null) {
                        ExportProgressViewModel(
                            application,
                            systemId,
                            cameraName!!,
                            events,
                            exportInterval
                        ) as T
                    } else {
                        ExportProgressViewModel(application, systemId, cameraName!!) as T
                    }
                }
            }).get(ExportProgressViewModel::class.java)

            val dataBinding =
                DataBindingUtil.setContentView<ActivityExportProgressBinding>(
                    this,
                    R.layout.activity_export_progress
                )
            // Both the model and the lifecycle owner must be set so that LiveData-backed bindings
            // in the layout update while the activity is active.
            dataBinding.exportProgressViewModel = exportProgressViewModel
            dataBinding.lifecycleOwner = this

            // Only a true value closes the screen, and the result is always RESULT_OK, with
            // success or failure carried in EXPORT_RESULT_RESPONSE.
            exportProgressViewModel.activityFinish.observe(this) { finishActivity ->
                if (finishActivity) {
                    val resultIntent: Intent = Intent().apply {
                        putExtra(EXPORT_RESULT_RESPONSE, exportSuccess)
                    }
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }

            // The model signals 0 for success and 1 for failure, and any other value is ignored.
            exportProgressViewModel.applyAnimation.observe(this) { animation ->
                when (animation) {
                    0 -> animateSuccess()
                    1 -> animateFail()
                }
            }

            // Tints the spinner's indeterminate drawable with the primary progress colour, using
            // SRC_IN so only the drawable's own pixels take the colour.
            DrawableModificationHelper.setColorFilter(
                dataBinding.root.findViewById<ProgressBar>(R.id.export_progress_bar).indeterminateDrawable,
                ContextCompat.getColor(this, R.color.export_progress_circle_primary),
                DrawableModificationHelper.ColorMode.SRC_IN
            )
        } ?: let {
            AxisLog.e("Missing intent extras when trying to create export activity")
            finish()
        }
    }

    override fun onStop() {
        super.onStop()

        // Abort the export when the activity is stopped while it does not have window focus
        if (!hasWindowFocus()) {
            exportProgressViewModel.abort()
        }
    }

    private fun animateFail() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        findViewById<View>(R.id.export_fail_view).startAnimation(animation)
        exportSuccess = false
        disableKeepScreenOn()
    }

    /**
     * Fades in the success view, marks the result as successful and lets the screen sleep again.
     */
    private fun animateSuccess() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        findViewById<View>(R.id.export_success_view).startAnimation(animation)
        exportSuccess = true
        disableKeepScreenOn()
    }

    private fun enableKeepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun disableKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {
        private const val EXTRA_SYSTEM_ID_KEY: String = "system_id"
        private const val EXTRA_CAMERA_NAME_KEY: String = "camera"
        private const val EXTRA_ARRAY_EXPORT_EVENTS: String = "array_list_export_events"
        private const val EXTRA_EXPORT_INTERVAL: String = "export_interval"

        const val EXPORT_RESULT_RESPONSE: String = "export_result"

        /**
         * Builds the launch intent for startActivityForResult-style use, and the caller reads
         * EXPORT_RESULT_RESPONSE from the returned intent.
         */
        fun createIntentForResult(
            context: Context,
            systemDatabaseId: Long,
            cameraName: String,
            exportedRecordingsEvent: ArrayList<ExportRecordingEvent>?,
            exportInterval: Long
        ): Intent {
            return Intent(context, ExportProgressActivity::class.java).apply {
                putExtra(EXTRA_SYSTEM_ID_KEY, systemDatabaseId)
                putExtra(EXTRA_CAMERA_NAME_KEY, cameraName)
                // A null list is stored as a null mapping, which onCreate later sees as no events.
                putParcelableArrayListExtra(EXTRA_ARRAY_EXPORT_EVENTS, exportedRecordingsEvent)
                putExtra(EXTRA_EXPORT_INTERVAL, exportInterval)
            }
        }
    }
}
