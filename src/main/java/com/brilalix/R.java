package com.brilalix;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int close_browser=0x7f020000;
        public static final int control_bar=0x7f020001;
        public static final int history_back=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id {
        public static final int backButton=0x7f080002;
        public static final int closeButton=0x7f080001;
        public static final int of_gl_surface=0x7f080005;
        public static final int relativeLayout_of=0x7f080004;
        public static final int webView=0x7f080003;
        public static final int webViewController=0x7f080000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int main=0x7f030001;
        public static final int main_layout=0x7f030002;
    }
    public static final class raw {
        public static final int hacoscoresources=0x7f040000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050002;
        public static final int com_crashlytics_android_build_id=0x7f050000;
        public static final int default_json_api=0x7f050003;
        public static final int default_load_url=0x7f050004;
        public static final int download_file_name=0x7f050005;
        public static final int download_file_url=0x7f050006;
        public static final int brilalix_logout_scheme=0x7f050007;
        public static final int brilalix_movie_scheme=0x7f050008;
        public static final int brilalix_url_scheme=0x7f050009;
        public static final int hello=0x7f05000a;
        public static final int menu_settings=0x7f05000b;
        public static final int of_zip_name=0x7f05000c;
        public static final int progress_downloading_title=0x7f05000d;
        public static final int progress_message_not_connected=0x7f05000e;
        public static final int progress_message_wifi_connected=0x7f05000f;
        public static final int progress_message_wifi_not_connected=0x7f050010;
        public static final int title_activity_main=0x7f050011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
