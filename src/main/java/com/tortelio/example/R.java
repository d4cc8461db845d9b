package com.tortelio.example;

public final class R {
    public static final class attr {
        public attr() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131034112;
        public static int activity_vertical_margin = 2131034113;

        public dimen() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 2130837504;

        public drawable() {
        }
    }

    public static final class layout {
        public static int activity_main = 2130903040;

        public layout() {
        }
    }

    public static final class raw {
        public static int spherical_pano = 2130968576;

        public raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131099648;

        public string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131165184;
        public static int AppTheme = 2131165185;

        public style() {
        }
    }

    public R() {
    }
}
