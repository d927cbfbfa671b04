package com.privilin.hmcp.saas_ui;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int privilin_hmcp_dialog_style = 0x7f0d013a;
        public static final int privilin_hmcp_video_dialog = 0x7f0d013b;

        private style() {
        }
    }

    public static final class string {
        public static final int Error_000001 = 0x7f0c0000;
        public static final int Error_000002 = 0x7f0c0001;
        public static final int Error_000003 = 0x7f0c0002;
        public static final int Error_000004 = 0x7f0c0003;
        public static final int STR_GAMEPAD_INSERTED = 0x7f0c0004;
        public static final int STR_GAMEPAD_REMOVED = 0x7f0c0005;
        public static final int STR_NO_GAMEPAD_EXISTED = 0x7f0c0006;
        public static final int app_name = 0x7f0c001d;
        public static final int privilin_hmcp_N_A = 0x7f0c004e;
        public static final int privilin_hmcp_SDK_parse_error = 0x7f0c004f;
        public static final int privilin_hmcp_a_cache = 0x7f0c0050;
        public static final int privilin_hmcp_back = 0x7f0c0051;
        public static final int privilin_hmcp_cancel = 0x7f0c0052;
        public static final int privilin_hmcp_china_mobile = 0x7f0c0053;
        public static final int privilin_hmcp_china_telecom = 0x7f0c0054;
        public static final int privilin_hmcp_china_unicom = 0x7f0c0055;
        public static final int privilin_hmcp_choose_resolution = 0x7f0c0056;
        public static final int privilin_hmcp_cid_error = 0x7f0c0057;
        public static final int privilin_hmcp_clean_alert_message = 0x7f0c0058;
        public static final int privilin_hmcp_clean_alert_ng = 0x7f0c0059;
        public static final int privilin_hmcp_clean_alert_ok = 0x7f0c005a;
        public static final int privilin_hmcp_clean_alert_title = 0x7f0c005b;
        public static final int privilin_hmcp_close = 0x7f0c005c;
        public static final int privilin_hmcp_confirm = 0x7f0c005d;
        public static final int privilin_hmcp_continue_play = 0x7f0c005e;
        public static final int privilin_hmcp_countly_error = 0x7f0c005f;
        public static final int privilin_hmcp_did_error = 0x7f0c0060;
        public static final int privilin_hmcp_duration = 0x7f0c0061;
        public static final int privilin_hmcp_errorMsg_null = 0x7f0c0062;
        public static final int privilin_hmcp_error_prompt = 0x7f0c0063;
        public static final int privilin_hmcp_exit = 0x7f0c0064;
        public static final int privilin_hmcp_exit_message = 0x7f0c0065;
        public static final int privilin_hmcp_exit_play = 0x7f0c0066;
        public static final int privilin_hmcp_fps = 0x7f0c0067;
        public static final int privilin_hmcp_frame_delay = 0x7f0c0068;
        public static final int privilin_hmcp_home = 0x7f0c0069;
        public static final int privilin_hmcp_hour = 0x7f0c006a;
        public static final int privilin_hmcp_instance_error = 0x7f0c006b;
        public static final int privilin_hmcp_key_control = 0x7f0c006c;
        public static final int privilin_hmcp_loading = 0x7f0c006d;
        public static final int privilin_hmcp_menu = 0x7f0c006e;
        public static final int privilin_hmcp_min = 0x7f0c006f;
        public static final int privilin_hmcp_net_error = 0x7f0c0070;
        public static final int privilin_hmcp_net_timeout = 0x7f0c0071;
        public static final int privilin_hmcp_network_no_data = 0x7f0c0072;
        public static final int privilin_hmcp_network_unavailable_prompt = 0x7f0c0073;
        public static final int privilin_hmcp_parse_error = 0x7f0c0074;
        public static final int privilin_hmcp_recent = 0x7f0c0075;
        public static final int privilin_hmcp_retry = 0x7f0c0076;
        public static final int privilin_hmcp_saas_ws_error = 0x7f0c0077;
        public static final int privilin_hmcp_sample = 0x7f0c0078;
        public static final int privilin_hmcp_scene_apply_cloud_instance = 0x7f0c0079;
        public static final int privilin_hmcp_scene_apply_cloud_instance_fail = 0x7f0c007a;
        public static final int privilin_hmcp_scene_complete_play_titles = 0x7f0c007b;
        public static final int privilin_hmcp_scene_cred = 0x7f0c007c;
        public static final int privilin_hmcp_scene_crst = 0x7f0c007d;
        public static final int privilin_hmcp_scene_crtp = 0x7f0c007e;
        public static final int privilin_hmcp_scene_cur_id = 0x7f0c007f;
        public static final int privilin_hmcp_scene_cur_rate = 0x7f0c0080;
        public static final int privilin_hmcp_scene_delay_less_minimum = 0x7f0c0081;
        public static final int privilin_hmcp_scene_des = 0x7f0c0082;
        public static final int privilin_hmcp_scene_done = 0x7f0c0083;
        public static final int privilin_hmcp_scene_extra_info = 0x7f0c0084;
        public static final int privilin_hmcp_scene_extra_info_current_iswifi = 0x7f0c0085;
        public static final int privilin_hmcp_scene_extra_info_speed = 0x7f0c0086;
        public static final int privilin_hmcp_scene_first_frame_arrival = 0x7f0c0087;
        public static final int privilin_hmcp_scene_game_restart = 0x7f0c0088;
        public static final int privilin_hmcp_scene_id = 0x7f0c0089;
        public static final int privilin_hmcp_scene_instance_err = 0x7f0c008a;
        public static final int privilin_hmcp_scene_interval = 0x7f0c008b;
        public static final int privilin_hmcp_scene_mait = 0x7f0c008c;
        public static final int privilin_hmcp_scene_method = 0x7f0c008d;
        public static final int privilin_hmcp_scene_minimum = 0x7f0c008e;
        public static final int privilin_hmcp_scene_multi_inst = 0x7f0c008f;
        public static final int privilin_hmcp_scene_need_wait = 0x7f0c0090;
        public static final int privilin_hmcp_scene_network_cuts = 0x7f0c0091;
        public static final int privilin_hmcp_scene_network_off = 0x7f0c0092;
        public static final int privilin_hmcp_scene_no_operation = 0x7f0c0093;
        public static final int privilin_hmcp_scene_play = 0x7f0c0094;
        public static final int privilin_hmcp_scene_progress = 0x7f0c0095;
        public static final int privilin_hmcp_scene_reason = 0x7f0c0096;
        public static final int privilin_hmcp_scene_request_err = 0x7f0c0097;
        public static final int privilin_hmcp_scene_result = 0x7f0c0098;
        public static final int privilin_hmcp_scene_soon = 0x7f0c0099;
        public static final int privilin_hmcp_scene_source = 0x7f0c009a;
        public static final int privilin_hmcp_scene_speed_test_completed = 0x7f0c009b;
        public static final int privilin_hmcp_scene_speed_test_start = 0x7f0c009c;
        public static final int privilin_hmcp_scene_start = 0x7f0c009d;
        public static final int privilin_hmcp_scene_start_less_minimum = 0x7f0c009e;
        public static final int privilin_hmcp_scene_start_playing_titles = 0x7f0c009f;
        public static final int privilin_hmcp_scene_start_wait = 0x7f0c00a0;
        public static final int privilin_hmcp_scene_stop = 0x7f0c00a1;
        public static final int privilin_hmcp_scene_time_limit = 0x7f0c00a2;
        public static final int privilin_hmcp_scene_timeout = 0x7f0c00a3;
        public static final int privilin_hmcp_scene_token_expire = 0x7f0c00a4;
        public static final int privilin_hmcp_scene_wait = 0x7f0c00a5;
        public static final int privilin_hmcp_second = 0x7f0c00a6;
        public static final int privilin_hmcp_set_mouse_move_step = 0x7f0c00a7;
        public static final int privilin_hmcp_settings = 0x7f0c00a8;
        public static final int privilin_hmcp_show_info = 0x7f0c00a9;
        public static final int privilin_hmcp_show_key_map = 0x7f0c00aa;
        public static final int privilin_hmcp_toggle_player = 0x7f0c00ab;
        public static final int privilin_hmcp_toggle_ratio = 0x7f0c00ac;
        public static final int privilin_hmcp_toggle_render = 0x7f0c00ad;
        public static final int privilin_hmcp_tracks = 0x7f0c00ae;
        public static final int privilin_hmcp_v_cache = 0x7f0c00af;
        public static final int privilin_hmcp_vdec = 0x7f0c00b0;
        public static final int privilin_hmcp_videoCachedPackets = 0x7f0c00b1;
        public static final int privilin_hmcp_videoDecodeFramesPerSecond = 0x7f0c00b2;
        public static final int privilin_hmcp_videoDecoder = 0x7f0c00b3;
        public static final int privilin_hmcp_videoOutputFramesPerSecond = 0x7f0c00b4;
        public static final int privilin_hmcp_videoSarDen = 0x7f0c00b5;
        public static final int privilin_hmcp_videoSarNum = 0x7f0c00b6;
        public static final int hmcp_quit_game_prompt = 0x7f0c00b9;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ad_bg = 0x7f0b0000;
        public static final int ad_button = 0x7f0b0001;
        public static final int ad_icon_bg = 0x7f0b0002;
        public static final int privilin_hmcp_bg_gamepad_big = 0x7f0b0005;
        public static final int privilin_hmcp_bg_mapping_switch = 0x7f0b0006;
        public static final int privilin_hmcp_icon_button_a = 0x7f0b0007;
        public static final int privilin_hmcp_icon_button_b = 0x7f0b0008;
        public static final int privilin_hmcp_icon_button_down = 0x7f0b0009;
        public static final int privilin_hmcp_icon_button_lb = 0x7f0b000a;
        public static final int privilin_hmcp_icon_button_left = 0x7f0b000b;
        public static final int privilin_hmcp_icon_button_ls = 0x7f0b000c;
        public static final int privilin_hmcp_icon_button_lt = 0x7f0b000d;
        public static final int privilin_hmcp_icon_button_rb = 0x7f0b000e;
        public static final int privilin_hmcp_icon_button_right = 0x7f0b000f;
        public static final int privilin_hmcp_icon_button_rs = 0x7f0b0010;
        public static final int privilin_hmcp_icon_button_rt = 0x7f0b0011;
        public static final int privilin_hmcp_icon_button_start = 0x7f0b0012;
        public static final int privilin_hmcp_icon_button_up = 0x7f0b0013;
        public static final int privilin_hmcp_icon_button_x = 0x7f0b0014;
        public static final int privilin_hmcp_icon_button_y = 0x7f0b0015;
        public static final int privilin_hmcp_icon_close = 0x7f0b0016;
        public static final int privilin_hmcp_icon_exception = 0x7f0b0017;
        public static final int privilin_hmcp_icon_exception_all = 0x7f0b0018;
        public static final int privilin_hmcp_icon_exception_full = 0x7f0b0019;
        public static final int privilin_hmcp_icon_hook = 0x7f0b001a;
        public static final int privilin_hmcp_icon_menu = 0x7f0b001b;
        public static final int privilin_hmcp_icon_settings = 0x7f0b001c;
        public static final int privilin_hmcp_icon_shubiao = 0x7f0b001d;
        public static final int privilin_hmcp_loading_background = 0x7f0b001e;
        public static final int privilin_hmcp_loading_dot_first = 0x7f0b001f;
        public static final int privilin_hmcp_loading_dot_second = 0x7f0b0020;
        public static final int privilin_hmcp_tips_gamepad = 0x7f0b0021;
        public static final int privilin_hmcp_tips_mouse = 0x7f0b0022;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int privilin_hmcp_layout_bottom_floating_layer = 0x7f0a0037;
        public static final int privilin_hmcp_layout_button_mapping_list_cell = 0x7f0a0038;
        public static final int privilin_hmcp_layout_button_mapping_window = 0x7f0a0039;
        public static final int privilin_hmcp_layout_common_prompt = 0x7f0a003a;
        public static final int privilin_hmcp_layout_dialog = 0x7f0a003b;
        public static final int privilin_hmcp_layout_loading = 0x7f0a003c;
        public static final int privilin_hmcp_layout_migucommon_prompt = 0x7f0a003d;
        public static final int privilin_hmcp_layout_miguloading = 0x7f0a003e;
        public static final int privilin_hmcp_layout_pop_window = 0x7f0a003f;
        public static final int privilin_hmcp_layout_quit_game_window = 0x7f0a0040;
        public static final int privilin_hmcp_layout_set_res_window = 0x7f0a0041;
        public static final int privilin_hmcp_layout_switching_res_window = 0x7f0a0042;
        public static final int privilin_hmcp_layout_toast = 0x7f0a0043;
        public static final int privilin_hmcp_table_media_info = 0x7f0a0044;
        public static final int privilin_hmcp_table_media_info_row1 = 0x7f0a0045;
        public static final int privilin_hmcp_table_media_info_row2 = 0x7f0a0046;
        public static final int privilin_hmcp_table_media_info_section = 0x7f0a0047;
        public static final int privilin_hmcp_tips_view_layout = 0x7f0a0048;
        public static final int privilin_hmcp_tips_view_pop_windows = 0x7f0a0049;
        public static final int privilin_hmcp_video_dialog = 0x7f0a004a;

        private layout() {
        }
    }

    public static final class id {
        public static final int btAdd = 0x7f08001d;
        public static final int btLower = 0x7f08001e;
        public static final int btnClose = 0x7f08001f;
        public static final int btnExit = 0x7f080020;
        public static final int btnNo = 0x7f080021;
        public static final int btnRetry = 0x7f080022;
        public static final int btnYes = 0x7f080023;
        public static final int cp_btn_download = 0x7f080039;
        public static final int cp_iv_app_icon = 0x7f08003a;
        public static final int cp_ll_ad = 0x7f08003b;
        public static final int cp_ll_ad_app = 0x7f08003c;
        public static final int cp_tv_ad_content = 0x7f08003d;
        public static final int cp_tv_app_size = 0x7f08003e;
        public static final int cp_tv_app_title = 0x7f08003f;
        public static final int dotFirst = 0x7f080048;
        public static final int dotSecond = 0x7f080049;
        public static final int dotThird = 0x7f08004a;
        public static final int flWindows = 0x7f080050;
        public static final int image_result = 0x7f0800d0;
        public static final int item_image = 0x7f0800e0;
        public static final int item_name = 0x7f0800e1;
        public static final int ivException = 0x7f0800e2;
        public static final int ivPicture = 0x7f0800e3;
        public static final int ivPromptIcon = 0x7f0800e4;
        public static final int line = 0x7f0800e8;
        public static final int linearLayout = 0x7f0800eb;
        public static final int loading = 0x7f0800f2;
        public static final int mapping_list = 0x7f0800ff;
        public static final int miguloadinglinearLayout = 0x7f080102;
        public static final int name = 0x7f080104;
        public static final int prompt_btnClose = 0x7f080112;
        public static final int quit_btn_no = 0x7f080113;
        public static final int quit_btn_yes = 0x7f080114;
        public static final int radioGroup = 0x7f080116;
        public static final int radioGroupSecond = 0x7f080117;
        public static final int rbtFifth = 0x7f080118;
        public static final int rbtFirst = 0x7f080119;
        public static final int rbtFourth = 0x7f08011a;
        public static final int rbtSecond = 0x7f08011b;
        public static final int rbtSixth = 0x7f08011c;
        public static final int rbtThird = 0x7f08011d;
        public static final int relativeLayout = 0x7f080125;
        public static final int seekBar = 0x7f080137;
        public static final int set_res_main_view = 0x7f08013b;
        public static final int set_res_quit_btn = 0x7f08013c;
        public static final int swKeyMap = 0x7f08014b;
        public static final int switching_res_dot1 = 0x7f08014c;
        public static final int switching_res_dot2 = 0x7f08014d;
        public static final int switching_res_dot3 = 0x7f08014e;
        public static final int switching_res_text = 0x7f08014f;
        public static final int table = 0x7f080151;
        public static final int tvLoading = 0x7f08016f;
        public static final int tvLoopTips = 0x7f080170;
        public static final int tvProgress = 0x7f080171;
        public static final int tvPrompt = 0x7f080172;
        public static final int tvPromptInfo = 0x7f080173;
        public static final int tvTips = 0x7f080174;
        public static final int tvTipsInfo = 0x7f080175;
        public static final int tvTitle = 0x7f080176;
        public static final int tvToast = 0x7f080177;
        public static final int value = 0x7f08017e;
        public static final int view_foreground = 0x7f08017f;

        private id() {
        }
    }

    public static final class drawable {
        public static final int privilin_hmcp_bt_fl_bg_with_corner = 0x7f070068;
        public static final int privilin_hmcp_bt_fl_bg_with_corner_tv = 0x7f070069;
        public static final int privilin_hmcp_btn_left_bg_selector = 0x7f07006a;
        public static final int privilin_hmcp_dialog_bg = 0x7f07006b;
        public static final int privilin_hmcp_loading_dot_first = 0x7f07006c;
        public static final int privilin_hmcp_loading_dot_second = 0x7f07006d;
        public static final int privilin_hmcp_loading_dot_third = 0x7f07006e;
        public static final int privilin_hmcp_quit_game_btn_bg = 0x7f07006f;
        public static final int privilin_hmcp_quit_game_view_bg = 0x7f070070;
        public static final int privilin_hmcp_round_button = 0x7f070071;
        public static final int privilin_hmcp_round_button_tv = 0x7f070072;
        public static final int privilin_hmcp_set_res_main_view_bg = 0x7f070073;
        public static final int privilin_hmcp_set_res_main_view_btn_bg = 0x7f070074;
        public static final int privilin_hmcp_set_res_quit_btn_bg = 0x7f070075;
        public static final int privilin_hmcp_setting_btn_bg = 0x7f070076;
        public static final int privilin_hmcp_settings_layout_bg = 0x7f070077;
        public static final int privilin_hmcp_shape_rectangle_btn_text_selector = 0x7f070078;
        public static final int privilin_hmcp_shape_rectangle_solid_corners_game_icon_20 = 0x7f070079;
        public static final int privilin_hmcp_shape_rectangle_stroke_corners_white_30 = 0x7f07007a;
        public static final int privilin_hmcp_view_btn_bg = 0x7f07007b;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060043;
        public static final int activity_vertical_margin = 0x7f060044;
        public static final int privilin_hmcp_common_0_5dp = 0x7f0601cf;
        public static final int privilin_hmcp_common_103dp = 0x7f0601d0;
        public static final int privilin_hmcp_common_107dp = 0x7f0601d1;
        public static final int privilin_hmcp_common_10dp = 0x7f0601d2;
        public static final int privilin_hmcp_common_112dp = 0x7f0601d3;
        public static final int privilin_hmcp_common_126dp = 0x7f0601d4;
        public static final int privilin_hmcp_common_128_5dp = 0x7f0601d5;
        public static final int privilin_hmcp_common_12dp = 0x7f0601d6;
        public static final int privilin_hmcp_common_13dp = 0x7f0601d7;
        public static final int privilin_hmcp_common_14dp = 0x7f0601d8;
        public static final int privilin_hmcp_common_15dp = 0x7f0601d9;
        public static final int privilin_hmcp_common_162dp = 0x7f0601da;
        public static final int privilin_hmcp_common_173dp = 0x7f0601db;
        public static final int privilin_hmcp_common_17dp = 0x7f0601dc;
        public static final int privilin_hmcp_common_180dp = 0x7f0601dd;
        public static final int privilin_hmcp_common_182dp = 0x7f0601de;
        public static final int privilin_hmcp_common_18dp = 0x7f0601df;
        public static final int privilin_hmcp_common_203dp = 0x7f0601e0;
        public static final int privilin_hmcp_common_20dp = 0x7f0601e1;
        public static final int privilin_hmcp_common_21dp = 0x7f0601e2;
        public static final int privilin_hmcp_common_22dp = 0x7f0601e3;
        public static final int privilin_hmcp_common_23dp = 0x7f0601e4;
        public static final int privilin_hmcp_common_249dp = 0x7f0601e5;
        public static final int privilin_hmcp_common_25dp = 0x7f0601e6;
        public static final int privilin_hmcp_common_260dp = 0x7f0601e7;
        public static final int privilin_hmcp_common_268dp = 0x7f0601e8;
        public static final int privilin_hmcp_common_270dp = 0x7f0601e9;
        public static final int privilin_hmcp_common_2dp = 0x7f0601ea;
        public static final int privilin_hmcp_common_305dp = 0x7f0601eb;
        public static final int privilin_hmcp_common_30dp = 0x7f0601ec;
        public static final int privilin_hmcp_common_320dp = 0x7f0601ed;
        public static final int privilin_hmcp_common_33dp = 0x7f0601ee;
        public static final int privilin_hmcp_common_347dp = 0x7f0601ef;
        public static final int privilin_hmcp_common_34dp = 0x7f0601f0;
        public static final int privilin_hmcp_common_350dp = 0x7f0601f1;
        public static final int privilin_hmcp_common_35dp = 0x7f0601f2;
        public static final int privilin_hmcp_common_36dp = 0x7f0601f3;
        public static final int privilin_hmcp_common_38dp = 0x7f0601f4;
        public static final int privilin_hmcp_common_39dp = 0x7f0601f5;
        public static final int privilin_hmcp_common_40dp = 0x7f0601f6;
        public static final int privilin_hmcp_common_44dp = 0x7f0601f7;
        public static final int privilin_hmcp_common_45dp = 0x7f0601f8;
        public static final int privilin_hmcp_common_48dp = 0x7f0601f9;
        public static final int privilin_hmcp_common_49dp = 0x7f0601fa;
        public static final int privilin_hmcp_common_4dp = 0x7f0601fb;
        public static final int privilin_hmcp_common_50dp = 0x7f0601fc;
        public static final int privilin_hmcp_common_56dp = 0x7f0601fd;
        public static final int privilin_hmcp_common_60dp = 0x7f0601fe;
        public static final int privilin_hmcp_common_65dp = 0x7f0601ff;
        public static final int privilin_hmcp_common_6dp = 0x7f060200;
        public static final int privilin_hmcp_common_7dp = 0x7f060201;
        public static final int privilin_hmcp_common_80dp = 0x7f060202;
        public static final int privilin_hmcp_common_8dp = 0x7f060203;
        public static final int privilin_hmcp_common_92dp = 0x7f060204;
        public static final int privilin_hmcp_common_95dp = 0x7f060205;
        public static final int privilin_hmcp_common_9dp = 0x7f060206;
        public static final int privilin_hmcp_popwindow_height = 0x7f060207;
        public static final int privilin_hmcp_popwindow_height_lower = 0x7f060208;
        public static final int privilin_hmcp_popwindow_width = 0x7f060209;
        public static final int privilin_hmcp_popwindow_width_portrait = 0x7f06020a;
        public static final int privilin_hmcp_radius_10px = 0x7f06020b;
        public static final int privilin_hmcp_radius_16px = 0x7f06020c;
        public static final int privilin_hmcp_soft_key_height = 0x7f06020d;
        public static final int privilin_hmcp_soft_key_padding = 0x7f06020e;
        public static final int privilin_hmcp_soft_key_width = 0x7f06020f;
        public static final int privilin_hmcp_text_size_10sp = 0x7f060210;
        public static final int privilin_hmcp_text_size_12sp = 0x7f060211;
        public static final int privilin_hmcp_text_size_13sp = 0x7f060212;
        public static final int privilin_hmcp_text_size_14sp = 0x7f060213;
        public static final int privilin_hmcp_text_size_16sp = 0x7f060214;
        public static final int privilin_hmcp_text_size_18sp = 0x7f060215;
        public static final int privilin_hmcp_text_size_20sp = 0x7f060216;
        public static final int privilin_hmcp_text_size_22sp = 0x7f060217;
        public static final int privilin_hmcp_text_size_24sp = 0x7f060218;
        public static final int privilin_hmcp_text_size_26sp = 0x7f060219;
        public static final int privilin_hmcp_toast_height = 0x7f06021a;
        public static final int privilin_hmcp_toast_margin_top = 0x7f06021b;
        public static final int quit_game_btn_border_width = 0x7f060222;
        public static final int quit_game_btn_gap = 0x7f060223;
        public static final int quit_game_btn_height = 0x7f060224;
        public static final int quit_game_btn_text_size = 0x7f060225;
        public static final int quit_game_btn_width = 0x7f060226;
        public static final int quit_game_round_corner_radius = 0x7f060227;
        public static final int quit_game_text_margin_bottom = 0x7f060228;
        public static final int quit_game_text_margin_top = 0x7f060229;
        public static final int quit_game_text_size = 0x7f06022a;
        public static final int quit_game_view_height = 0x7f06022b;
        public static final int quit_game_view_width = 0x7f06022c;
        public static final int set_res_main_view_btn_checked_border_width = 0x7f06022d;
        public static final int set_res_main_view_btn_height = 0x7f06022e;
        public static final int set_res_main_view_btn_margin_hor = 0x7f06022f;
        public static final int set_res_main_view_btn_width = 0x7f060230;
        public static final int set_res_main_view_height = 0x7f060231;
        public static final int set_res_main_view_margin_bottom = 0x7f060232;
        public static final int set_res_main_view_text_margin_ver = 0x7f060233;
        public static final int set_res_quit_btn_height = 0x7f060234;
        public static final int set_res_quit_btn_round_corner_width = 0x7f060235;
        public static final int set_res_view_round_corner_radius = 0x7f060236;
        public static final int set_res_view_text_size = 0x7f060237;
        public static final int set_res_view_width = 0x7f060238;
        public static final int switch_res_result_view_icon_width = 0x7f060256;
        public static final int switch_res_result_view_text_margin_bottom = 0x7f060257;
        public static final int switch_res_result_view_text_margin_top = 0x7f060258;
        public static final int switch_res_result_view_text_size = 0x7f060259;
        public static final int switching_res_view_text_margin_bottom = 0x7f06025a;
        public static final int switching_res_view_text_margin_top = 0x7f06025b;
        public static final int switching_res_view_text_size = 0x7f06025c;

        private dimen() {
        }
    }

    public static final class color {
        public static final int privilin_hmcp_black = 0x7f05002a;
        public static final int privilin_hmcp_black75 = 0x7f05002b;
        public static final int privilin_hmcp_black_alpha_10 = 0x7f05002c;
        public static final int privilin_hmcp_black_alpha_60 = 0x7f05002d;
        public static final int privilin_hmcp_black_alpha_90 = 0x7f05002e;
        public static final int privilin_hmcp_black_light = 0x7f05002f;
        public static final int privilin_hmcp_black_pw_bg = 0x7f050030;
        public static final int privilin_hmcp_btn_text_color_dialog = 0x7f050031;
        public static final int privilin_hmcp_btn_text_color_focus_resolution_switch = 0x7f050032;
        public static final int privilin_hmcp_btn_text_color_quit_game = 0x7f050033;
        public static final int privilin_hmcp_btn_text_color_resolution_switch = 0x7f050034;
        public static final int privilin_hmcp_button_mapping_background = 0x7f050035;
        public static final int privilin_hmcp_gray = 0x7f050036;
        public static final int privilin_hmcp_gray_light = 0x7f050037;
        public static final int privilin_hmcp_loading_text_color = 0x7f050038;
        public static final int privilin_hmcp_panel_black = 0x7f050039;
        public static final int privilin_hmcp_red = 0x7f05003a;
        public static final int privilin_hmcp_red33 = 0x7f05003b;
        public static final int privilin_hmcp_retry_text = 0x7f05003c;
        public static final int privilin_hmcp_settings_bg = 0x7f05003d;
        public static final int privilin_hmcp_tips_view_bg_translate = 0x7f05003e;
        public static final int privilin_hmcp_translate = 0x7f05003f;
        public static final int privilin_hmcp_transparent = 0x7f050040;
        public static final int privilin_hmcp_transparent_75 = 0x7f050041;
        public static final int privilin_hmcp_transparent_dark = 0x7f050042;
        public static final int privilin_hmcp_view_button_bg_color = 0x7f050043;
        public static final int privilin_hmcp_white = 0x7f050044;
        public static final int privilin_hmcp_white_30 = 0x7f050045;
        public static final int privilin_hmcp_white_75 = 0x7f050046;
        public static final int privilin_hmcp_white_alpha_40 = 0x7f050047;
        public static final int privilin_hmcp_white_alpha_60 = 0x7f050048;
        public static final int privilin_hmcp_white_alpha_85 = 0x7f050049;
        public static final int privilin_hmcp_white_ff = 0x7f05004a;
        public static final int privilin_hmcp_whited8 = 0x7f05004b;
        public static final int popup_window_bg_color = 0x7f05005e;
        public static final int quit_game_btn_border_color = 0x7f050067;
        public static final int quit_game_btn_forcus_bg_color = 0x7f050068;
        public static final int quit_game_btn_forcus_text_color = 0x7f050069;
        public static final int quit_game_text_color = 0x7f05006a;
        public static final int quit_game_view_bg_color = 0x7f05006b;
        public static final int set_res_main_view_bg_color = 0x7f050075;
        public static final int set_res_main_view_btn_checked_border_color = 0x7f050076;
        public static final int set_res_main_view_btn_cur_bg = 0x7f050077;
        public static final int set_res_main_view_btn_cur_text_color = 0x7f050078;
        public static final int set_res_main_view_btn_focused_bg_color = 0x7f050079;
        public static final int set_res_main_view_btn_focused_border_color = 0x7f05007a;
        public static final int set_res_main_view_btn_focused_text_color = 0x7f05007b;
        public static final int set_res_quit_btn_border_color = 0x7f05007c;
        public static final int set_res_quit_btn_forcus_border_color = 0x7f05007d;
        public static final int set_res_view_text_color = 0x7f05007e;

        private color() {
        }
    }
}
