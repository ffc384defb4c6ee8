/*
 * Describes one view whose kind is given by whichever optional parameter object is set, and
 * exposes it to the multiview library through ViewItemInfo. The id, name and viewItemType
 * overrides are derived from viewId, name() and webPageParameters. writeToParcel and
 * Creator.createFromParcel share one layout: two strings, then six parameter objects each preceded
 * by a marker, then columns and rows each preceded by a marker. Any field that is added or
 * reordered must change on both sides in the same position.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.dortedex.acs.helpers.AcsParseHelper
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.ViewItemType

data class View(
    val viewId: String,
    val viewType: String,
    var rootFolderParameters: FolderParameters? = null,
    var folderParameters: FolderParameters? = null,
    var videoSourceParameters: VideoSourceParameters? = null,
    var splitParameters: SplitParameters? = null,
    var webPageParameters: WebPageParameters? = null,
    var proxyWebPageParameters: ProxyWebPageParameters? = null,
    var columns: Int? = null,
    var rows: Int? = null
) : Parcelable, ViewItemInfo {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<View> = Creator()
    }

    /**
     * Parses a server id out of the video source's camera id; when no video source is set, the
     * parser receives null.
     */
    val systemIdForCameraId: String?
        get() {
            return AcsParseHelper.parseServerIdFromString(videoSourceParameters?.cameraId)
        }

    /**
     * Checks the parameter objects in a fixed order, so if both folderParameters and
     * videoSourceParameters are set, the folder's name wins. The chosen object's name is returned
     * unchanged, and "unknown" is returned only when all six objects are null.
     */
    fun name(): String? {
        when {
            rootFolderParameters != null -> return rootFolderParameters?.name
            folderParameters != null -> return folderParameters?.name
            videoSourceParameters != null -> return videoSourceParameters?.name
            splitParameters != null -> return splitParameters?.name
            webPageParameters != null -> return webPageParameters?.name
            proxyWebPageParameters != null -> return proxyWebPageParameters?.name
        }

        return "unknown"
    }

    /**
     * Widens the String hashCode to Long, so ids only span the Int range, and two different
     * viewIds can share an id.
     */
    override val id: Long
        get() = viewId.hashCode().toLong()

    /**
     * toString on the nullable result turns a null name into the text "null" instead of throwing.
     */
    override val name: String
        get() = name().toString()

    /**
     * Only webPageParameters selects WEB_PAGE; every other view, proxy web pages and folders
     * included, reports STREAM. The value is the enum ordinal, so reordering ViewItemType entries
     * changes it.
     */
    override val viewItemType: Int
        get() = if (webPageParameters != null) ViewItemType.WEB_PAGE.ordinal else ViewItemType.STREAM.ordinal

    override fun describeContents(): Int {
        return 0
    }

    // Each optional value is preceded by a marker: 0 for null, 1 when present
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // These two strings come first, matching the two readString calls that open
        // createFromParcel.
        writeString(viewId)
        writeString(viewType)
        when (rootFolderParameters == null) {
            true -> writeInt(0)
            false -> {
                writeInt(1)
                // The nested object writes its own fields right after the marker, with no length
                // prefix, so the reader must consume exactly what this call wrote.
                rootFolderParameters?.writeToParcel(dest, flags)
            }
        }
        when (folderParameters == null) {
            true -> writeInt(0)
            false -> {
                writeInt(1)
                folderParameters?.writeToParcel(dest, flags)
            }
        }
        when (videoSourceParameters == null) {
            true -> writeInt(0)
            false -> {
                writeInt(1)
                videoSourceParameters?.writeToParcel(dest, flags)
            }
        }
        when (splitParameters == null) {
            true -> writeInt(0)
            false -> {
                writeInt(1)
                splitParameters?.writeToParcel(dest, flags)
            }
        }
        when (webPageParameters == null) {
            true -> writeInt(0)
            false -> {
                writeInt(1)
                webPageParameters?.writeToParcel(dest, flags)
            }
        }
        when (proxyWebPageParameters == null) {
            true -> writeInt(0)
            false -> {
                writeInt(1)
                proxyWebPageParameters?.writeToParcel(dest, flags)
            }
        }
        when (columns == null) {
            true -> writeInt(0)
            false -> {
                writeInt(1)
                // For example, columns = 3 writes 1 then 3, while null writes only 0, so the
                // parcel's length varies from view to view.
                writeInt(columns!!)
            }
        }
        when (rows == null) {
            true -> writeInt(0)
            false -> {
                writeInt(1)
                writeInt(rows!!)
            }
        }
    }

    class Creator : Parcelable.Creator<View> {
        override fun createFromParcel(parcel: Parcel): View = parcel.run {
            // Arguments are evaluated left to right, so each marker is read just before its
            // object, mirroring the write order. Any nonzero marker counts as present; only 0
            // yields null.
            View(readString()!!, readString()!!,
                when (readInt()) {
                    0 -> null
                    else -> FolderParameters.CREATOR.createFromParcel(parcel)
                },
                when (readInt()) {
                    0 -> null
                    else -> FolderParameters.CREATOR.createFromParcel(parcel)
                },
                when (readInt()) {
                    0 -> null
                    else -> VideoSourceParameters.CREATOR.createFromParcel(
                        parcel
                    )
                },
                when (readInt()) {
                    0 -> null
                    else -> SplitParameters.CREATOR.createFromParcel(parcel)
                },
                when (readInt()) {
                    0 -> null
                    else -> parcelableCreator<WebPageParameters>().createFromParcel(parcel)
                },
                when (readInt()) {
                    0 -> null
                    else -> ProxyWebPageParameters.CREATOR.createFromParcel(parcel)
                },
                when (readInt()) {
                    0 -> null
                    else -> readInt()
                },
                when (readInt()) {
                    0 -> null
                    else -> readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<View?> {
            return arrayOfNulls(size)
        }
    }
}
