package com.lanlevio.news;

/**
 * Wrapper class for the resources directory.
 */
public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int cdv_splashscreen_background = 2131034153;
        public static final int teal = 2131034198;
        public static final int white = 2131034201;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_cdv_splashscreen = 2131165273;
        public static final int splash_news = 2131165287;
    }

    public static final class id {
        private id() {
        }

        public static final int addNews = 2131230779;
        public static final int copy = 2131230794;
        public static final int empty = 2131230802;
        public static final int exit = 2131230804;
        public static final int home = 2131230810;
        public static final int more_apps = 2131230824;
        public static final int openBrowser = 2131230834;
        public static final int rate_app = 2131230839;
        public static final int reload = 2131230840;
        public static final int share = 2131230858;
        public static final int share_app = 2131230859;
    }

    public static final class menu {
        private menu() {
        }

        public static final int mymenu = 2131492864;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int copy = 2131558400;
        public static final int exit = 2131558401;
        public static final int home = 2131558402;
        public static final int icon = 2131558403;
        public static final int icon_rounded = 2131558404;
        public static final int moreapps = 2131558405;
        public static final int open_browser = 2131558406;
        public static final int options = 2131558407;
        public static final int plus = 2131558408;
        public static final int rate = 2131558409;
        public static final int reload = 2131558410;
        public static final int settings = 2131558411;
        public static final int share = 2131558412;
    }

    public static final class string {
        private string() {
        }

        public static final int activity_name = 2131623963;
        public static final int app_name = 2131623965;
        public static final int copy_link = 2131623966;
        public static final int exit = 2131623967;
        public static final int home = 2131623968;
        public static final int launcher_name = 2131623969;
        public static final int more_apps = 2131623970;
        public static final int options = 2131623971;
        public static final int rate = 2131623972;
        public static final int refresh = 2131623973;
        public static final int settings = 2131623975;
        public static final int share_app = 2131623976;
        public static final int share_link = 2131623977;
    }

    public static final class style {
        private style() {
        }

        public static final int CustomActionBarTheme = 2131689640;
        public static final int CustomMenu = 2131689641;
        public static final int MyActionBar = 2131689642;
        public static final int Theme_App_SplashScreen = 2131689726;
    }

    public static final class xml {
        private xml() {
        }

        public static final int cdv_core_file_provider_paths = 2131820544;
        public static final int config = 2131820545;
    }
}
