package com.dortedex.lib.log;

public final class R {
    private R() {}

    public static final class xml {
        public static int log_file_provider_path = 2132213766;

        private xml() {}
    }
}
