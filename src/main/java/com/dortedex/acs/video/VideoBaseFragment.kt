package com.dortedex.acs.video

import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.lib.streaming.player.VideoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * A page of a video pager: one camera, its system, its player and the models that follow it.
 * The pager activates one page at a time; [deactivateFragment] ends the page's work.
 */
open class VideoBaseFragment : Fragment() {

    protected lateinit var camera: Camera
    protected lateinit var system: SystemInfo

    protected var streamRequestModel: StreamRequestModel? = null
    protected var remoteAccessErrorModel: RemoteAccessErrorModel? = null
    protected var videoPlayer: VideoPlayer? = null
    protected var videoViewModel: VideoViewModel? = null
    protected var snapshotViewModel: SnapshotViewModel? = null
    protected var bottomToolbar: DynamicToolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        camera = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable(ARG_CAMERA, Camera::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable(ARG_CAMERA)
        } ?: throw IllegalArgumentException("No camera for the video page")
        system = runBlocking(Dispatchers.IO) {
            AcsRoomDatabase.getInstance().systemInfoDao()
                .getSystemWithDatabaseId(camera.systemDatabaseId)?.first()?.toSystemInfo()
        } ?: throw IllegalStateException("No system for camera $camera")
    }

    /** Ends the page's stream and listeners when the pager moves to another page. */
    open fun deactivateFragment() {
        bottomToolbar?.setOnMenuItemClickListener(null)
        snapshotViewModel?.cleanup()
        videoViewModel?.cleanup()
    }

    /** Back leaves the pager. */
    open fun onBackPressed() {
        activity?.finish()
    }

    companion object {
        const val ARG_CAMERA = "camera"
    }
}
