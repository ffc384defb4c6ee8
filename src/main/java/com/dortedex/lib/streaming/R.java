package com.dortedex.lib.streaming;

/**
 * Class which holds a reference to the resources of this project.
 */
public final class R {

    /**
     * Stores resources of the string type.
     */
    public static final class string {
        /**
         * A resource representing the name of the application.
         */
        public static int app_name = 2132017189;

        private string() { }
    }

    /**
     * Stores resources of the anim type.
     */
    public static final class anim {
        /**
         * An animation displayed when a snapshot is taken.
         */
        public static int video_snapshot = 2130772035;

        private anim() { }
    }

    /**
     * Stores resources of the drawable type.
     */
    public static final class drawable {
        /**
         * A resource representing the icon of the application.
         */
        public static int ic_launcher = 2131230974;

        private drawable() { }
    }

    private R() { }
}
