/*
 * Builds links that open a camera in live mode or at a playback time, shows them in a dialog next
 * to the camera and system names, and lets the user share or copy them. The URL parameters come
 * from the LinkSessionHandler.LinkUrl helpers and are appended to a web base URL and to a
 * custom-scheme base URL. The same combined text is used for both sharing and copying. The dialog
 * is a CustomViewDialog with share, copy and cancel buttons.
 */
package com.dortedex.acs.helpers

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dortedex.acs.R
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.deeplink.LinkSessionHandler
import com.dortedex.lib.log.AxisLog

object DeepLinkDialogHelper {
    private const val MIME_TYPE = "text/plain"
    private const val LINE_BREAK = "\n"

    @JvmOverloads
    fun showDialog(layoutInflater: LayoutInflater, context: Activity, camera: Camera, system: SystemInfo, timestamp: Long? = null) {
        AxisLog.i("Show link to video dialog")

        val sourceCameraSystemNamesString = context.resources.getString(R.string.dialog_link_video_camera_system_name)
        val sourceCameraSystemNames = String.format(sourceCameraSystemNamesString, camera.name, system.name)

        // With no timestamp this part is empty and the mode is "live"; with a timestamp, the mode
        // is "playback" and the timestamp is appended.
        val sourceTimeStamp = timestamp?.let { LinkSessionHandler.LinkUrl.addTimestampToUrl(it) } ?: ""
        val sourceMode = timestamp?.let { "playback" } ?: run { "live" }
        val sourceCamera = LinkSessionHandler.LinkUrl.addCameraToUrl(camera.cameraId)
        val sourceModeString = LinkSessionHandler.LinkUrl.addModeToUrl(sourceMode)
        // Concatenated as the helpers return them, in camera, mode and timestamp order, and the
        // same string is appended to both base URLs.
        val linkStringParams = "${sourceCamera}${sourceModeString}${sourceTimeStamp}"

        val mobileSectionTitle = context.resources.getString(R.string.dialog_link_video_section_mobile)
        val mobileSectionUrl = "https://www.vendor.example/app/video/" + linkStringParams

        val windowsSectionTitle = context.resources.getString(R.string.dialog_link_video_section_windows)
        val windowsSectionUrl = "vendorlink://vendor.example" + linkStringParams

        // Each part sits on its own line, with a trailing line break, and this is the text sent by
        // both share and copy.
        val linkDisplayString = sourceCameraSystemNames + LINE_BREAK + mobileSectionTitle + LINE_BREAK + mobileSectionUrl + LINE_BREAK + windowsSectionTitle + LINE_BREAK + windowsSectionUrl + LINE_BREAK

        //Show the custom dialog
        val dialog = CustomViewDialog(context)

        // If the inflated root is not a ConstraintLayout, the dialog shows only its buttons.
        val linkVideoContent = layoutInflater.inflate(R.layout.dialog_link_to_video, null) as? ConstraintLayout
        linkVideoContent?.let {
            val dialogCameraSystemNames = linkVideoContent.findViewById<TextView>(R.id.dialog_camera_system_names)
            dialogCameraSystemNames.text = sourceCameraSystemNames
            val dialogMobileUrl = linkVideoContent.findViewById<TextView>(R.id.dialog_mobile_link)
            dialogMobileUrl.text = mobileSectionUrl
            val dialogWindowsUrl = linkVideoContent.findViewById<TextView>(R.id.dialog_windows_link)
            dialogWindowsUrl.text = windowsSectionUrl

            dialog.addView(linkVideoContent)
        }

        dialog.addPositiveButton(R.string.video_action_link_video_share) { thisDialog, _ ->
            val shareLinkIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = MIME_TYPE
                putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.dialog_link_video_title))
                putExtra(Intent.EXTRA_TEXT, linkDisplayString)
            }
            // The chooser lets the user pick the app to share with; its title is empty.
            val contentIntent = Intent.createChooser(shareLinkIntent,"")
            context.startActivity(contentIntent)
            thisDialog.dismiss()
        }

        dialog.addNeutralButton(R.string.video_action_link_video_copy) { thisDialog, _ ->
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label is the formatted camera and system name line.
            val clip = ClipData.newPlainText(sourceCameraSystemNames, linkDisplayString)
            clipboard.setPrimaryClip(clip)
            thisDialog.dismiss()
        }

        // With the defaults, this is a cancel button that dismisses the dialog.
        dialog.addNegativeButton()

        // Passing true lets a tap outside cancel the dialog, which also moves the CustomViewDialog
        // lifecycle to DESTROYED.
        dialog.showDialog(true)
    }
}
