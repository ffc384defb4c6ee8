/*
 * Draws a door lock tile that switches between loading, error and content panels as states arrive
 * from its DoorLockResource. configure stores the resource and sets the name. activate shows
 * loading and then subscribes, and deactivate unsubscribes, so neither has any effect before
 * configure. Every update is posted, so the UI changes run on the UI thread whichever thread
 * delivers the state.
 */
package com.dortedex.lib.multiview.door

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.R

import kotlin.math.roundToInt

internal class DoorLockView : RelativeLayout {

    /**
     * Child views are found on first access and cached after that, so they must already be in the
     * layout by then.
     */
    private val contentView: View by lazy { findViewById<View>(R.id.door_lock_content) }
    private val loadingView: View by lazy { findViewById<View>(R.id.loading_indicator) }
    private val errorView: View by lazy { findViewById<View>(R.id.door_lock_error) }

    private val nameView: TextView by lazy { findViewById<TextView>(R.id.door_lock_name) }

    private val stateIconView: ImageView by lazy { findViewById<ImageView>(R.id.state_icon) }
    private val stateLabelView: TextView by lazy { findViewById<TextView>(R.id.state_label) }

    private val scheduleIconView: ImageView by lazy { findViewById<ImageView>(R.id.schedule_icon) }
    private val scheduleLabelView: TextView by lazy { findViewById<TextView>(R.id.schedule_label) }
    private val scheduleWrapperView: View by lazy { findViewById<View>(R.id.schedule_wrapper) }

    private var resource: DoorLockResource? = null

    /**
     * A single listener instance is kept, so the same object is registered on every activate.
     */
    private val doorStatusListener = DoorLockStateListener { doorLockState ->
        updateView(doorLockState)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle,
    )

    fun configure(doorLockResource: DoorLockResource) {
        nameView.text = doorLockResource.doorLockName
        resource = doorLockResource
    }

    fun activate() {
        // Loading is shown before subscribing, so an earlier state is not displayed until the
        // resource reports a new one.
        updateView(DoorLockState.Loading)
        resource?.setupStateListening(doorStatusListener)
    }

    fun deactivate() = resource?.stopStateListening()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val density = context.resources.displayMetrics.density
        // Sizes are converted from pixels to dp. At density 2.0, a 300 by 400 px spec gives 150 by
        // 200 dp, and both labels show. A 300 by 300 px spec gives 150 by 150 dp, which hides only
        // the status label.
        val widthDp = (MeasureSpec.getSize(widthMeasureSpec) / density).roundToInt()
        val heightDp = (MeasureSpec.getSize(heightMeasureSpec) / density).roundToInt()
        scheduleLabelView.visibility =
            if (widthDp >= SCHEDULE_LABEL_WIDTH_LIMIT && heightDp >= SCHEDULE_LABEL_HEIGHT_LIMIT) VISIBLE else GONE
        stateLabelView.visibility = if (heightDp >= STATUS_LABEL_HEIGHT_LIMIT) VISIBLE else GONE
    }

    /**
     * Exactly one panel is visible for each state. The detail updates below post again, so they
     * run after the visibility switch.
     */
    private fun updateView(doorLockState: DoorLockState) = post {
        AxisLog.v("Updating door lock view with state: $doorLockState")
        contentView.visibility = if (doorLockState is DoorLockState.State) VISIBLE else GONE
        loadingView.visibility = if (doorLockState is DoorLockState.Loading) VISIBLE else GONE
        errorView.visibility = if (doorLockState is DoorLockState.Error) VISIBLE else GONE
        if (doorLockState is DoorLockState.State) {
            updateScheduleStatus(doorLockState.doorLockStatusReason)
            updateDoorStatus(doorLockState.doorLockStatus)
        }
    }

    private fun updateScheduleStatus(doorLockStatusReason: DoorLockStatusReason) = post {
        when (doorLockStatusReason) {
            // INVISIBLE, unlike GONE, keeps the wrapper's space in the layout.
            DoorLockStatusReason.DEFAULT, DoorLockStatusReason.ACCESS -> {
                scheduleWrapperView.visibility = INVISIBLE
            }

            else -> {
                scheduleWrapperView.visibility = VISIBLE
                // If either resource is null, the wrapper is still shown, but its icon, label and
                // colors keep their previous values.
                val imageRes = doorLockStatusReason.imageResource ?: return@post
                val labelRes = doorLockStatusReason.labelResource ?: return@post
                scheduleIconView.setImageResource(imageRes)
                // SRC_IN paints the tint color only where the icon drawable is opaque.
                scheduleIconView.setColorFilter(
                    context.getColor(doorLockStatusReason.foregroundTint),
                    PorterDuff.Mode.SRC_IN,
                )
                scheduleLabelView.text = context.getString(labelRes)
                scheduleLabelView.setTextColor(context.getColor(doorLockStatusReason.foregroundTint))
                scheduleWrapperView.setBackgroundResource(doorLockStatusReason.backgroundResource)
            }
        }
    }

    private fun updateDoorStatus(doorLockStatus: DoorLockStatus) = post {
        stateIconView.setImageResource(doorLockStatus.imageResource)
        stateIconView.setColorFilter(
            context.getColor(doorLockStatus.foregroundTint),
            PorterDuff.Mode.SRC_IN,
        )
        stateLabelView.text = context.getString(doorLockStatus.labelResource)
        stateLabelView.setTextColor(context.getColor(doorLockStatus.labelTint))
        stateLabelView.setBackgroundResource(doorLockStatus.backgroundResource)
    }

    companion object {
        /**
         * Thresholds are in dp: the schedule label needs 130 of both width and height, and the
         * status label needs 185 of height only.
         */
        private const val SCHEDULE_LABEL_WIDTH_LIMIT = 130
        private const val SCHEDULE_LABEL_HEIGHT_LIMIT = 130
        private const val STATUS_LABEL_HEIGHT_LIMIT = 185
    }
}

/*
 * Maps door lock statuses, and the reasons behind them, to drawable, color and string resource
 * IDs, so the icon, tint, background and label for each state are chosen in one place. The reason
 * mappings return null or a neutral default for any reason other than SCHEDULE, OVERRIDE and
 * EMERGENCY. The status mappings have no else branch, so a new status value stops them compiling
 * until it is covered.
 */


/**
 * Null means the reason gets no icon, which covers every reason except the three listed.
 */
private val DoorLockStatusReason.imageResource: Int? get() = when (this) {
    DoorLockStatusReason.SCHEDULE -> R.drawable.baseline_calendar_month
    DoorLockStatusReason.OVERRIDE,
    DoorLockStatusReason.EMERGENCY -> R.drawable.ic_warning

    else -> null
}

/**
 * EMERGENCY uses the same color as the LOCKDOWN status label, so both read as one alarm state.
 */
private val DoorLockStatusReason.foregroundTint: Int get() = when (this) {
    DoorLockStatusReason.OVERRIDE -> R.color.door_lock_schedule_container_foreground_override
    DoorLockStatusReason.EMERGENCY -> R.color.door_lock_status_label_foreground_lockdown
    else -> R.color.door_lock_schedule_container_foreground
}

/**
 * EMERGENCY shares the LOCKDOWN status background drawable.
 */
private val DoorLockStatusReason.backgroundResource: Int get() = when (this) {
    DoorLockStatusReason.OVERRIDE -> R.drawable.door_lock_label_background_override
    DoorLockStatusReason.EMERGENCY -> R.drawable.door_lock_label_background_lockdown
    else -> R.drawable.door_lock_label_background_schedule
}

/**
 * Null means no reason label is shown.
 */
private val DoorLockStatusReason.labelResource: Int? get() = when (this) {
    DoorLockStatusReason.SCHEDULE -> R.string.door_lock_view_schedule
    DoorLockStatusReason.OVERRIDE -> R.string.door_lock_view_override
    DoorLockStatusReason.EMERGENCY -> R.string.door_lock_view_emergency
    else -> null
}

private val DoorLockStatus.imageResource: Int get() = when (this) {
    DoorLockStatus.ACCESS,
    DoorLockStatus.UNLOCKED -> R.drawable.baseline_lock_open

    DoorLockStatus.LOCKED -> R.drawable.baseline_lock_outline
    DoorLockStatus.LOCKDOWN -> R.drawable.outline_shield
}

private val DoorLockStatus.foregroundTint: Int get() = when (this) {
    DoorLockStatus.LOCKDOWN -> R.color.door_lock_status_icon_lockdown
    else -> R.color.door_lock_status_icon
}

/**
 * Any state other than LOCKDOWN gets a transparent platform color resource rather than a drawable,
 * so no badge appears behind it.
 */
private val DoorLockStatus.backgroundResource: Int get() = when (this) {
    DoorLockStatus.LOCKDOWN -> R.drawable.door_lock_label_background_lockdown
    else -> android.R.color.transparent
}

private val DoorLockStatus.labelResource: Int get() = when (this) {
    DoorLockStatus.ACCESS -> R.string.door_lock_view_state_access
    DoorLockStatus.UNLOCKED -> R.string.door_lock_view_state_unlocked
    DoorLockStatus.LOCKED -> R.string.door_lock_view_state_locked
    DoorLockStatus.LOCKDOWN -> R.string.door_lock_view_state_lockdown
}

/**
 * This is the only mapping visible outside this file; every state except LOCKDOWN reuses the icon
 * tint for its label.
 */
internal val DoorLockStatus.labelTint: Int get() = when (this) {
    DoorLockStatus.LOCKDOWN -> R.color.door_lock_status_label_foreground_lockdown
    else -> R.color.door_lock_status_icon
}
