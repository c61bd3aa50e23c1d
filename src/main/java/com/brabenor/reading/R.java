package com.brabenor.reading;

public final class R {
    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static int launch_light_system_bars = 2130837504;
    }

    public static final class color {
        private color() {
        }

        public static int launch_background = 2130903044;
        public static int launch_mark_ink = 2130903045;
        public static int launch_mark_tile = 2130903046;
        public static int launch_nav_background = 2130903047;
        public static int launcher_background = 2130903048;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int blockchain_cover = 2131034113;
        public static int brand = 2131034114;
        public static int discover_portrait = 2131034117;
        public static int launch_mark = 2131034125;
        public static int launcher_foreground = 2131034126;
        public static int launcher_iphone_art = 2131034127;
        public static int profile_film = 2131034141;
        public static int profile_portrait = 2131034142;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131296256;
    }

    public static final class raw {
        private raw() {
        }

        public static int wy_opening = 2131361792;
        public static int wy_opening_dark = 2131361793;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131427329;
        public static int dashboard_map_geometry_failed = 2131427331;
        public static int dashboard_map_total_reads = 2131427330;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Brabenor = 2131492884;
        public static int Theme_Brabenor_Starting = 2131492885;
    }

    public static final class xml {
        private xml() {
        }

        public static int offline_paths = 2131623936;
    }
}
