package com.gallavel.anime.widget;

public final class R {

    public static final class attr {
        public static int aspectRatio = 2130903098;
        public static int aspectRatioEnabled = 2130903099;
        public static int dominantMeasurement = 2130903344;

        private attr() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int ic_launcher_background = 2131034224;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_dialog = 2131165273;
        public static int bg_fab_text = 2131165274;
        public static int bg_item_premium = 2131165275;
        public static int guide_1 = 2131165312;
        public static int guide_2 = 2131165313;
        public static int guide_3 = 2131165314;
        public static int guide_4 = 2131165315;
        public static int guide_5 = 2131165316;
        public static int guide_6 = 2131165317;
        public static int ic_add = 2131165318;
        public static int ic_add_widget = 2131165319;
        public static int ic_apply = 2131165320;
        public static int ic_back = 2131165321;
        public static int ic_coin = 2131165324;
        public static int ic_diamond = 2131165325;
        public static int ic_downloads = 2131165326;
        public static int ic_email = 2131165327;
        public static int ic_facebook = 2131165328;
        public static int ic_feature_audio = 2131165329;
        public static int ic_feature_charging = 2131165330;
        public static int ic_feature_mute = 2131165331;
        public static int ic_feature_wallpaper = 2131165332;
        public static int ic_filter = 2131165333;
        public static int ic_help = 2131165334;
        public static int ic_lock = 2131165336;
        public static int ic_more_app = 2131165337;
        public static int ic_questions = 2131165343;
        public static int ic_remove = 2131165344;
        public static int ic_search = 2131165345;
        public static int ic_setting_charging = 2131165346;
        public static int ic_setting_fb = 2131165347;
        public static int ic_setting_feedback = 2131165348;
        public static int ic_setting_moreapp = 2131165349;
        public static int ic_setting_premium = 2131165350;
        public static int ic_setting_privacy = 2131165351;
        public static int ic_setting_rate = 2131165352;
        public static int ic_setting_share = 2131165353;
        public static int ic_setting_shopping = 2131165354;
        public static int ic_setting_sound = 2131165355;
        public static int ic_setting_youtube = 2131165356;
        public static int ic_settings = 2131165357;
        public static int ic_tick = 2131165358;
        public static int ic_wallpaper = 2131165359;
        public static int ic_widget = 2131165360;
        public static int icon_widget = 2131165361;
        public static int placeholder = 2131165395;
        public static int search_view_bg = 2131165396;
        public static int shopping = 2131165397;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_add = 2131230769;
        public static int action_apply = 2131230770;
        public static int action_buttons = 2131230778;
        public static int action_download = 2131230782;
        public static int action_search = 2131230789;
        public static int action_wallpaper = 2131230791;
        public static int ads_layout = 2131230797;
        public static int banner = 2131230813;
        public static int btn_apply = 2131230827;
        public static int btn_back = 2131230828;
        public static int btn_charging_screen = 2131230829;
        public static int btn_coins_10 = 2131230830;
        public static int btn_coins_100 = 2131230831;
        public static int btn_coins_30 = 2131230832;
        public static int btn_coins_60 = 2131230833;
        public static int btn_explore = 2131230834;
        public static int btn_fb = 2131230835;
        public static int btn_help = 2131230836;
        public static int btn_image = 2131230837;
        public static int btn_install = 2131230838;
        public static int btn_lock = 2131230839;
        public static int btn_more_app = 2131230840;
        public static int btn_premium_1 = 2131230841;
        public static int btn_premium_12 = 2131230842;
        public static int btn_premium_3 = 2131230843;
        public static int btn_premium_6 = 2131230844;
        public static int btn_premium_plan = 2131230845;
        public static int btn_remove = 2131230846;
        public static int btn_request = 2131230847;
        public static int btn_settings = 2131230848;
        public static int btn_shopping = 2131230849;
        public static int btn_sort = 2131230850;
        public static int btn_tool_back = 2131230851;
        public static int btn_unlock = 2131230852;
        public static int btn_unlock_by_coin = 2131230853;
        public static int btn_video = 2131230854;
        public static int btn_watch_ads = 2131230855;
        public static int btn_widget = 2131230856;
        public static int carousel_view = 2131230860;
        public static int ckb_ask_again = 2131230876;
        public static int ckb_ask_show = 2131230877;
        public static int coin_view = 2131230882;
        public static int featured_photo = 2131230944;
        public static int footer = 2131230953;
        public static int height = 2131230970;
        public static int ic_diamond = 2131230976;
        public static int image = 2131230983;
        public static int imageView = 2131230984;
        public static int img_audio = 2131230985;
        public static int img_icon = 2131230986;
        public static int img_main = 2131230987;
        public static int img_premium = 2131230988;
        public static int img_preview = 2131230989;
        public static int img_tick_lock = 2131230990;
        public static int img_tick_newest = 2131230991;
        public static int img_tick_oldest = 2131230992;
        public static int img_tick_random = 2131230993;
        public static int indicator = 2131230994;
        public static int label_new = 2131231002;
        public static int load_init = 2131231014;
        public static int loading_view = 2131231015;
        public static int lv_more_app = 2131231016;
        public static int lv_photo = 2131231017;
        public static int lv_shopping = 2131231018;
        public static int lv_widget = 2131231019;
        public static int menu = 2131231040;
        public static int pager = 2131231099;
        public static int prg = 2131231114;
        public static int prgBar = 2131231115;
        public static int progress = 2131231116;
        public static int row_coin = 2131231132;
        public static int row_lock = 2131231134;
        public static int row_newest = 2131231135;
        public static int row_oldest = 2131231136;
        public static int row_random = 2131231137;
        public static int row_setting_audio = 2131231138;
        public static int row_setting_charging = 2131231139;
        public static int row_setting_fb = 2131231140;
        public static int row_setting_feedback = 2131231141;
        public static int row_setting_moreapp = 2131231142;
        public static int row_setting_premium = 2131231143;
        public static int row_setting_privacy = 2131231144;
        public static int row_setting_rate = 2131231145;
        public static int row_setting_share = 2131231146;
        public static int row_setting_shopping = 2131231147;
        public static int row_setting_ytb = 2131231148;
        public static int search_view = 2131231169;
        public static int splash_logo = 2131231188;
        public static int swt_audio = 2131231210;
        public static int tab_bar = 2131231212;
        public static int text_clock = 2131231237;
        public static int text_content = 2131231238;
        public static int text_title = 2131231242;
        public static int toolbar = 2131231255;
        public static int tv_add_normal_widget = 2131231267;
        public static int tv_add_small_widget = 2131231268;
        public static int tv_clock = 2131231269;
        public static int tv_coin = 2131231270;
        public static int tv_coins_100_cost = 2131231271;
        public static int tv_coins_10_cost = 2131231272;
        public static int tv_coins_30_cost = 2131231273;
        public static int tv_coins_60_cost = 2131231274;
        public static int tv_cost = 2131231275;
        public static int tv_date = 2131231276;
        public static int tv_duration = 2131231277;
        public static int tv_guide = 2131231278;
        public static int tv_msg = 2131231279;
        public static int tv_name = 2131231280;
        public static int tv_no_of_user = 2131231281;
        public static int tv_origin = 2131231282;
        public static int tv_premium_12_cost = 2131231283;
        public static int tv_premium_1_cost = 2131231284;
        public static int tv_premium_3_cost = 2131231285;
        public static int tv_premium_6_cost = 2131231286;
        public static int tv_sale = 2131231287;
        public static int tv_text = 2131231288;
        public static int tv_title = 2131231289;
        public static int tv_version = 2131231290;
        public static int underline_moreapp = 2131231292;
        public static int video_view = 2131231298;
        public static int viewpager = 2131231303;
        public static int waveLoadingView = 2131231306;
        public static int width = 2131231309;
        public static int wrap_img_icon = 2131231315;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_more_app = 2131427357;
        public static int activity_photo_list = 2131427358;
        public static int activity_premium = 2131427359;
        public static int activity_setting = 2131427360;
        public static int activity_shopping = 2131427361;
        public static int activity_show_live_wallpaper = 2131427362;
        public static int activity_splash = 2131427363;
        public static int activity_widget_list = 2131427364;
        public static int carousel_photo_view = 2131427368;
        public static int charging_screen = 2131427369;
        public static int dialog_add_widget = 2131427386;
        public static int dialog_confirm_add_widget = 2131427387;
        public static int dialog_confirm_download_widget = 2131427388;
        public static int dialog_detail_product = 2131427389;
        public static int dialog_image_guide = 2131427390;
        public static int dialog_progress = 2131427391;
        public static int dialog_redirect_app = 2131427392;
        public static int dialog_remove_widget = 2131427393;
        public static int dialog_request_permission = 2131427394;
        public static int dialog_show_guide = 2131427395;
        public static int dialog_sort_bottom_sheet = 2131427396;
        public static int dialog_unlock_charging_screen = 2131427397;
        public static int dialog_unlock_widget = 2131427398;
        public static int dialog_update_app = 2131427399;
        public static int fragment_buy_coins = 2131427401;
        public static int fragment_subscription = 2131427402;
        public static int item_image_guide = 2131427403;
        public static int item_moreapp = 2131427404;
        public static int item_photo_list = 2131427405;
        public static int item_shopping = 2131427406;
        public static int item_slide_widget = 2131427407;
        public static int item_widget = 2131427408;
        public static int item_widget_list = 2131427409;

        private layout() {
        }
    }

    public static final class menu {
        public static int shop_menu = 2131492864;

        private menu() {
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
        public static int action_add = 2131755035;
        public static int action_apply = 2131755036;
        public static int action_download = 2131755037;
        public static int action_remove = 2131755038;
        public static int action_wallpaper = 2131755039;
        public static int admob_app_id = 2131755040;
        public static int admob_banner_id = 2131755041;
        public static int admob_open_id = 2131755042;
        public static int admob_popup_id = 2131755043;
        public static int admob_reward_id = 2131755044;
        public static int app_name = 2131755047;
        public static int app_version = 2131755048;
        public static int apply = 2131755050;
        public static int browse = 2131755054;
        public static int buy_coins_desc = 2131755055;
        public static int buy_coins_note = 2131755056;
        public static int by_image = 2131755057;
        public static int by_video = 2131755058;
        public static int cancel = 2131755059;
        public static int charging_setting = 2131755063;
        public static int charging_setting_desc = 2131755064;
        public static int close = 2131755067;
        public static int coins_10 = 2131755068;
        public static int coins_100 = 2131755069;
        public static int coins_30 = 2131755070;
        public static int coins_60 = 2131755071;
        public static int confirm_add = 2131755090;
        public static int confirm_download = 2131755091;
        public static int confirm_remove_widget = 2131755092;
        public static int do_not_ask_again = 2131755094;
        public static int earn_coins = 2131755095;
        public static int email = 2131755096;
        public static int explore = 2131755098;
        public static int facebook = 2131755102;
        public static int facebook_desc = 2131755103;
        public static int feedback = 2131755108;
        public static int feedback_desc = 2131755109;
        public static int gam_app_id = 2131755110;
        public static int gam_banner_id = 2131755111;
        public static int gam_open_id = 2131755112;
        public static int gam_popup_id = 2131755113;
        public static int gam_reward_id = 2131755114;
        public static int grant = 2131755115;
        public static int guide = 2131755116;
        public static int install = 2131755119;
        public static int max_ads_view = 2131755145;
        public static int message_share = 2131755146;
        public static int more_app = 2131755147;
        public static int more_app_desc = 2131755148;
        public static int never_ask_again = 2131755187;
        public static int new_label = 2131755188;
        public static int newest = 2131755189;
        public static int no_app_handle = 2131755190;
        public static int no_internet = 2131755191;
        public static int normal_widget = 2131755192;
        public static int not_enough_coin = 2131755193;
        public static int noti_msg = 2131755194;
        public static int noti_title = 2131755195;
        public static int ok = 2131755208;
        public static int oldest = 2131755209;
        public static int onesignal_app_id = 2131755210;
        public static int please_wait = 2131755220;
        public static int premium = 2131755222;
        public static int premium_1 = 2131755223;
        public static int premium_12 = 2131755224;
        public static int premium_3 = 2131755225;
        public static int premium_6 = 2131755226;
        public static int premium_cancel_notice = 2131755227;
        public static int premium_desc = 2131755228;
        public static int premium_plan = 2131755229;
        public static int premium_setting_desc = 2131755230;
        public static int premium_type = 2131755231;
        public static int privacy = 2131755232;
        public static int privacy_desc = 2131755233;
        public static int privacy_policy = 2131755234;
        public static int random = 2131755235;
        public static int rate = 2131755236;
        public static int rate_desc = 2131755237;
        public static int remove = 2131755238;
        public static int request = 2131755239;
        public static int request_permission = 2131755240;
        public static int request_widget = 2131755241;
        public static int request_widget_desc = 2131755242;
        public static int request_widget_dialog_title = 2131755243;
        public static int search_hint = 2131755252;
        public static int select_guide = 2131755254;
        public static int setting = 2131755255;
        public static int share = 2131755256;
        public static int share_desc = 2131755257;
        public static int shopping = 2131755258;
        public static int shopping_desc = 2131755259;
        public static int slice_to_unlock = 2131755260;
        public static int small_widget = 2131755261;
        public static int sort_by = 2131755262;
        public static int sound = 2131755263;
        public static int sound_desc = 2131755264;
        public static int sponsored = 2131755265;
        public static int subscription = 2131755267;
        public static int toast_consume_success = 2131755268;
        public static int toast_error_set_wallpaper = 2131755269;
        public static int toast_subs_success = 2131755270;
        public static int toast_wait_widget_load = 2131755271;
        public static int unity_banner_id = 2131755272;
        public static int unity_game_id = 2131755273;
        public static int unity_popup_id = 2131755274;
        public static int unity_reward_id = 2131755275;
        public static int unknown_error = 2131755276;
        public static int unlock_by_20_coin = 2131755277;
        public static int unlock_by_5_coin = 2131755278;
        public static int unlock_desc = 2131755279;
        public static int unlock_wall = 2131755280;
        public static int unlock_widget = 2131755281;
        public static int update_now = 2131755282;
        public static int users = 2131755283;
        public static int visit = 2131755284;
        public static int visit_shop = 2131755285;
        public static int wait_for_loading = 2131755286;
        public static int wall_unlocked = 2131755287;
        public static int wallpaper = 2131755288;
        public static int watch_ads = 2131755289;
        public static int watch_ads_to_earn = 2131755290;
        public static int widget = 2131755292;
        public static int widget_list = 2131755293;
        public static int widget_site = 2131755294;
        public static int widget_unlocked = 2131755295;
        public static int you_earn_2_coins = 2131755296;
        public static int your_coins = 2131755297;
        public static int youtube = 2131755298;
        public static int yoututbe_desc = 2131755299;
        public static int ytb_guide = 2131755300;

        private string() {
        }
    }

    public static final class style {
        public static int ProgressBarSytle = 2131820802;
        public static int RoundDialogTheme = 2131820803;
        public static int Theme_TokyoRevengersBatteryWidget = 2131821016;
        public static int menu_labels_style = 2131821272;

        private style() {
        }
    }

    public static final class styleable {
        public static int AspectRatioImageView_aspectRatio = 0;
        public static int AspectRatioImageView_aspectRatioEnabled = 1;
        public static int AspectRatioImageView_dominantMeasurement = 2;
        public static int[] AspectRatioImageView = {R.attr.aspectRatio, R.attr.aspectRatioEnabled, R.attr.dominantMeasurement};

        private styleable() {
        }
    }

    public static final class xml {
        public static int small_widget = 2131951617;
        public static int wallpaper = 2131951623;
        public static int widget = 2131951624;

        private xml() {
        }
    }

    private R() {
    }
}
