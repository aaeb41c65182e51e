package at.caltanix.kidsafer.eltern;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ground = 0x7f020013;
        public static int icon = 0x7f020014;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_hourglass = 0x7f04001e;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f090000;
    }

    public static final class string {
        private string() {}

        public static int gcm_defaultSenderId = 0x7f0b0043;
        public static int google_api_key = 0x7f0b0044;
        public static int google_app_id = 0x7f0b0045;
        public static int google_crash_reporting_api_key = 0x7f0b0046;
        public static int google_storage_bucket = 0x7f0b0047;
        public static int project_id = 0x7f0b008d;
    }

    public static final class style {
        private style() {}

        public static int Theme_Kidsafy = 0x7f0c0009;
    }
}
