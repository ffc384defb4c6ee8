/*
 * Serves one camera as a multiview cell, deciding whether a live MP4 stream can start, which
 * features the cell offers and where its snapshot comes from. getStreamRequest picks a media
 * profile, checks the camera's state in a fixed order, and either hands a live request to the
 * listener or reports a status through notifyStreamStatus, which also logs analytics. Snapshots
 * are read from and written to a shared cache keyed by camera id, so a frame captured from the
 * player can be shown later.
 */
package com.dortedex.acs.navigation.multiview

import android.graphics.Bitmap
import android.widget.ImageView
import com.dortedex.acs.acsapi.Mp4UrlBuilder
import com.dortedex.acs.analytics.events.AnalyticsMultiview
import com.dortedex.acs.application.SnapshotCache
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.MediaProfile
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.VideoEncoding
import com.dortedex.acs.video.StreamRequestModel
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.stream.SnapshotRequestError
import com.dortedex.lib.multiview.stream.SnapshotRequestListener
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamRequestStatus
import com.dortedex.lib.multiview.stream.StreamViewAction
import com.dortedex.lib.multiview.stream.StreamViewConfig
import com.dortedex.lib.multiview.stream.StreamViewFeature
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewStreamType
import com.dortedex.lib.streaming.player.VideoPlayerError

class LiveStreamViewItemResource(
  val system: SystemInfo,
  private val camera: Camera,
  private val qualityLevel: QualityLevel = QualityLevel.LOW
) : StreamViewResource {

  private val streamRequestModel = StreamRequestModel(system)

  /**
   * Kept so notifyStreamStatus can report errors to the listener from the most recent
   * getStreamRequest call.
   */
  private var streamRequestListener: StreamRequestListener? = null

  override val viewItemInfo: ViewItemInfo get() {
    return camera
  }

  override fun getStreamRequest(streamRequestListener: StreamRequestListener) {
    this.streamRequestListener = streamRequestListener
    var qualityProfile = getQualityProfile(camera, qualityLevel)
    // Falls back to MEDIUM when the requested level is missing or its encoding is unsupported;
    // with the default LOW and an unsupported encoding, MEDIUM is tried, and a missing MEDIUM
    // leaves null.
    if (qualityProfile == null || !isSupportedFormat(qualityProfile)) {
      qualityProfile = getQualityProfile(camera, QualityLevel.MEDIUM)
    }
    when {
      // Checks run in order, so a disconnected camera reports DISCONNECTED even if it also lacks
      // access or a usable profile.
      camera.isStatusDisconnected -> notifyStreamStatus(StreamRequestStatus.DISCONNECTED)
      camera.isStatusUnauthenticated -> notifyStreamStatus(StreamRequestStatus.UNAUTHORIZED)
      !camera.hasLiveViewAccess -> notifyStreamStatus(StreamRequestStatus.NO_STREAM_ACCESS)
      qualityProfile == null -> notifyStreamStatus(StreamRequestStatus.UNSUPPORTED_QUALITY)
      // Reached when the chosen profile exists but its encoding is unsupported; the encoding goes
      // to analytics.
      !isSupportedFormat(qualityProfile) -> notifyStreamStatus(
        StreamRequestStatus.UNSUPPORTED_MEDIA,
        qualityProfile.videoEncoding
      )
      else -> {
        AxisLog.v("Starting Stream with quality level: ${qualityProfile.qualityLevel}")
        // Requests the profile's own level, which is MEDIUM after a fallback, not the
        // constructor's level.
        streamRequestListener.onStreamRequestSuccess(
          streamRequestModel.getLiveMp4Request(
            camera,
            qualityProfile.qualityLevel
          )
        )
      }
    }
  }

  override fun cancelRequests() {
  }

  override val streamViewConfig: StreamViewConfig get() {
    val features = HashSet<StreamViewFeature>()
    // Systems at or above the MP4 builder's required API version get live streaming and capture
    // from the player; older ones get snapshots only, with no stream type.
    return if (system.apiVersion.isGreaterThanOrEqual(Mp4UrlBuilder.REQUIRED_API_VERSION)) {
      features.add(StreamViewFeature.SNAPSHOT)
      features.add(StreamViewFeature.CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER)
      StreamViewConfig(features, StreamViewStreamType.LIVE)
    } else {
      features.add(StreamViewFeature.SNAPSHOT)
      StreamViewConfig(features, StreamViewStreamType.NONE)
    }
  }

  private var snapshotView: ImageView? = null
  override fun requestSnapshot(
    snapshotView: ImageView,
    snapshotRequestListener: SnapshotRequestListener
  ) {
    this.snapshotView = snapshotView

    // Only these two states report an error; the early returns below end without calling the
    // listener.
    when {
      camera.isStatusDisconnected -> {
        snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.DISCONNECTED)
        return
      }
      camera.isStatusUnauthenticated -> {
        snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.UNAUTHORIZED)
        return
      }
    }

    if (!allowedQualityLevelMediaProfilesSupported()) return
    if (!camera.isStatusConnected) return

    // A cache miss returns silently; within this class the cache is filled only by
    // capturedSnapshot.
    val bitmapFromCache = SnapshotCache.getInstance().getBitmap(
      camera.cameraId
    ) ?: return

    if (!allowedQualityLevelMediaProfilesSupported()) return
    AxisLog.v("Getting snapshot from cache for: ${camera.name}")
    snapshotView.setImageBitmap(bitmapFromCache)
    snapshotRequestListener.onSnapshotRequestSuccess()
  }

  override fun capturedSnapshot(lastFrame: Bitmap) {
    // Stores the player's last frame under the camera id so a later requestSnapshot can show it.
    SnapshotCache.getInstance().addSnapshotToMemoryCache(camera.cameraId, lastFrame)
  }

  override fun getStreamViewAction(error: VideoPlayerError): StreamViewAction {
    return StreamViewAction.DEFAULT
  }

  private fun isSupportedFormat(mediaProfile: MediaProfile): Boolean {
    return camera.isVideoEncodingSupported(mediaProfile.videoEncoding, system)
  }

  private fun getQualityProfile(camera: Camera, qualityLevel: QualityLevel): MediaProfile? {
    return camera.mediaProfiles.firstOrNull { it.qualityLevel == qualityLevel }
  }

  private fun notifyStreamStatus(
    streamRequestStatus: StreamRequestStatus,
    videoEncoding: VideoEncoding? = null
  ) {
    AxisLog.e("Stream status ${camera.name} $streamRequestStatus")

    streamRequestListener?.onStreamRequestError(streamRequestStatus)
    AnalyticsMultiview.logStreamRequestStatus(streamRequestStatus, videoEncoding)
  }

  /**
   * True when the LOW or the MEDIUM profile exists with a supported encoding, the default level
   * and fallback that getStreamRequest uses.
   */
  private fun allowedQualityLevelMediaProfilesSupported(): Boolean {
    val profileLow = getQualityProfile(camera, QualityLevel.LOW)
    val profileMedium = getQualityProfile(camera, QualityLevel.MEDIUM)
    return (profileLow != null && isSupportedFormat(profileLow))
      || (profileMedium != null && isSupportedFormat(profileMedium))
  }

}
