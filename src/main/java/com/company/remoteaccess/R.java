package com.company.remoteaccess;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int card_group = 2131034156;
        public static int card_normal = 2131034157;
        public static int dot_blue = 2131034204;
        public static int dot_green = 2131034205;
        public static int dot_red = 2131034206;
        public static int group_header = 2131034211;
        public static int ic_launcher_background = 2131034214;
        public static int param_cl = 2131034868;
        public static int param_divider = 2131034869;
        public static int param_flow = 2131034870;
        public static int param_muted = 2131034871;
        public static int param_ph = 2131034872;
        public static int param_rx = 2131034873;
        public static int param_t = 2131034874;
        public static int primary = 2131034875;
        public static int primary_dark = 2131034876;
        public static int white = 2131034899;

        private color() {
        }
    }

    public static final class dimen {
        public static int param_col_gap = 2131100436;
        public static int param_col_min = 2131100437;
        public static int param_status_min = 2131100438;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int freshness_dot = 2131165318;
        public static int ic_add = 2131165319;
        public static int ic_stat_alarm = 2131165338;
        public static int param_divider = 2131165411;

        private drawable() {
        }
    }

    public static final class id {
        public static int alarmDot = 2131230791;
        public static int col1 = 2131230841;
        public static int col2 = 2131230842;
        public static int col3 = 2131230843;
        public static int col4 = 2131230844;
        public static int col5 = 2131230845;
        public static int etName = 2131230905;
        public static int etObject = 2131230906;
        public static int etSerial = 2131230907;
        public static int fabAdd = 2131230911;
        public static int loadingOverlay = 2131230971;
        public static int recyclerView = 2131231091;
        public static int swipeRefresh = 2131231161;
        public static int tvEmpty = 2131231208;
        public static int tvFreshness = 2131231209;
        public static int tvLbl1 = 2131231210;
        public static int tvLbl2 = 2131231211;
        public static int tvLbl3 = 2131231212;
        public static int tvLbl4 = 2131231213;
        public static int tvLbl5 = 2131231214;
        public static int tvName = 2131231215;
        public static int tvObject = 2131231216;
        public static int tvSerial = 2131231217;
        public static int tvVal1 = 2131231218;
        public static int tvVal2 = 2131231219;
        public static int tvVal3 = 2131231220;
        public static int tvVal4 = 2131231221;
        public static int tvVal5 = 2131231222;
        public static int webView = 2131231237;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
        public static int activity_webview = 2131427358;
        public static int dialog_add_device = 2131427375;
        public static int item_device = 2131427378;
        public static int item_divider = 2131427379;
        public static int item_object_header = 2131427380;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_cancel = 2131689499;
        public static int action_connect = 2131689500;
        public static int action_delete = 2131689501;
        public static int action_edit = 2131689502;
        public static int action_move = 2131689503;
        public static int action_rename = 2131689504;
        public static int action_save = 2131689505;
        public static int add_device = 2131689506;
        public static int alarm_channel_name = 2131689507;
        public static int alarm_notif_text = 2131689508;
        public static int alarm_notif_title = 2131689509;
        public static int app_name = 2131689511;
        public static int connecting = 2131689530;
        public static int delete_confirm = 2131689531;
        public static int delete_object = 2131689532;
        public static int delete_object_confirm = 2131689533;
        public static int download_failed = 2131689534;
        public static int download_no_perm = 2131689535;
        public static int download_saved = 2131689536;
        public static int download_started = 2131689537;
        public static int edit_device = 2131689538;
        public static int empty_hint = 2131689539;
        public static int hint_name = 2131689546;
        public static int hint_object = 2131689547;
        public static int hint_object_name = 2131689548;
        public static int hint_serial = 2131689549;
        public static int move_down = 2131689590;
        public static int move_hint = 2131689591;
        public static int move_up = 2131689592;
        public static int pcu_not_available = 2131689660;
        public static int rename_object = 2131689661;
        public static int required_field = 2131689662;
        public static int serial_copied = 2131689667;
        public static int serial_prefix = 2131689668;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PoolStyle_Splash = 2131755633;
        public static int Theme_RemoteAccess = 2131755634;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131886080;

        private xml() {
        }
    }
}
