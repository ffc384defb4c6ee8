package com.dortedex.acs;

import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {
    /**
     * The content authority used to identify the content provider.
     */
    public static final String AUTHORITY = "com.dortedex.acs";

    /**
     * The content URI for the top-level provider authority.
     */
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Constants for the system table of the database.
     */
    public static final class SYSTEM {
        /**
         * The name of the database table
         */
        public static final String TABLE = "user_system_info";

        /**
         * The content URI for the systems (All details)
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

        /**
         * The _id column for all systems
         */
        public static final String ID = BaseColumns._ID;
        /**
         * The system_id column
         */
        public static final String SYSTEM_ID = "system_id";
        /**
         * The server ID column
         */
        public static final String REMOTE_SYSTEM_ID = "remote_system_id";
        /**
         * The address of the system
         */
        public static final String ADDRESS = "address";
        /**
         * The port of the system
         */
        public static final String PORT = "port";
        /**
         * The name of the system
         */
        public static final String NAME = "name";
        /**
         * The number of cameras available on the system
         */
        public static final String NBR_OF_CAMERAS = "nbr_of_cameras";
        /**
         * The version of the system
         */
        public static final String VERSION = "version";
        /**
         * The time zone the server is set at
         */
        public static final String TIME_ZONE = "time_zone";
        /**
         * The certificate fingerprint
         */
        public static final String FINGERPRINT = "fingerprint";
        /**
         * Indicates whether the system uses the default certificate
         */
        public static final String USES_DEFAULT_CERT = "uses_default_cert";
        /**
         * The server version as displayed to the user
         */
        public static final String SERVER_DISPLAY_VERSION = "server_display_version";
        /**
         * Indicates whether the system is mapped to a reachable port
         */
        public static final String IS_PORT_MAPPED = "is_port_mapped";
    }

    /**
     * Constants for the ssid table of the database.
     */
    public static final class SYSTEM_SSID {
        /**
         * The name of the database table
         */
        public static final String TABLE = "system_ssid";

        /**
         * The content URI for the system ssids
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

        /**
         * The _id column from system table
         */
        public static final String SYSTEM_DATABASE_ID = "system_database_id";
        /**
         * The ssid column
         */
        public static final String SSID = "ssid";
    }

    /**
     * Constants for the camera table of the database.
     */
    public static final class CAMERA {
        /**
         * The name of the database table
         */
        public static final String TABLE = "camera_info";

        /**
         * The content URI for the cameras (All details)
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

        /**
         * Index for quick access to all records in table matching a specific object id and camera id
         */
        public static final String SYSTEM_ID_CAMERA_ID_INDEX = "system_id_camera_id_index";

        /**
         * Index for quick access to all records in table matching a specific object id
         */
        public static final String SYSTEM_ID_INDEX = "system_id_index";

        /**
         * The _id from system table
         */
        public static final String SYSTEM_DATABASE_ID = "system_id";

        /**
         * The camera ID column
         */
        public static final String CAMERA_ID = "camera_id";

        /**
         * The name of the camera
         */
        public static final String NAME = "name";

        /**
         * The camera model
         */
        public static final String MODEL = "model";

        /**
         * The camera manufacturer
         */
        public static final String MANUFACTURER = "manufacturer";

        /**
         * Indicates whether the camera is connected or not
         */
        public static final String STATUS = "status";

        /**
         * Indicates whether the camera has PTZ capability or not
         */
        public static final String HAS_PTZ = "has_ptz";

        /**
         * Indicates whether the camera current user has access to PTZ
         */
        public static final String HAS_PTZ_ACCESS = "has_ptz_access";

        /**
         * Indicates whether the camera current user has access to live view
         */
        public static final String HAS_LIVE_VIEW_ACCESS = "live_view_access";

        /**
         * Indicates whether the camera current user has access to play back view
         */
        public static final String HAS_PLAYBACK_VIEW_ACCESS = "playback_view_access";

        /**
         * Indicates whether the camera has speaker or not
         */
        public static final String HAS_SPEAKER = "has_speaker";

        /**
         * Indicates whether the camera current user has speak privilege or not
         */
        public static final String HAS_SPEAK_PRIVILEGE = "has_speak_privilege";
    }

    /**
     * Constants for the camera media profile table of the database.
     */
    public static final class MEDIA_PROFILE {
        /**
         * The name of the database table
         */
        public static final String TABLE = "media_profile";

        /**
         * The content URI for the media profiles
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

        /**
         * Index for quick access to all records in table matching a specific object id
         * and camera id and quality level
         */
        public static final String SYSTEM_ID_CAMERA_ID_QUALITY_LEVEL_INDEX = "system_id_camera_id_quality_level_index";

        /**
         * The _id from system table
         */
        public static final String SYSTEM_ID = "system_id";

        /**
         * The _id from camera table
         */
        public static final String CAMERA_ID = "camera_id";

        /**
         * The resolution width of video stream
         */
        public static final String RESOLUTION_WIDTH = "resolution_width";

        /**
         * The resolution height of video stream
         */
        public static final String RESOLUTION_HEIGHT = "resolution_height";

        /**
         * The video encoding of video stream
         */
        public static final String VIDEO_ENCODING = "video_encoding";

        /**
         * The frame rate of the video stream
         */
        public static final String FPS = "fps";

        /**
         * The quality of the video stream
         */
        public static final String QUALITY_LEVEL = "quality_level";
    }

    /**
     * Constants for the dewarp info table of the database.
     */
    public static final class DEWARP_INFO {
        /**
         * The name of the database table
         */
        public static final String TABLE = "dewarp_info";

        /**
         * The content URI for the dewarp info
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

        /**
         * The _id from camera table
         */
        public static final String CAMERA_ID = "camera_id";

        /**
         * The x radial distortion
         */
        public static final String RADIAL_DISTORTION_X = "radial_distortion_x";

        /**
         * The y radial distortion
         */
        public static final String RADIAL_DISTORTION_Y = "radial_distortion_y";

        /**
         * The z radial distortion
         */
        public static final String RADIAL_DISTORTION_Z = "radial_distortion_z";

        /**
         * The optical center x
         */
        public static final String OPTICAL_CENTER_X = "optical_center_x";

        /**
         * The optical center y
         */
        public static final String OPTICAL_CENTER_Y = "optical_center_y";

        /**
         * The tilt angle for dewarping the view
         */
        public static final String TILT_ORIENTATION = "tilt_orientation";
    }
}
