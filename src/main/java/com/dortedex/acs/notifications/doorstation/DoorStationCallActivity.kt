/*
 * Shows DoorStationCallFragment, which reads the call through getCall, for the call manager's
 * current call, and finishes at once if there is none. The activity listens to the call and closes
 * a short delay after the call ends or fails.
 */
package com.dortedex.acs.notifications.doorstation

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.dortedex.acs.R
import com.dortedex.lib.doorstation.DoorStationCall
import com.dortedex.lib.doorstation.DoorStationCallFragment
import com.dortedex.lib.doorstation.DoorStationCallManager

/**
 * Shows the door-station call screen (also over the lock screen) for the current call, and
 * closes once the call has ended or failed.
 */
class DoorStationCallActivity : AppCompatActivity(), DoorStationCallFragment.CallProvider,
    DoorStationCall.DoorStationCallStateListener {

    /**
     * Posts on the main looper so that finish runs on the UI thread; pending posts are dropped in
     * onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var call: DoorStationCall? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        val call = DoorStationCallManager.getInstance().currentCall
        if (call == null) {
            finish()
            return
        }
        this.call = call
        setContentView(FrameLayout(this).apply { id = R.id.door_station_call_container })
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would create a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.door_station_call_container, DoorStationCallFragment(), DoorStationCallFragment.FRAGMENT_TAG)
                .commit()
        }
        call.addListener(this)
    }

    /**
     * Falls back to the manager if the fragment asks before onCreate has stored the call; this
     * throws if no call is current.
     */
    override fun getCall(): DoorStationCall = call ?: DoorStationCallManager.getInstance().currentCall!!

    override fun onDoorStationCallStateChanged(state: DoorStationCall.CallState) {
        if (state == DoorStationCall.CallState.ENDED || state == DoorStationCall.CallState.FAILED) {
            // The isFinishing check keeps a second ENDED or FAILED state from finishing the
            // activity again.
            handler.postDelayed({ if (!isFinishing) finish() }, CLOSE_DELAY_MILLIS)
        }
    }

    override fun onDestroy() {
        // Removes the listener and any pending close, so a late state change or delayed finish
        // cannot reach a destroyed activity.
        call?.removeListener(this)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private companion object {
        /** The ended state stays on screen this long before the screen closes. */
        const val CLOSE_DELAY_MILLIS = 1500L
    }
}
