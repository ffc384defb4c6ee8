package com.dortedex.lib.remoteaccess;

public final class R {
    private R() {

    }

    public static final class string {
        public static int app_name = 2132017189;

        private string() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 2131230974;

        private drawable() {
        }
    }
}
