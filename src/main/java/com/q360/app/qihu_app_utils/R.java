package com.q360.app.qihu_app_utils;

public final class R {
    public static final class id {
        public static final int ProgressBar = 2131165190;
        public static final int accessibility_action_clickable_span = 2131165193;
        public static final int accessibility_custom_action_0 = 2131165194;
        public static final int accessibility_custom_action_1 = 2131165195;
        public static final int accessibility_custom_action_10 = 2131165196;
        public static final int accessibility_custom_action_11 = 2131165197;
        public static final int accessibility_custom_action_12 = 2131165198;
        public static final int accessibility_custom_action_13 = 2131165199;
        public static final int accessibility_custom_action_14 = 2131165200;
        public static final int accessibility_custom_action_15 = 2131165201;
        public static final int accessibility_custom_action_16 = 2131165202;
        public static final int accessibility_custom_action_17 = 2131165203;
        public static final int accessibility_custom_action_18 = 2131165204;
        public static final int accessibility_custom_action_19 = 2131165205;
        public static final int accessibility_custom_action_2 = 2131165206;
        public static final int accessibility_custom_action_20 = 2131165207;
        public static final int accessibility_custom_action_21 = 2131165208;
        public static final int accessibility_custom_action_22 = 2131165209;
        public static final int accessibility_custom_action_23 = 2131165210;
        public static final int accessibility_custom_action_24 = 2131165211;
        public static final int accessibility_custom_action_25 = 2131165212;
        public static final int accessibility_custom_action_26 = 2131165213;
        public static final int accessibility_custom_action_27 = 2131165214;
        public static final int accessibility_custom_action_28 = 2131165215;
        public static final int accessibility_custom_action_29 = 2131165216;
        public static final int accessibility_custom_action_3 = 2131165217;
        public static final int accessibility_custom_action_30 = 2131165218;
        public static final int accessibility_custom_action_31 = 2131165219;
        public static final int accessibility_custom_action_4 = 2131165220;
        public static final int accessibility_custom_action_5 = 2131165221;
        public static final int accessibility_custom_action_6 = 2131165222;
        public static final int accessibility_custom_action_7 = 2131165223;
        public static final int accessibility_custom_action_8 = 2131165224;
        public static final int accessibility_custom_action_9 = 2131165225;
        public static final int account_info_layout = 2131165226;
        public static final int account_login_btn = 2131165227;
        public static final int action_container = 2131165236;
        public static final int action_divider = 2131165238;
        public static final int action_image = 2131165239;
        public static final int action_text = 2131165245;
        public static final int actions = 2131165246;
        public static final int add_accounts_dialog_btn_layout = 2131165249;
        public static final int add_accounts_dialog_error_message_text = 2131165250;
        public static final int add_accounts_dialog_toast_message_text = 2131165251;
        public static final int async = 2131165255;
        public static final int auth_login_icon = 2131165256;
        public static final int auth_login_input_layout = 2131165257;
        public static final int auth_login_input_title_layout = 2131165258;
        public static final int auth_login_layout = 2131165259;
        public static final int auth_login_line = 2131165260;
        public static final int auth_login_text = 2131165261;
        public static final int auth_login_text_bg = 2131165262;
        public static final int bind_btn = 2131165264;
        public static final int blank_raw = 2131165265;
        public static final int blocking = 2131165266;
        public static final int bottom = 2131165267;
        public static final int btn_confirm = 2131165268;
        public static final int button1 = 2131165269;
        public static final int button1_content = 2131165270;
        public static final int button2 = 2131165271;
        public static final int button2_content = 2131165272;
        public static final int center = 2131165275;
        public static final int chronometer = 2131165280;
        public static final int close_btn = 2131165283;
        public static final int complete_email_btn = 2131165285;
        public static final int complete_layout = 2131165286;
        public static final int complete_phone_btn = 2131165287;
        public static final int container = 2131165288;
        public static final int content = 2131165289;
        public static final int continue_btn = 2131165291;
        public static final int country_code_layout = 2131165292;
        public static final int dialog_button = 2131165297;
        public static final int dialog_cancel_btn = 2131165298;
        public static final int dialog_rotate_layout = 2131165299;
        public static final int dialog_rotate_text = 2131165300;
        public static final int dialog_title = 2131165301;
        public static final int email_register_btn = 2131165304;
        public static final int end = 2131165305;
        public static final int error_layout = 2131165307;
        public static final int footer_view = 2131165313;
        public static final int forever = 2131165314;
        public static final int icon = 2131165318;
        public static final int icon_group = 2131165319;
        public static final int img_email_icon = 2131165322;
        public static final int img_phone_icon = 2131165323;
        public static final int info = 2131165324;
        public static final int input_clear_btn = 2131165325;
        public static final int input_content_et = 2131165326;
        public static final int input_name_et = 2131165327;
        public static final int input_text_count = 2131165328;
        public static final int input_tips = 2131165329;
        public static final int italic = 2131165330;
        public static final int item_touch_helper_previous_elevation = 2131165331;
        public static final int iv_icon = 2131165332;
        public static final int last_auth_login_icon = 2131165336;
        public static final int lay_down = 2131165337;
        public static final int layout_auth_login_view = 2131165338;
        public static final int left = 2131165339;
        public static final int left_label = 2131165340;
        public static final int line1 = 2131165341;
        public static final int line3 = 2131165342;
        public static final int list_view = 2131165345;
        public static final int loading_more_layout = 2131165351;
        public static final int login_btn = 2131165352;
        public static final int login_way_layout = 2131165353;
        public static final int mask_email = 2131165354;
        public static final int mask_email_layout = 2131165355;
        public static final int mask_mobile = 2131165356;
        public static final int mask_mobile_layout = 2131165357;
        public static final int mobile_register_btn = 2131165361;
        public static final int multi_line_input_layout = 2131165362;
        public static final int next_btn = 2131165365;
        public static final int none = 2131165366;
        public static final int normal = 2131165367;
        public static final int notification_background = 2131165368;
        public static final int notification_main_column = 2131165369;
        public static final int notification_main_column_container = 2131165370;
        public static final int option_one_btn = 2131165373;
        public static final int option_two_btn = 2131165374;
        public static final int other_way_btn = 2131165375;
        public static final int picker_options_layout = 2131165377;
        public static final int picker_options_one = 2131165378;
        public static final int picker_options_three = 2131165379;
        public static final int picker_options_two = 2131165380;
        public static final int pickerview_cancel_btn = 2131165381;
        public static final int pickerview_submit_btn = 2131165382;
        public static final int pickerview_title = 2131165383;
        public static final int pickerview_topbar_layout = 2131165384;
        public static final int portocol_layout = 2131165385;
        public static final int prompt_content_view = 2131165388;
        public static final int protocol_checkbox = 2131165389;
        public static final int protocol_content = 2131165390;
        public static final int protocol_layout = 2131165391;
        public static final int pull_out = 2131165392;
        public static final int qihoo_account_sms_hint = 2131165393;
        public static final int qihoo_accounts_auto_complete_delete = 2131165394;
        public static final int qihoo_accounts_auto_complete_input = 2131165395;
        public static final int qihoo_accounts_bind_phone_jump = 2131165396;
        public static final int qihoo_accounts_but_icon = 2131165397;
        public static final int qihoo_accounts_but_text = 2131165398;
        public static final int qihoo_accounts_captcha = 2131165399;
        public static final int qihoo_accounts_captcha_del = 2131165400;
        public static final int qihoo_accounts_captcha_img = 2131165401;
        public static final int qihoo_accounts_captcha_label = 2131165402;
        public static final int qihoo_accounts_captcha_verify = 2131165403;
        public static final int qihoo_accounts_country_code = 2131165404;
        public static final int qihoo_accounts_country_group_name = 2131165405;
        public static final int qihoo_accounts_country_name = 2131165406;
        public static final int qihoo_accounts_dialog_cancel = 2131165407;
        public static final int qihoo_accounts_dialog_close = 2131165408;
        public static final int qihoo_accounts_dialog_ok = 2131165409;
        public static final int qihoo_accounts_dialog_prompt_icon = 2131165410;
        public static final int qihoo_accounts_dialog_prompt_message = 2131165411;
        public static final int qihoo_accounts_dialog_prompt_title = 2131165412;
        public static final int qihoo_accounts_dialog_root_view = 2131165413;
        public static final int qihoo_accounts_dialog_split_line = 2131165414;
        public static final int qihoo_accounts_drop_down_text = 2131165415;
        public static final int qihoo_accounts_email_label = 2131165416;
        public static final int qihoo_accounts_forget_pwd = 2131165417;
        public static final int qihoo_accounts_full_sub_title = 2131165418;
        public static final int qihoo_accounts_full_title = 2131165419;
        public static final int qihoo_accounts_horizonal_progressbar = 2131165420;
        public static final int qihoo_accounts_input_view_layout = 2131165421;
        public static final int qihoo_accounts_layout_captcha = 2131165422;
        public static final int qihoo_accounts_layout_password = 2131165423;
        public static final int qihoo_accounts_line = 2131165424;
        public static final int qihoo_accounts_linear_layout_content = 2131165425;
        public static final int qihoo_accounts_login_but_list = 2131165426;
        public static final int qihoo_accounts_main_login_btn = 2131165427;
        public static final int qihoo_accounts_main_login_btn_img = 2131165428;
        public static final int qihoo_accounts_main_login_btn_show_name = 2131165429;
        public static final int qihoo_accounts_other_login_icon = 2131165430;
        public static final int qihoo_accounts_other_login_list = 2131165431;
        public static final int qihoo_accounts_other_login_methods_layout = 2131165432;
        public static final int qihoo_accounts_other_login_ways = 2131165433;
        public static final int qihoo_accounts_other_show_name = 2131165434;
        public static final int qihoo_accounts_password = 2131165435;
        public static final int qihoo_accounts_password_del = 2131165436;
        public static final int qihoo_accounts_password_img = 2131165437;
        public static final int qihoo_accounts_password_label = 2131165438;
        public static final int qihoo_accounts_phone_del = 2131165439;
        public static final int qihoo_accounts_phone_et = 2131165440;
        public static final int qihoo_accounts_phone_input_layout = 2131165441;
        public static final int qihoo_accounts_phone_label = 2131165442;
        public static final int qihoo_accounts_phone_right_arrow = 2131165443;
        public static final int qihoo_accounts_protocol = 2131165444;
        public static final int qihoo_accounts_qrcode_avatar = 2131165445;
        public static final int qihoo_accounts_qrcode_avatar_layout = 2131165446;
        public static final int qihoo_accounts_qrcode_avatar_mask = 2131165447;
        public static final int qihoo_accounts_qrcode_content_layout = 2131165448;
        public static final int qihoo_accounts_qrcode_login_btn = 2131165449;
        public static final int qihoo_accounts_qrcode_opt_layout = 2131165450;
        public static final int qihoo_accounts_register_but_list = 2131165451;
        public static final int qihoo_accounts_register_link = 2131165452;
        public static final int qihoo_accounts_remind_txt = 2131165453;
        public static final int qihoo_accounts_sec_way_arrows = 2131165454;
        public static final int qihoo_accounts_sec_way_label = 2131165455;
        public static final int qihoo_accounts_sec_way_layout = 2131165456;
        public static final int qihoo_accounts_sec_way_subtitle = 2131165457;
        public static final int qihoo_accounts_sec_way_title = 2131165458;
        public static final int qihoo_accounts_select_country_list = 2131165459;
        public static final int qihoo_accounts_send_sms_code = 2131165460;
        public static final int qihoo_accounts_sms_code = 2131165461;
        public static final int qihoo_accounts_sms_code_input_layout = 2131165462;
        public static final int qihoo_accounts_sms_del = 2131165463;
        public static final int qihoo_accounts_sms_hint_msg = 2131165464;
        public static final int qihoo_accounts_sms_label = 2131165465;
        public static final int qihoo_accounts_sms_phone = 2131165466;
        public static final int qihoo_accounts_special_full_title_view_stub = 2131165467;
        public static final int qihoo_accounts_special_sub_title = 2131165468;
        public static final int qihoo_accounts_special_title = 2131165469;
        public static final int qihoo_accounts_special_top_title_new = 2131165470;
        public static final int qihoo_accounts_text_layout = 2131165471;
        public static final int qihoo_accounts_title_des = 2131165472;
        public static final int qihoo_accounts_title_exit = 2131165473;
        public static final int qihoo_accounts_title_logo = 2131165474;
        public static final int qihoo_accounts_top_back = 2131165475;
        public static final int qihoo_accounts_top_close = 2131165476;
        public static final int qihoo_accounts_top_loading = 2131165477;
        public static final int qihoo_accounts_top_plus_img = 2131165478;
        public static final int qihoo_accounts_top_right = 2131165479;
        public static final int qihoo_accounts_top_right_text = 2131165480;
        public static final int qihoo_accounts_top_save_btn = 2131165481;
        public static final int qihoo_accounts_top_title = 2131165482;
        public static final int qihoo_accounts_top_title_layout = 2131165483;
        public static final int qihoo_accounts_top_view = 2131165484;
        public static final int qihoo_accounts_translucent_view = 2131165485;
        public static final int qihoo_accounts_tv_change_login = 2131165486;
        public static final int qihoo_accounts_umc_login_tips = 2131165487;
        public static final int qihoo_accounts_umc_more_way = 2131165488;
        public static final int qihoo_accounts_umc_phone_number = 2131165489;
        public static final int qihoo_accounts_webview_view = 2131165490;
        public static final int qihoo_accounts_zhang_hao = 2131165491;
        public static final int qihoo_accounts_zhang_hao_label = 2131165492;
        public static final int question_btn = 2131165498;
        public static final int recycler_view = 2131165500;
        public static final int register_btn = 2131165501;
        public static final int register_email_addr = 2131165502;
        public static final int register_email_submit = 2131165503;
        public static final int register_email_tip = 2131165504;
        public static final int reset_email_btn = 2131165505;
        public static final int reset_pwd_btn = 2131165506;
        public static final int reset_pwd_email_btn = 2131165507;
        public static final int reset_pwd_phone_btn = 2131165508;
        public static final int right = 2131165509;
        public static final int right_icon = 2131165510;
        public static final int right_side = 2131165511;
        public static final int rigster_email_active_tip = 2131165512;
        public static final int root_content = 2131165515;
        public static final int root_content_bottom = 2131165516;
        public static final int rv_mobile = 2131165517;
        public static final int sec_ways_container = 2131165532;
        public static final int sec_ways_tips = 2131165533;
        public static final int select_item_bt = 2131165535;
        public static final int select_item_username = 2131165536;
        public static final int selected_sec_way_email = 2131165537;
        public static final int send_sms_btn = 2131165538;
        public static final int setting_item_button = 2131165539;
        public static final int setting_item_content = 2131165540;
        public static final int setting_item_image_layout = 2131165541;
        public static final int setting_item_img_container = 2131165542;
        public static final int setting_item_right_arrow = 2131165543;
        public static final int setting_item_text_layout = 2131165544;
        public static final int setting_item_title = 2131165545;
        public static final int show_max_add_account = 2131165550;
        public static final int side_bar = 2131165551;
        public static final int special_title_layout = 2131165553;
        public static final int start = 2131165558;
        public static final int swipe = 2131165562;
        public static final int swipe_del_tv = 2131165563;
        public static final int swipe_delete = 2131165564;
        public static final int tag_accessibility_actions = 2131165566;
        public static final int tag_accessibility_clickable_spans = 2131165567;
        public static final int tag_accessibility_heading = 2131165568;
        public static final int tag_accessibility_pane_title = 2131165569;
        public static final int tag_screen_reader_focusable = 2131165570;
        public static final int tag_transition_group = 2131165571;
        public static final int tag_unhandled_key_event_manager = 2131165572;
        public static final int tag_unhandled_key_listeners = 2131165573;
        public static final int text = 2131165574;
        public static final int text2 = 2131165575;
        public static final int text_content = 2131165578;
        public static final int time = 2131165579;
        public static final int title = 2131165580;
        public static final int title_or = 2131165582;
        public static final int top = 2131165584;
        public static final int touch_char = 2131165586;
        public static final int tv_message = 2131165588;
        public static final int txt_hint = 2131165596;
        public static final int umc_login_jump_btn = 2131165597;
        public static final int umc_login_logo = 2131165598;
        public static final int umc_login_main_btn = 2131165599;
        public static final int umc_login_protocol_root_view = 2131165600;
        public static final int umc_login_protocol_tips = 2131165601;
        public static final int umc_scrip = 2131165602;
        public static final int umcsdk_login_head = 2131165603;
        public static final int umcsdk_title_line = 2131165604;
        public static final int umcsdk_title_name_text = 2131165605;
        public static final int umcsdk_title_return_button = 2131165606;
        public static final int umcsdk_title_switch_button = 2131165607;
        public static final int user_avatar = 2131165613;
        public static final int user_name = 2131165614;
        public static final int verify_tips = 2131165615;
        public static final int view_main_content = 2131165616;
        public static final int view_space = 2131165617;
        public static final int web_view = 2131165618;

        private id() {
        }
    }

    public static final class integer {
        public static final int slide_animation_duration = 2131230724;
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_account_settings_main = 2131361820;
        public static final int activity_qrcode_ok = 2131361821;
        public static final int activity_setting_list_manager = 2131361822;
        public static final int activity_setting_name_edit = 2131361823;
        public static final int activity_setting_signature_edit = 2131361824;
        public static final int activity_setting_two_options_dialog = 2131361825;
        public static final int activity_setting_wheel_options_dialog = 2131361826;
        public static final int add_account_layout = 2131361827;
        public static final int add_overseas_login_but_layout = 2131361828;
        public static final int auth_login_input_item = 2131361829;
        public static final int auth_login_input_view = 2131361830;
        public static final int auth_login_other_item = 2131361831;
        public static final int captcha_input_view = 2131361832;
        public static final int custom_dialog = 2131361833;
        public static final int dialog_custom_progress = 2131361840;
        public static final int email_code_input_view = 2131361841;
        public static final int error_dialog_btn_view = 2131361842;
        public static final int group_list_blok_split_line = 2131361843;
        public static final int group_list_divider_item = 2131361844;
        public static final int group_list_split_line = 2131361845;
        public static final int notification_action = 2131361847;
        public static final int notification_action_tombstone = 2131361848;
        public static final int notification_template_custom_big = 2131361855;
        public static final int notification_template_icon_group = 2131361856;
        public static final int notification_template_part_chronometer = 2131361860;
        public static final int notification_template_part_time = 2131361861;
        public static final int password_input_view = 2131361862;
        public static final int phone_input_view = 2131361863;
        public static final int prompt_dialog_btn_view = 2131361864;
        public static final int qihoo_account_input_view = 2131361865;
        public static final int qihoo_account_layout_choose_login_way_view = 2131361866;
        public static final int qihoo_account_pickerview_topbar = 2131361867;
        public static final int qihoo_account_setting_top_title = 2131361868;
        public static final int qihoo_accounts_country_group_item_view = 2131361869;
        public static final int qihoo_accounts_country_item_view = 2131361870;
        public static final int qihoo_accounts_dialog_do_error = 2131361871;
        public static final int qihoo_accounts_dialog_do_toast = 2131361872;
        public static final int qihoo_accounts_dialog_doing = 2131361873;
        public static final int qihoo_accounts_dialog_prompt = 2131361874;
        public static final int qihoo_accounts_layout_special_full_title = 2131361875;
        public static final int qihoo_accounts_other_login_item = 2131361876;
        public static final int qihoo_accounts_overseas_login_protocol = 2131361877;
        public static final int qihoo_accounts_qaet_item = 2131361878;
        public static final int qihoo_accounts_qaet_view = 2131361879;
        public static final int qihoo_accounts_register_protocol = 2131361880;
        public static final int qihoo_accounts_sms_login_protocol = 2131361881;
        public static final int qihoo_accounts_special_top_title = 2131361882;
        public static final int qihoo_accounts_special_top_title_new = 2131361883;
        public static final int qihoo_accounts_top_title = 2131361884;
        public static final int qihoo_accounts_top_title_new = 2131361885;
        public static final int qihoo_umc_login_authority = 2131361887;
        public static final int qihoo_umc_login_protocol = 2131361888;
        public static final int recycler_view_default_loadmore_footer = 2131361889;
        public static final int sec_way_view = 2131361890;
        public static final int setting_account_list_footer_view = 2131361894;
        public static final int setting_account_list_item = 2131361895;
        public static final int setting_auth_bind_list_item = 2131361896;
        public static final int setting_dialog_divider_lline = 2131361897;
        public static final int setting_list_item_button = 2131361898;
        public static final int setting_list_item_image = 2131361899;
        public static final int setting_list_item_text = 2131361900;
        public static final int sms_code_input_view = 2131361901;
        public static final int umcsdk_protocol_webview = 2131361904;
        public static final int umcsdk_title = 2131361905;
        public static final int umcsdk_webview_progressbar = 2131361906;
        public static final int view_dialog_qihoo_account_common_prompt_dialog = 2131361907;
        public static final int view_dialog_qihoo_account_other_login_view = 2131361908;
        public static final int view_fragment_bind_mobile = 2131361909;
        public static final int view_fragment_captcha_verify = 2131361910;
        public static final int view_fragment_complete_user_info = 2131361911;
        public static final int view_fragment_complete_user_info_email = 2131361912;
        public static final int view_fragment_complete_user_info_email_input = 2131361913;
        public static final int view_fragment_complete_user_info_input = 2131361914;
        public static final int view_fragment_complete_user_info_phone = 2131361915;
        public static final int view_fragment_complete_userinfo_enter = 2131361916;
        public static final int view_fragment_country_select = 2131361917;
        public static final int view_fragment_email_register = 2131361918;
        public static final int view_fragment_email_register_input = 2131361919;
        public static final int view_fragment_find_pwd = 2131361920;
        public static final int view_fragment_find_pwd_email = 2131361921;
        public static final int view_fragment_find_pwd_email_input = 2131361922;
        public static final int view_fragment_find_pwd_enter = 2131361923;
        public static final int view_fragment_find_pwd_input = 2131361924;
        public static final int view_fragment_loading_empty = 2131361925;
        public static final int view_fragment_mobile_register = 2131361926;
        public static final int view_fragment_mobile_register_input = 2131361927;
        public static final int view_fragment_modify_bind_mobile = 2131361928;
        public static final int view_fragment_modify_email = 2131361929;
        public static final int view_fragment_modify_pwd = 2131361930;
        public static final int view_fragment_modify_pwd_email = 2131361931;
        public static final int view_fragment_modify_pwd_enter = 2131361932;
        public static final int view_fragment_multi_bind = 2131361933;
        public static final int view_fragment_os_qihoo_account_login_view = 2131361934;
        public static final int view_fragment_overseas_email_register_input = 2131361935;
        public static final int view_fragment_overseas_login_view = 2131361936;
        public static final int view_fragment_overseas_mobile_register_input = 2131361937;
        public static final int view_fragment_overseas_phone_password_login = 2131361938;
        public static final int view_fragment_overseas_sms_phone_view = 2131361939;
        public static final int view_fragment_passive_login = 2131361940;
        public static final int view_fragment_phone_password_login = 2131361941;
        public static final int view_fragment_qihoo_account_login_view = 2131361942;
        public static final int view_fragment_register_email_active = 2131361943;
        public static final int view_fragment_sec_ways = 2131361944;
        public static final int view_fragment_sms_phone_login_view = 2131361945;
        public static final int view_fragment_sms_phone_verify_view = 2131361946;
        public static final int view_fragment_sms_phone_view = 2131361947;
        public static final int view_fragment_sms_verify = 2131361948;
        public static final int view_fragment_umc_login_view = 2131361949;
        public static final int view_fragment_verify_sec_way_email = 2131361950;
        public static final int view_fragment_webview = 2131361951;

        private layout() {
        }
    }

    private R() {
    }

    /**
     * Holds the integer ids of the string resources. Each field is a static final int with a constant
     * initializer, so javac copies the value into every class that reads it and the field can serve as
     * a switch case label. Callers compiled against one set of values keep using those values until
     * they are recompiled. The ids rise in the same order as the field names sort, so adding or
     * renaming a string can move the ids of later names. Don't store these numbers in preferences,
     * saved state or on a server; store the name and resolve it at run time instead.
     */
    public static final class string {
      /**
       * An id only picks out an entry. The text itself is looked up at run time, for example through
       * Context.getString, so it follows the device locale and can differ between builds with no
       * change to this class.
       */
      public static final int app_name = 0x7f0c0023;

      public static final int language = 0x7f0c0024;

      /**
       * Values need not be consecutive: the value after language's is not used by any field here. Code
       * should never compute one id from another by adding an offset.
       */
      public static final int qihoo_account_overseas_title = 0x7f0c0026;

      public static final int qihoo_account_overseas_title_or = 0x7f0c0027;

      public static final int qihoo_account_overseas_title_sub = 0x7f0c0028;

      public static final int qihoo_accounts_auth_360 = 0x7f0c0029;

      public static final int qihoo_accounts_auth_loading = 0x7f0c002a;

      public static final int qihoo_accounts_auth_phone = 0x7f0c002b;

      public static final int qihoo_accounts_auth_phone_pwd = 0x7f0c002c;

      public static final int qihoo_accounts_auth_qq = 0x7f0c002d;

      public static final int qihoo_accounts_auth_sina = 0x7f0c002e;

      public static final int qihoo_accounts_auth_wechat = 0x7f0c002f;

      public static final int qihoo_accounts_bind_email_title = 0x7f0c0030;

      public static final int qihoo_accounts_bind_mobile_btn = 0x7f0c0031;

      public static final int qihoo_accounts_bind_phone_complete = 0x7f0c0032;

      public static final int qihoo_accounts_bind_phone_jump = 0x7f0c0033;

      public static final int qihoo_accounts_bind_phone_sms_code_send = 0x7f0c0034;

      public static final int qihoo_accounts_bind_phone_sms_code_send_v = 0x7f0c0035;

      public static final int qihoo_accounts_bind_phone_title = 0x7f0c0036;

      public static final int qihoo_accounts_chang_pwd = 0x7f0c0037;

      public static final int qihoo_accounts_change_phone_title = 0x7f0c0038;

      public static final int qihoo_accounts_complete_user_info_content = 0x7f0c0039;

      public static final int qihoo_accounts_complete_user_info_email = 0x7f0c003a;

      public static final int qihoo_accounts_complete_user_info_enter = 0x7f0c003b;

      public static final int qihoo_accounts_complete_user_info_phone = 0x7f0c003c;

      public static final int qihoo_accounts_confirm_info_hint = 0x7f0c003d;

      public static final int qihoo_accounts_default_country_code = 0x7f0c003e;

      public static final int qihoo_accounts_default_country_name = 0x7f0c003f;

      public static final int qihoo_accounts_default_empty = 0x7f0c0040;

      public static final int qihoo_accounts_default_sub_title = 0x7f0c0041;

      public static final int qihoo_accounts_dialog_doing_commit = 0x7f0c0042;

      public static final int qihoo_accounts_dialog_doing_loading = 0x7f0c0043;

      public static final int qihoo_accounts_dialog_doing_login = 0x7f0c0044;

      public static final int qihoo_accounts_dialog_doing_register = 0x7f0c0045;

      public static final int qihoo_accounts_dialog_doing_send = 0x7f0c0046;

      public static final int qihoo_accounts_dialog_doing_send_again = 0x7f0c0047;

      public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 0x7f0c0048;

      public static final int qihoo_accounts_dialog_error_active_title = 0x7f0c0049;

      public static final int qihoo_accounts_dialog_error_bad_data = 0x7f0c004a;

      public static final int qihoo_accounts_dialog_error_bind_auth_title = 0x7f0c004b;

      public static final int qihoo_accounts_dialog_error_btn_cancel = 0x7f0c004c;

      public static final int qihoo_accounts_dialog_error_btn_cancel_active = 0x7f0c004d;

      public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 0x7f0c004e;

      public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 0x7f0c004f;

      public static final int qihoo_accounts_dialog_error_btn_confirm = 0x7f0c0050;

      public static final int qihoo_accounts_dialog_error_btn_confirm_active = 0x7f0c0051;

      public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 0x7f0c0052;

      public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 0x7f0c0053;

      public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 0x7f0c0054;

      public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 0x7f0c0055;

      public static final int qihoo_accounts_dialog_error_btn_find_pwd = 0x7f0c0056;

      public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 0x7f0c0057;

      public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 0x7f0c0058;

      public static final int qihoo_accounts_dialog_error_btn_sms_login = 0x7f0c0059;

      public static final int qihoo_accounts_dialog_error_connect_timeout = 0x7f0c005a;

      public static final int qihoo_accounts_dialog_error_content_bind_mobile = 0x7f0c005b;

      public static final int qihoo_accounts_dialog_error_email_reg_title = 0x7f0c005c;

      public static final int qihoo_accounts_dialog_error_empty_captcha = 0x7f0c005d;

      public static final int qihoo_accounts_dialog_error_give_up = 0x7f0c005e;

      public static final int qihoo_accounts_dialog_error_http_error = 0x7f0c005f;

      public static final int qihoo_accounts_dialog_error_login_title = 0x7f0c0060;

      public static final int qihoo_accounts_dialog_error_message_active = 0x7f0c0061;

      public static final int qihoo_accounts_dialog_error_message_default = 0x7f0c0062;

      public static final int qihoo_accounts_dialog_error_mobile_reg_title = 0x7f0c0063;

      public static final int qihoo_accounts_dialog_error_no_captcha = 0x7f0c0064;

      public static final int qihoo_accounts_dialog_error_no_network = 0x7f0c0065;

      public static final int qihoo_accounts_dialog_error_out_of_valid_time = 0x7f0c0066;

      public static final int qihoo_accounts_dialog_error_rebind_confirm_content_1 = 0x7f0c0067;

      public static final int qihoo_accounts_dialog_error_rebind_confirm_content_2 = 0x7f0c0068;

      public static final int qihoo_accounts_dialog_error_rebind_confirm_content_3 = 0x7f0c0069;

      public static final int qihoo_accounts_dialog_error_rebind_content_1 = 0x7f0c006a;

      public static final int qihoo_accounts_dialog_error_rebind_content_2 = 0x7f0c006b;

      public static final int qihoo_accounts_dialog_error_rebind_content_3 = 0x7f0c006c;

      public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 0x7f0c006d;

      /**
       * The first and last parts of these messages are separate ids. Each part has to be fetched on
       * its own and joined by the caller; neither id alone yields the whole message.
       */
      public static final int qihoo_accounts_dialog_error_reg_message_default_last = 0x7f0c006e;

      public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = 0x7f0c006f;

      public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 0x7f0c0070;

      public static final int qihoo_accounts_dialog_error_remind = 0x7f0c0071;

      public static final int qihoo_accounts_dialog_error_ssl_exception = 0x7f0c0072;

      public static final int qihoo_accounts_dialog_error_title_bind_mobile = 0x7f0c0073;

      public static final int qihoo_accounts_dialog_error_title_forget_pwd = 0x7f0c0074;

      public static final int qihoo_accounts_dialog_error_trans_data = 0x7f0c0075;

      public static final int qihoo_accounts_dialog_error_trans_timeout = 0x7f0c0076;

      public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 0x7f0c0077;

      public static final int qihoo_accounts_dialog_loading_bind = 0x7f0c0078;

      public static final int qihoo_accounts_dialog_loading_logout = 0x7f0c0079;

      public static final int qihoo_accounts_dialog_loading_refresh = 0x7f0c007a;

      public static final int qihoo_accounts_dialog_loading_switch = 0x7f0c007b;

      public static final int qihoo_accounts_dialog_loading_unbind = 0x7f0c007c;

      public static final int qihoo_accounts_dialog_loading_upload = 0x7f0c007d;

      public static final int qihoo_accounts_dialog_opt_succ = 0x7f0c007e;

      public static final int qihoo_accounts_dialog_sms_code_delay_hint = 0x7f0c007f;

      public static final int qihoo_accounts_dialog_sms_code_not_wait = 0x7f0c0080;

      public static final int qihoo_accounts_dialog_sms_code_wait = 0x7f0c0081;

      public static final int qihoo_accounts_dialog_sms_voice_content = 0x7f0c0082;

      public static final int qihoo_accounts_dialog_sms_voice_left = 0x7f0c0083;

      public static final int qihoo_accounts_dialog_sms_voice_right = 0x7f0c0084;

      public static final int qihoo_accounts_dialog_sms_voice_title = 0x7f0c0085;

      public static final int qihoo_accounts_dialog_voice_content = 0x7f0c0086;

      public static final int qihoo_accounts_dialog_voice_left = 0x7f0c0087;

      public static final int qihoo_accounts_dialog_voice_right = 0x7f0c0088;

      public static final int qihoo_accounts_dialog_voice_title = 0x7f0c0089;

      public static final int qihoo_accounts_email_code_error = 0x7f0c008a;

      public static final int qihoo_accounts_email_code_null = 0x7f0c008b;

      public static final int qihoo_accounts_email_input_hint = 0x7f0c008c;

      public static final int qihoo_accounts_findpwd_by_mobile = 0x7f0c008d;

      public static final int qihoo_accounts_findpwd_by_mobile_hint = 0x7f0c008e;

      public static final int qihoo_accounts_findpwd_by_mobile_reset = 0x7f0c008f;

      public static final int qihoo_accounts_findpwd_by_other = 0x7f0c0090;

      public static final int qihoo_accounts_findpwd_sub_mobile = 0x7f0c0091;

      public static final int qihoo_accounts_findpwd_sub_other = 0x7f0c0092;

      public static final int qihoo_accounts_findpwd_valid_phone = 0x7f0c0093;

      public static final int qihoo_accounts_goto_login = 0x7f0c0094;

      public static final int qihoo_accounts_image_captcha_error = 0x7f0c0095;

      public static final int qihoo_accounts_image_captcha_hint = 0x7f0c0096;

      public static final int qihoo_accounts_image_captcha_null = 0x7f0c0097;

      public static final int qihoo_accounts_last_login = 0x7f0c0098;

      public static final int qihoo_accounts_later_login = 0x7f0c0099;

      public static final int qihoo_accounts_later_modify = 0x7f0c009a;

      public static final int qihoo_accounts_leak_pwd = 0x7f0c009b;

      public static final int qihoo_accounts_leak_pwd_limit = 0x7f0c009c;

      public static final int qihoo_accounts_login_account_360_hint = 0x7f0c009d;

      public static final int qihoo_accounts_login_account_help = 0x7f0c009e;

      public static final int qihoo_accounts_login_account_hint = 0x7f0c009f;

      public static final int qihoo_accounts_login_btn_text = 0x7f0c00a0;

      public static final int qihoo_accounts_login_captcha_confirm = 0x7f0c00a1;

      public static final int qihoo_accounts_login_comp = 0x7f0c00a2;

      public static final int qihoo_accounts_login_error_active_email = 0x7f0c00a3;

      public static final int qihoo_accounts_login_error_captcha = 0x7f0c00a4;

      public static final int qihoo_accounts_login_forget_password = 0x7f0c00a5;

      public static final int qihoo_accounts_login_link_end = 0x7f0c00a6;

      public static final int qihoo_accounts_login_password_hint = 0x7f0c00a7;

      public static final int qihoo_accounts_login_phone_title = 0x7f0c00a8;

      public static final int qihoo_accounts_login_pwd_error_first = 0x7f0c00a9;

      public static final int qihoo_accounts_login_pwd_error_last = 0x7f0c00aa;

      public static final int qihoo_accounts_login_sms_code_send = 0x7f0c00ab;

      public static final int qihoo_accounts_login_sms_relogin = 0x7f0c00ac;

      public static final int qihoo_accounts_login_standard_hint = 0x7f0c00ad;

      public static final int qihoo_accounts_login_top_title = 0x7f0c00ae;

      public static final int qihoo_accounts_login_welcome_top_title = 0x7f0c00af;

      public static final int qihoo_accounts_modify_email_title = 0x7f0c00b0;

      public static final int qihoo_accounts_modify_pwd_btn_email_verify = 0x7f0c00b1;

      public static final int qihoo_accounts_modify_pwd_btn_phone_verify = 0x7f0c00b2;

      public static final int qihoo_accounts_modify_pwd_btn_text = 0x7f0c00b3;

      public static final int qihoo_accounts_modify_pwd_by_other = 0x7f0c00b4;

      public static final int qihoo_accounts_modify_pwd_enter_tv_content = 0x7f0c00b5;

      public static final int qihoo_accounts_modify_pwd_title = 0x7f0c00b6;

      public static final int qihoo_accounts_modify_pwd_tv_content = 0x7f0c00b7;

      public static final int qihoo_accounts_multi_bind_continue_btn = 0x7f0c00b8;

      public static final int qihoo_accounts_multi_bind_protocol = 0x7f0c00b9;

      public static final int qihoo_accounts_multi_bind_protocol_toast = 0x7f0c00ba;

      public static final int qihoo_accounts_multi_bind_web_link = 0x7f0c00bb;

      public static final int qihoo_accounts_multi_bind_web_title = 0x7f0c00bc;

      public static final int qihoo_accounts_not_login = 0x7f0c00bd;

      public static final int qihoo_accounts_other_login_ways = 0x7f0c00be;

      public static final int qihoo_accounts_phone_diff_button1 = 0x7f0c00bf;

      public static final int qihoo_accounts_phone_diff_button2 = 0x7f0c00c0;

      public static final int qihoo_accounts_phone_diff_dialog_content = 0x7f0c00c1;

      public static final int qihoo_accounts_phone_password_login_top_title = 0x7f0c00c2;

      public static final int qihoo_accounts_plant_auth_cancel = 0x7f0c00c3;

      public static final int qihoo_accounts_plant_bind_cancel = 0x7f0c00c4;

      public static final int qihoo_accounts_protocol_text_agree = 0x7f0c00c5;

      public static final int qihoo_accounts_protocol_text_disagree = 0x7f0c00c6;

      public static final int qihoo_accounts_qrcode_expire = 0x7f0c00c7;

      public static final int qihoo_accounts_qrcode_lack_user_info = 0x7f0c00c8;

      public static final int qihoo_accounts_qrcode_re_scan = 0x7f0c00c9;

      public static final int qihoo_accounts_quick_login_360 = 0x7f0c00ca;

      public static final int qihoo_accounts_quick_login_default_title = 0x7f0c00cb;

      public static final int qihoo_accounts_quick_login_email_pwd = 0x7f0c00cc;

      public static final int qihoo_accounts_quick_login_phone = 0x7f0c00cd;

      public static final int qihoo_accounts_quick_login_phone_pwd = 0x7f0c00ce;

      public static final int qihoo_accounts_quick_login_qq = 0x7f0c00cf;

      public static final int qihoo_accounts_quick_login_sina = 0x7f0c00d0;

      public static final int qihoo_accounts_quick_login_wechat = 0x7f0c00d1;

      public static final int qihoo_accounts_register_btn_text = 0x7f0c00d2;

      /**
       * Separate first and last ids again. The caller joins them around its own value, so changing one
       * part's text without the other can break the combined sentence.
       */
      public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 0x7f0c00d3;

      public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 0x7f0c00d4;

      public static final int qihoo_accounts_register_email = 0x7f0c00d5;

      public static final int qihoo_accounts_register_email_active_tips = 0x7f0c00d6;

      public static final int qihoo_accounts_register_email_commit = 0x7f0c00d7;

      public static final int qihoo_accounts_register_email_input_hint = 0x7f0c00d8;

      public static final int qihoo_accounts_register_email_tips = 0x7f0c00d9;

      public static final int qihoo_accounts_register_error_license = 0x7f0c00da;

      public static final int qihoo_accounts_register_hint = 0x7f0c00db;

      public static final int qihoo_accounts_register_license = 0x7f0c00dc;

      public static final int qihoo_accounts_register_link_end = 0x7f0c00dd;

      public static final int qihoo_accounts_register_link_first = 0x7f0c00de;

      public static final int qihoo_accounts_register_phone = 0x7f0c00df;

      public static final int qihoo_accounts_register_top_title = 0x7f0c00e0;

      public static final int qihoo_accounts_register_up_sms_tips = 0x7f0c00e1;

      public static final int qihoo_accounts_register_up_sms_tips_first = 0x7f0c00e2;

      public static final int qihoo_accounts_register_up_sms_tips_last = 0x7f0c00e3;

      public static final int qihoo_accounts_reset_pwd = 0x7f0c00e4;

      public static final int qihoo_accounts_scan_confirm_login = 0x7f0c00e5;

      public static final int qihoo_accounts_scan_login = 0x7f0c00e6;

      public static final int qihoo_accounts_sec_way_verify_fail = 0x7f0c00e7;

      public static final int qihoo_accounts_sec_way_verify_title = 0x7f0c00e8;

      public static final int qihoo_accounts_sec_ways_login_email = 0x7f0c00e9;

      public static final int qihoo_accounts_sec_ways_mobile = 0x7f0c00ea;

      public static final int qihoo_accounts_sec_ways_next = 0x7f0c00eb;

      public static final int qihoo_accounts_sec_ways_sec_email = 0x7f0c00ec;

      public static final int qihoo_accounts_sec_ways_title = 0x7f0c00ed;

      public static final int qihoo_accounts_select_country_common = 0x7f0c00ee;

      public static final int qihoo_accounts_select_countrys = 0x7f0c00ef;

      public static final int qihoo_accounts_select_countrys_top_title = 0x7f0c00f0;

      public static final int qihoo_accounts_setting_account_manager = 0x7f0c00f1;

      public static final int qihoo_accounts_setting_add = 0x7f0c00f2;

      public static final int qihoo_accounts_setting_area = 0x7f0c00f3;

      public static final int qihoo_accounts_setting_area_title = 0x7f0c00f4;

      public static final int qihoo_accounts_setting_auth_title_qq = 0x7f0c00f5;

      public static final int qihoo_accounts_setting_auth_title_sina = 0x7f0c00f6;

      public static final int qihoo_accounts_setting_auth_title_wechat = 0x7f0c00f7;

      public static final int qihoo_accounts_setting_avatar = 0x7f0c00f8;

      public static final int qihoo_accounts_setting_avatar_from_album = 0x7f0c00f9;

      public static final int qihoo_accounts_setting_avatar_from_camera = 0x7f0c00fa;

      public static final int qihoo_accounts_setting_avatar_title = 0x7f0c00fb;

      public static final int qihoo_accounts_setting_avatar_upload_success = 0x7f0c00fc;

      public static final int qihoo_accounts_setting_bind_login_email = 0x7f0c00fd;

      public static final int qihoo_accounts_setting_birthday = 0x7f0c00fe;

      public static final int qihoo_accounts_setting_birthday_title = 0x7f0c00ff;

      public static final int qihoo_accounts_setting_cancel = 0x7f0c0100;

      public static final int qihoo_accounts_setting_close_account = 0x7f0c0101;

      public static final int qihoo_accounts_setting_dialog_top_cancel = 0x7f0c0102;

      public static final int qihoo_accounts_setting_dialog_top_submit = 0x7f0c0103;

      public static final int qihoo_accounts_setting_item_bind_default = 0x7f0c0104;

      public static final int qihoo_accounts_setting_item_bind_list = 0x7f0c0105;

      public static final int qihoo_accounts_setting_item_content_default = 0x7f0c0106;

      public static final int qihoo_accounts_setting_item_logout = 0x7f0c0107;

      public static final int qihoo_accounts_setting_item_unbind = 0x7f0c0108;

      public static final int qihoo_accounts_setting_login_email = 0x7f0c0109;

      public static final int qihoo_accounts_setting_login_records = 0x7f0c010a;

      public static final int qihoo_accounts_setting_logout = 0x7f0c010b;

      /**
       * The end part is listed before the first part only because the fields sort by name. The order
       * of fields says nothing about the order in which the text is shown.
       */
      public static final int qihoo_accounts_setting_max_add_account_end = 0x7f0c010c;

      public static final int qihoo_accounts_setting_max_add_account_first = 0x7f0c010d;

      public static final int qihoo_accounts_setting_modify_login_email = 0x7f0c010e;

      public static final int qihoo_accounts_setting_modify_password = 0x7f0c010f;

      public static final int qihoo_accounts_setting_modify_phone_number = 0x7f0c0110;

      public static final int qihoo_accounts_setting_nation = 0x7f0c0111;

      public static final int qihoo_accounts_setting_nickname = 0x7f0c0112;

      public static final int qihoo_accounts_setting_nickname_input_default_hint = 0x7f0c0113;

      public static final int qihoo_accounts_setting_nickname_tips_occupied = 0x7f0c0114;

      public static final int qihoo_accounts_setting_nickname_tips_recommend = 0x7f0c0115;

      public static final int qihoo_accounts_setting_personalized_signature = 0x7f0c0116;

      public static final int qihoo_accounts_setting_phone_number = 0x7f0c0117;

      public static final int qihoo_accounts_setting_pickerview_day = 0x7f0c0118;

      public static final int qihoo_accounts_setting_pickerview_month = 0x7f0c0119;

      public static final int qihoo_accounts_setting_pickerview_year = 0x7f0c011a;

      public static final int qihoo_accounts_setting_qq = 0x7f0c011b;

      public static final int qihoo_accounts_setting_security_check = 0x7f0c011c;

      public static final int qihoo_accounts_setting_set_nickname_title = 0x7f0c011d;

      public static final int qihoo_accounts_setting_set_username_title = 0x7f0c011e;

      public static final int qihoo_accounts_setting_sex = 0x7f0c011f;

      public static final int qihoo_accounts_setting_sex_female = 0x7f0c0120;

      public static final int qihoo_accounts_setting_sex_male = 0x7f0c0121;

      public static final int qihoo_accounts_setting_sex_title = 0x7f0c0122;

      public static final int qihoo_accounts_setting_signature_input_default_hint = 0x7f0c0123;

      public static final int qihoo_accounts_setting_sina = 0x7f0c0124;

      public static final int qihoo_accounts_setting_title = 0x7f0c0125;

      public static final int qihoo_accounts_setting_title_save = 0x7f0c0126;

      public static final int qihoo_accounts_setting_toast_add_duplicate = 0x7f0c0127;

      public static final int qihoo_accounts_setting_toast_bind_success = 0x7f0c0128;

      public static final int qihoo_accounts_setting_toast_camera_permission = 0x7f0c0129;

      public static final int qihoo_accounts_setting_toast_input_empty = 0x7f0c012a;

      public static final int qihoo_accounts_setting_toast_modify_success = 0x7f0c012b;

      public static final int qihoo_accounts_setting_toast_no_sdcard = 0x7f0c012c;

      public static final int qihoo_accounts_setting_toast_set_success = 0x7f0c012d;

      public static final int qihoo_accounts_setting_toast_storage_permission = 0x7f0c012e;

      public static final int qihoo_accounts_setting_toast_unbind_success = 0x7f0c012f;

      public static final int qihoo_accounts_setting_username = 0x7f0c0130;

      public static final int qihoo_accounts_setting_username_input_default_hint = 0x7f0c0131;

      public static final int qihoo_accounts_setting_wechat = 0x7f0c0132;

      public static final int qihoo_accounts_sms_captcha_verify_login_item = 0x7f0c0133;

      public static final int qihoo_accounts_sms_captcha_verify_login_sub_item = 0x7f0c0134;

      public static final int qihoo_accounts_sms_code_input_hint_mobile = 0x7f0c0135;

      public static final int qihoo_accounts_sms_code_null = 0x7f0c0136;

      public static final int qihoo_accounts_sms_code_null_v = 0x7f0c0137;

      public static final int qihoo_accounts_sms_code_send = 0x7f0c0138;

      public static final int qihoo_accounts_sms_input_captcha_item = 0x7f0c0139;

      public static final int qihoo_accounts_sms_input_login_item = 0x7f0c013a;

      public static final int qihoo_accounts_sms_input_login_sub_item = 0x7f0c013b;

      public static final int qihoo_accounts_sms_login_auto_register_tips = 0x7f0c013c;

      public static final int qihoo_accounts_sms_login_license = 0x7f0c013d;

      public static final int qihoo_accounts_sms_login_to_account_login = 0x7f0c013e;

      public static final int qihoo_accounts_sms_sent_to_mobile = 0x7f0c013f;

      public static final int qihoo_accounts_sms_verify_login = 0x7f0c0140;

      public static final int qihoo_accounts_sms_verify_login_item = 0x7f0c0141;

      public static final int qihoo_accounts_sms_verify_phone_hit = 0x7f0c0142;

      public static final int qihoo_accounts_tips_last_login_360 = 0x7f0c0143;

      /**
       * The mixed case in this name must match the resource name exactly. Renaming only this field,
       * say to all lower case, breaks the link to the resource, while the other last-login fields keep
       * working.
       */
      public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 0x7f0c0144;

      public static final int qihoo_accounts_tips_last_login_douyin = 0x7f0c0145;

      public static final int qihoo_accounts_tips_last_login_phone = 0x7f0c0146;

      public static final int qihoo_accounts_tips_last_login_qq = 0x7f0c0147;

      public static final int qihoo_accounts_tips_last_login_sina = 0x7f0c0148;

      public static final int qihoo_accounts_tips_last_login_wechat = 0x7f0c0149;

      public static final int qihoo_accounts_tips_sec_ways = 0x7f0c014a;

      public static final int qihoo_accounts_tips_verify_login_email = 0x7f0c014b;

      public static final int qihoo_accounts_tips_verify_sec_email = 0x7f0c014c;

      public static final int qihoo_accounts_toast_bind_fail_1 = 0x7f0c014d;

      public static final int qihoo_accounts_toast_bind_fail_2 = 0x7f0c014e;

      public static final int qihoo_accounts_toast_cannot_unbind = 0x7f0c014f;

      public static final int qihoo_accounts_toast_captcha_prompt = 0x7f0c0150;

      public static final int qihoo_accounts_toast_ems_send_success = 0x7f0c0151;

      public static final int qihoo_accounts_toast_mobileemploy = 0x7f0c0152;

      public static final int qihoo_accounts_toast_sms_send_success = 0x7f0c0153;

      public static final int qihoo_accounts_toast_voice_send_success = 0x7f0c0154;

      public static final int qihoo_accounts_umc_change = 0x7f0c0155;

      public static final int qihoo_accounts_umc_cm_login_license = 0x7f0c0156;

      public static final int qihoo_accounts_umc_ct_login_license = 0x7f0c0157;

      public static final int qihoo_accounts_umc_cu_login_license = 0x7f0c0158;

      public static final int qihoo_accounts_umc_login = 0x7f0c0159;

      public static final int qihoo_accounts_umc_login_cm_tips = 0x7f0c015a;

      public static final int qihoo_accounts_umc_login_ct_tips = 0x7f0c015b;

      public static final int qihoo_accounts_umc_login_cu_tips = 0x7f0c015c;

      public static final int qihoo_accounts_valid_email_error_blankspace = 0x7f0c015d;

      public static final int qihoo_accounts_valid_email_error_no_browser = 0x7f0c015e;

      public static final int qihoo_accounts_valid_email_error_no_email = 0x7f0c015f;

      public static final int qihoo_accounts_valid_email_error_null = 0x7f0c0160;

      public static final int qihoo_accounts_valid_login_error_empty_username = 0x7f0c0161;

      public static final int qihoo_accounts_valid_password_error_blank = 0x7f0c0162;

      public static final int qihoo_accounts_valid_password_error_blankspace = 0x7f0c0163;

      public static final int qihoo_accounts_valid_password_error_chinese = 0x7f0c0164;

      public static final int qihoo_accounts_valid_password_error_continuous = 0x7f0c0165;

      public static final int qihoo_accounts_valid_password_error_length_long = 0x7f0c0166;

      public static final int qihoo_accounts_valid_password_error_length_short = 0x7f0c0167;

      public static final int qihoo_accounts_valid_password_error_null = 0x7f0c0168;

      public static final int qihoo_accounts_valid_password_error_samechars = 0x7f0c0169;

      public static final int qihoo_accounts_valid_password_error_weak = 0x7f0c016a;

      public static final int qihoo_accounts_valid_phone_error_blankspace = 0x7f0c016b;

      public static final int qihoo_accounts_valid_phone_error_no_number = 0x7f0c016c;

      public static final int qihoo_accounts_valid_phone_error_null = 0x7f0c016d;

      public static final int qihoo_accounts_voice_code = 0x7f0c016e;

      public static final int qihoo_accounts_weak_pwd = 0x7f0c016f;

      public static final int qihoo_accounts_webview_accountguard = 0x7f0c0170;

      public static final int qihoo_accounts_webview_bindmobile = 0x7f0c0171;

      public static final int qihoo_accounts_webview_chpwd = 0x7f0c0172;

      public static final int qihoo_accounts_webview_dskin = 0x7f0c0173;

      public static final int qihoo_accounts_webview_findpwd = 0x7f0c0174;

      public static final int qihoo_accounts_webview_loginrecords = 0x7f0c0175;

      public static final int qihoo_accounts_webview_seccheck = 0x7f0c0176;

      public static final int qihoo_accounts_webview_sectools = 0x7f0c0177;

      public static final int qihoo_accounts_wx_not_installed = 0x7f0c0178;

      public static final int qihoo_ct_login_license = 0x7f0c0179;

      public static final int qihoo_ct_login_protocol_web_title = 0x7f0c017a;

      public static final int qihoo_quick_login_auth_failed = 0x7f0c017b;

      public static final int qihoo_umc_login_jump_btn = 0x7f0c017c;

      public static final int qihoo_umc_login_license = 0x7f0c017d;

      /**
       * These three ids sort as end, middle, start. A caller that builds the text from them must pick
       * each one by name and not rely on the field order.
       */
      public static final int qihoo_umc_login_license_tips_end = 0x7f0c017e;

      public static final int qihoo_umc_login_license_tips_middle = 0x7f0c017f;

      public static final int qihoo_umc_login_license_tips_start = 0x7f0c0180;

      public static final int qihoo_umc_login_main_btn = 0x7f0c0181;

      public static final int qihoo_umc_login_protocol_web_title = 0x7f0c0182;

      public static final int qihoo_umc_login_scrip_default = 0x7f0c0183;

      public static final int quc_lang = 0x7f0c0184;

      public static final int status_bar_notification_info_overflow = 0x7f0c0186;

      public static final int umcsdk_login = 0x7f0c0187;

      public static final int umcsdk_switch_account = 0x7f0c0188;

      /**
       * The private constructor keeps anyone from creating an instance. The class is final, so it also
       * can't be subclassed; it exists only to hold the constants above.
       */
      private string() {
      }
    }
}
