package com.example.lib_linkedinsdk_3;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020028;
    }
    public static final class string {
        public static final int app_name=0x7f050015;
        public static final int update_linkedin_app_cancel=0x7f050014;
        public static final int update_linkedin_app_download=0x7f050013;
        public static final int update_linkedin_app_message=0x7f050012;
        public static final int update_linkedin_app_title=0x7f050011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060015;
        public static final int AppTheme=0x7f060016;
    }
}
