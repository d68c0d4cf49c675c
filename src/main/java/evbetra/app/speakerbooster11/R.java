package evbetra.app.speakerbooster11;

public final class R {

    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background_gradient = 2131165307;
        public static int bg_button_main = 2131165308;
        public static int controller_value_bg = 2131165336;
        public static int custom_seekbar_active_bg = 2131165338;
        public static int custom_seekbar_inactive_bg = 2131165339;
        public static int custom_seekbar_progress_active_bg = 2131165340;
        public static int custom_seekbar_progress_inactive_bg = 2131165341;
        public static int exit_button_bg = 2131165347;
        public static int ic_thumb = 2131165362;
        public static int main_bg = 2131165374;
        public static int main_controllers_bg_off = 2131165375;
        public static int main_controllers_bg_on = 2131165376;
        public static int main_header_bg = 2131165377;
        private drawable() {
        }
    }

    public static final class id {
        public static int adView = 2131230790;
        public static int boost_constraint_layout = 2131230816;
        public static int boost_seekbar = 2131230817;
        public static int boost_title_textview = 2131230818;
        public static int boost_value_textview = 2131230819;
        public static int exit_button_textview = 2131230912;
        public static int exit_textview = 2131230913;
        public static int switch_button = 2131231161;
        public static int volume_seekbar = 2131231222;
        public static int volume_title_textview = 2131231223;
        public static int volume_value_textview = 2131231224;
        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_temp = 2131427357;
        public static int custom_dialog = 2131427361;
        private layout() {
        }
    }

    public static final class mipmap {
        public static int equalizeron = 2131558400;
        public static int headphones_booster = 2131558401;
        public static int headphones_booster_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int Complete = 2131689472;
        public static int Error = 2131689473;
        public static int Upload = 2131689474;
        public static int app_name = 2131689503;
        public static int back = 2131689505;
        public static int booster_is_off = 2131689506;
        public static int booster_is_on = 2131689507;
        public static int clear_time = 2131689518;
        public static int exit = 2131689541;
        public static int left_time = 2131689551;
        public static int need_notification_permission_text = 2131689663;
        public static int remove_ads = 2131689679;
        public static int speaker_boost = 2131689693;
        public static int time_is_left = 2131689695;
        public static int volume_controller = 2131689696;
        public static int watch_video = 2131689697;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogStyle = 2131755010;
        public static int AppTheme = 2131755018;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131886081;
        private xml() {
        }
    }
}
