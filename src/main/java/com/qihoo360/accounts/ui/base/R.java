package com.qihoo360.accounts.ui.base;

public final class R {
    /**
     * Animation resource ids. The values come from the resource build and must match the compiled
     * resource table, so regenerate them rather than edit them. The table's aapt puts attr first,
     * at type 0x01, so the animations keep their entry numbers under type 0x03.
     */
    public static final class anim {
      public static final int dialog_enter = 2130903064;
      public static final int dialog_exit = 2130903065;
      public static final int slide_from_left = 2130903069;
      public static final int slide_from_right = 2130903070;
      public static final int slide_to_left = 2130903071;
      public static final int slide_to_right = 2130903072;

      /**
       * Private so the class cannot be instantiated. It only holds constants.
       */
      private anim() {}
    }

    /**
     * View ids for the account dialog buttons. They are compared against View.getId(), so they must
     * match the ids in the compiled layouts.
     */
    public static final class id {
        public static final int qihoo_accounts_dialog_cancel = 2131165406;
        public static final int qihoo_accounts_dialog_close = 2131165407;
        public static final int qihoo_accounts_dialog_ok = 2131165408;

        /**
         * Private so the class cannot be instantiated. It only holds constants.
         */
        private id() {}
    }

    /**
     * Holds the id of an integer resource, not a duration. Read the real value through
     * Resources.getInteger.
     */
    public static final class integer {
      public static final int slide_animation_duration = 2131230724;

      /**
       * Private so the class cannot be instantiated. It only holds constants.
       */
      private integer() {}
    }

    /**
     * String resource ids, in ascending order of resource name. These are static final compile-time
     * constants, so javac copies each value into every class that uses it. After a resource rebuild
     * changes any id, every caller must be recompiled too, or it keeps resolving the old number.
     */
    public static final class string {
      /**
       * Adding or removing one name renumbers every id that sorts after it. This is another reason
       * callers must never keep these numbers outside the build.
       */
      public static final int app_name = 2131492899;
      public static final int language = 2131492900;
      public static final int qihoo_account_overseas_title = 2131492902;
      public static final int qihoo_account_overseas_title_or = 2131492903;
      public static final int qihoo_account_overseas_title_sub = 2131492904;
      /**
       * Each id maps to one string in the resource table. The translation is picked at lookup time
       * from the device locale, never stored here.
       */
      public static final int qihoo_accounts_auth_360 = 2131492905;
      public static final int qihoo_accounts_auth_loading = 2131492906;
      public static final int qihoo_accounts_auth_phone = 2131492907;
      public static final int qihoo_accounts_auth_phone_pwd = 2131492908;
      public static final int qihoo_accounts_auth_qq = 2131492909;
      public static final int qihoo_accounts_auth_sina = 2131492910;
      public static final int qihoo_accounts_auth_wechat = 2131492911;

      /**
       * These ids continue the same ascending run as the group above. Order follows the name, not the
       * blank line.
       */
      public static final int qihoo_accounts_bind_email_title = 2131492912;
      public static final int qihoo_accounts_bind_mobile_btn = 2131492913;
      public static final int qihoo_accounts_bind_phone_complete = 2131492914;
      public static final int qihoo_accounts_bind_phone_jump = 2131492915;
      public static final int qihoo_accounts_bind_phone_sms_code_send = 2131492916;
      public static final int qihoo_accounts_bind_phone_title = 2131492917;
      public static final int qihoo_accounts_chang_pwd = 2131492918;
      public static final int qihoo_accounts_change_phone_title = 2131492919;
      public static final int qihoo_accounts_complete_user_info_content = 2131492920;
      public static final int qihoo_accounts_complete_user_info_email = 2131492921;
      public static final int qihoo_accounts_complete_user_info_enter = 2131492922;
      public static final int qihoo_accounts_complete_user_info_phone = 2131492923;
      public static final int qihoo_accounts_confirm_info_hint = 2131492924;
      /**
       * These ids name default values, not the values themselves. Read the text through getString each
       * time so a locale change is picked up.
       */
      public static final int qihoo_accounts_default_country_code = 2131492925;
      public static final int qihoo_accounts_default_country_name = 2131492926;
      public static final int qihoo_accounts_default_empty = 2131492927;
      public static final int qihoo_accounts_default_sub_title = 2131492928;
      public static final int qihoo_accounts_dialog_doing_commit = 2131492929;
      public static final int qihoo_accounts_dialog_doing_loading = 2131492930;
      public static final int qihoo_accounts_dialog_doing_login = 2131492931;
      public static final int qihoo_accounts_dialog_doing_register = 2131492932;
      public static final int qihoo_accounts_dialog_doing_send = 2131492933;
      public static final int qihoo_accounts_dialog_doing_send_again = 2131492934;
      public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 2131492935;
      public static final int qihoo_accounts_dialog_error_active_title = 2131492936;
      public static final int qihoo_accounts_dialog_error_bad_data = 2131492937;
      public static final int qihoo_accounts_dialog_error_bind_auth_title = 2131492938;
      public static final int qihoo_accounts_dialog_error_btn_cancel = 2131492939;
      public static final int qihoo_accounts_dialog_error_btn_cancel_active = 2131492940;
      public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 2131492941;
      public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 2131492942;
      public static final int qihoo_accounts_dialog_error_btn_confirm = 2131492943;
      public static final int qihoo_accounts_dialog_error_btn_confirm_active = 2131492944;
      public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 2131492945;
      public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 2131492946;
      public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 2131492947;
      public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 2131492948;
      public static final int qihoo_accounts_dialog_error_btn_find_pwd = 2131492949;
      public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 2131492950;
      public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 2131492951;
      public static final int qihoo_accounts_dialog_error_btn_sms_login = 2131492952;
      public static final int qihoo_accounts_dialog_error_connect_timeout = 2131492953;
      public static final int qihoo_accounts_dialog_error_content_bind_mobile = 2131492954;
      public static final int qihoo_accounts_dialog_error_email_reg_title = 2131492955;
      public static final int qihoo_accounts_dialog_error_empty_captcha = 2131492956;
      public static final int qihoo_accounts_dialog_error_give_up = 2131492957;
      public static final int qihoo_accounts_dialog_error_http_error = 2131492958;
      public static final int qihoo_accounts_dialog_error_login_title = 2131492959;
      public static final int qihoo_accounts_dialog_error_message_active = 2131492960;
      public static final int qihoo_accounts_dialog_error_message_default = 2131492961;
      public static final int qihoo_accounts_dialog_error_mobile_reg_title = 2131492962;
      public static final int qihoo_accounts_dialog_error_no_captcha = 2131492963;
      public static final int qihoo_accounts_dialog_error_no_network = 2131492964;
      public static final int qihoo_accounts_dialog_error_out_of_valid_time = 2131492965;
      /**
       * The numbered names _1 to _3 are separate resources with separate ids. Consecutive numbers here
       * do not allow computing one id from another.
       */
      public static final int qihoo_accounts_dialog_error_rebind_confirm_content_1 = 2131492966;
      public static final int qihoo_accounts_dialog_error_rebind_confirm_content_2 = 2131492967;
      public static final int qihoo_accounts_dialog_error_rebind_confirm_content_3 = 2131492968;
      public static final int qihoo_accounts_dialog_error_rebind_content_1 = 2131492969;
      public static final int qihoo_accounts_dialog_error_rebind_content_2 = 2131492970;
      public static final int qihoo_accounts_dialog_error_rebind_content_3 = 2131492971;
      public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 2131492972;
      public static final int qihoo_accounts_dialog_error_reg_message_default_last = 2131492973;
      public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = 2131492974;
      public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 2131492975;
      public static final int qihoo_accounts_dialog_error_remind = 2131492976;
      public static final int qihoo_accounts_dialog_error_ssl_exception = 2131492977;
      public static final int qihoo_accounts_dialog_error_title_bind_mobile = 2131492978;
      public static final int qihoo_accounts_dialog_error_title_forget_pwd = 2131492979;
      public static final int qihoo_accounts_dialog_error_trans_data = 2131492980;
      public static final int qihoo_accounts_dialog_error_trans_timeout = 2131492981;
      public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 2131492982;
      public static final int qihoo_accounts_dialog_loading_bind = 2131492983;
      public static final int qihoo_accounts_dialog_loading_logout = 2131492984;
      public static final int qihoo_accounts_dialog_loading_refresh = 2131492985;
      public static final int qihoo_accounts_dialog_loading_switch = 2131492986;
      public static final int qihoo_accounts_dialog_loading_unbind = 2131492987;
      public static final int qihoo_accounts_dialog_loading_upload = 2131492988;
      public static final int qihoo_accounts_dialog_opt_succ = 2131492989;
      public static final int qihoo_accounts_dialog_sms_code_delay_hint = 2131492990;
      public static final int qihoo_accounts_dialog_sms_code_not_wait = 2131492991;
      public static final int qihoo_accounts_dialog_sms_code_wait = 2131492992;
      public static final int qihoo_accounts_email_code_null = 2131492993;
      public static final int qihoo_accounts_email_input_hint = 2131492994;
      public static final int qihoo_accounts_findpwd_by_mobile = 2131492995;
      public static final int qihoo_accounts_findpwd_by_mobile_hint = 2131492996;
      public static final int qihoo_accounts_findpwd_by_mobile_reset = 2131492997;
      public static final int qihoo_accounts_findpwd_by_other = 2131492998;
      public static final int qihoo_accounts_findpwd_sub_mobile = 2131492999;
      public static final int qihoo_accounts_findpwd_sub_other = 2131493000;
      public static final int qihoo_accounts_findpwd_valid_phone = 2131493001;
      public static final int qihoo_accounts_goto_login = 2131493002;
      public static final int qihoo_accounts_image_captcha_error = 2131493003;
      public static final int qihoo_accounts_image_captcha_hint = 2131493004;
      public static final int qihoo_accounts_image_captcha_null = 2131493005;
      public static final int qihoo_accounts_last_login = 2131493006;
      public static final int qihoo_accounts_later_login = 2131493007;
      public static final int qihoo_accounts_later_modify = 2131493008;
      public static final int qihoo_accounts_leak_pwd = 2131493009;
      public static final int qihoo_accounts_leak_pwd_limit = 2131493010;
      public static final int qihoo_accounts_login_account_360_hint = 2131493011;
      public static final int qihoo_accounts_login_account_help = 2131493012;
      public static final int qihoo_accounts_login_account_hint = 2131493013;
      public static final int qihoo_accounts_login_btn_text = 2131493014;
      public static final int qihoo_accounts_login_captcha_confirm = 2131493015;
      public static final int qihoo_accounts_login_comp = 2131493016;
      public static final int qihoo_accounts_login_error_active_email = 2131493017;
      public static final int qihoo_accounts_login_error_captcha = 2131493018;
      public static final int qihoo_accounts_login_forget_password = 2131493019;
      public static final int qihoo_accounts_login_link_end = 2131493020;
      public static final int qihoo_accounts_login_password_hint = 2131493021;
      public static final int qihoo_accounts_login_phone_title = 2131493022;
      public static final int qihoo_accounts_login_pwd_error_first = 2131493023;
      public static final int qihoo_accounts_login_pwd_error_last = 2131493024;
      public static final int qihoo_accounts_login_sms_code_send = 2131493025;
      public static final int qihoo_accounts_login_sms_relogin = 2131493026;
      public static final int qihoo_accounts_login_standard_hint = 2131493027;
      public static final int qihoo_accounts_login_top_title = 2131493028;
      public static final int qihoo_accounts_login_welcome_top_title = 2131493029;
      public static final int qihoo_accounts_modify_email_title = 2131493030;
      public static final int qihoo_accounts_modify_pwd_btn_email_verify = 2131493031;
      public static final int qihoo_accounts_modify_pwd_btn_phone_verify = 2131493032;
      public static final int qihoo_accounts_modify_pwd_btn_text = 2131493033;
      public static final int qihoo_accounts_modify_pwd_by_other = 2131493034;
      public static final int qihoo_accounts_modify_pwd_enter_tv_content = 2131493035;
      public static final int qihoo_accounts_modify_pwd_title = 2131493036;
      public static final int qihoo_accounts_modify_pwd_tv_content = 2131493037;
      public static final int qihoo_accounts_multi_bind_continue_btn = 2131493038;
      public static final int qihoo_accounts_multi_bind_protocol = 2131493039;
      public static final int qihoo_accounts_multi_bind_protocol_toast = 2131493040;
      public static final int qihoo_accounts_multi_bind_web_link = 2131493041;
      public static final int qihoo_accounts_multi_bind_web_title = 2131493042;
      public static final int qihoo_accounts_not_login = 2131493043;
      public static final int qihoo_accounts_other_login_ways = 2131493044;
      public static final int qihoo_accounts_phone_diff_button1 = 2131493045;
      public static final int qihoo_accounts_phone_diff_button2 = 2131493046;
      public static final int qihoo_accounts_phone_diff_dialog_content = 2131493047;
      public static final int qihoo_accounts_phone_password_login_top_title = 2131493048;
      public static final int qihoo_accounts_plant_auth_cancel = 2131493049;
      public static final int qihoo_accounts_plant_bind_cancel = 2131493050;
      public static final int qihoo_accounts_protocol_text_agree = 2131493051;
      public static final int qihoo_accounts_protocol_text_disagree = 2131493052;
      public static final int qihoo_accounts_qrcode_expire = 2131493053;
      public static final int qihoo_accounts_qrcode_lack_user_info = 2131493054;
      public static final int qihoo_accounts_qrcode_re_scan = 2131493055;
      public static final int qihoo_accounts_quick_login_360 = 2131493056;
      public static final int qihoo_accounts_quick_login_default_title = 2131493057;
      public static final int qihoo_accounts_quick_login_email_pwd = 2131493058;
      public static final int qihoo_accounts_quick_login_phone = 2131493059;
      public static final int qihoo_accounts_quick_login_phone_pwd = 2131493060;
      public static final int qihoo_accounts_quick_login_qq = 2131493061;
      public static final int qihoo_accounts_quick_login_sina = 2131493062;
      public static final int qihoo_accounts_quick_login_wechat = 2131493063;
      public static final int qihoo_accounts_register_btn_text = 2131493064;
      /**
       * Two independent ids. Each one has to be resolved on its own.
       */
      public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 2131493065;
      public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 2131493066;
      public static final int qihoo_accounts_register_email = 2131493067;
      public static final int qihoo_accounts_register_email_active_tips = 2131493068;
      public static final int qihoo_accounts_register_email_commit = 2131493069;
      public static final int qihoo_accounts_register_email_input_hint = 2131493070;
      public static final int qihoo_accounts_register_email_tips = 2131493071;
      public static final int qihoo_accounts_register_error_license = 2131493072;
      public static final int qihoo_accounts_register_hint = 2131493073;
      public static final int qihoo_accounts_register_license = 2131493074;
      public static final int qihoo_accounts_register_link_end = 2131493075;
      public static final int qihoo_accounts_register_link_first = 2131493076;
      public static final int qihoo_accounts_register_phone = 2131493077;
      public static final int qihoo_accounts_register_top_title = 2131493078;
      public static final int qihoo_accounts_register_up_sms_tips = 2131493079;
      public static final int qihoo_accounts_register_up_sms_tips_first = 2131493080;
      public static final int qihoo_accounts_register_up_sms_tips_last = 2131493081;
      public static final int qihoo_accounts_reset_pwd = 2131493082;
      public static final int qihoo_accounts_scan_confirm_login = 2131493083;
      public static final int qihoo_accounts_scan_login = 2131493084;
      public static final int qihoo_accounts_sec_way_verify_fail = 2131493085;
      public static final int qihoo_accounts_sec_way_verify_title = 2131493086;
      public static final int qihoo_accounts_sec_ways_login_email = 2131493087;
      public static final int qihoo_accounts_sec_ways_mobile = 2131493088;
      public static final int qihoo_accounts_sec_ways_next = 2131493089;
      public static final int qihoo_accounts_sec_ways_sec_email = 2131493090;
      public static final int qihoo_accounts_sec_ways_title = 2131493091;
      public static final int qihoo_accounts_select_country_common = 2131493092;
      public static final int qihoo_accounts_select_countrys = 2131493093;
      public static final int qihoo_accounts_select_countrys_top_title = 2131493094;
      /**
       * The ids are not contiguous: this one jumps ahead of the previous value. Never derive an id by
       * adding an offset to a neighbouring one.
       */
      public static final int qihoo_accounts_setting_toast_bind_success = 2131493150;
      public static final int qihoo_accounts_setting_toast_modify_success = 2131493153;
      public static final int qihoo_accounts_sms_captcha_verify_login_item = 2131493161;
      public static final int qihoo_accounts_sms_captcha_verify_login_sub_item = 2131493162;
      public static final int qihoo_accounts_sms_code_input_hint_mobile = 2131493163;
      public static final int qihoo_accounts_sms_code_null = 2131493164;
      public static final int qihoo_accounts_sms_code_send = 2131493165;
      public static final int qihoo_accounts_sms_input_captcha_item = 2131493166;
      public static final int qihoo_accounts_sms_input_login_item = 2131493167;
      public static final int qihoo_accounts_sms_input_login_sub_item = 2131493168;
      public static final int qihoo_accounts_sms_login_auto_register_tips = 2131493169;
      public static final int qihoo_accounts_sms_login_license = 2131493170;
      public static final int qihoo_accounts_sms_login_to_account_login = 2131493171;
      public static final int qihoo_accounts_sms_sent_to_mobile = 2131493172;
      public static final int qihoo_accounts_sms_verify_login = 2131493173;
      public static final int qihoo_accounts_sms_verify_login_item = 2131493174;
      public static final int qihoo_accounts_sms_verify_phone_hit = 2131493175;
      public static final int qihoo_accounts_tips_last_login_360 = 2131493176;
      /**
       * Resource names are case-sensitive and must be used exactly as spelled. The upper-case P sorts
       * before the lower-case names, which is why this id falls between the 360 entry and douyin.
       */
      public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 2131493177;
      public static final int qihoo_accounts_tips_last_login_douyin = 2131493178;
      public static final int qihoo_accounts_tips_last_login_phone = 2131493179;
      public static final int qihoo_accounts_tips_last_login_qq = 2131493180;
      public static final int qihoo_accounts_tips_last_login_sina = 2131493181;
      public static final int qihoo_accounts_tips_last_login_wechat = 2131493182;
      public static final int qihoo_accounts_tips_sec_ways = 2131493183;
      public static final int qihoo_accounts_tips_verify_login_email = 2131493184;
      public static final int qihoo_accounts_tips_verify_sec_email = 2131493185;
      public static final int qihoo_accounts_toast_bind_fail_1 = 2131493186;
      public static final int qihoo_accounts_toast_bind_fail_2 = 2131493187;
      public static final int qihoo_accounts_toast_cannot_unbind = 2131493188;
      public static final int qihoo_accounts_toast_captcha_prompt = 2131493189;
      public static final int qihoo_accounts_toast_ems_send_success = 2131493190;
      public static final int qihoo_accounts_toast_mobileemploy = 2131493191;
      public static final int qihoo_accounts_toast_sms_send_success = 2131493192;
      /**
       * The cm, ct and cu variants each have their own license and tips ids. Keep all three in step
       * when adding another variant.
       */
      public static final int qihoo_accounts_umc_change = 2131493193;
      public static final int qihoo_accounts_umc_cm_login_license = 2131493194;
      public static final int qihoo_accounts_umc_ct_login_license = 2131493195;
      public static final int qihoo_accounts_umc_cu_login_license = 2131493196;
      public static final int qihoo_accounts_umc_login = 2131493197;
      public static final int qihoo_accounts_umc_login_cm_tips = 2131493198;
      public static final int qihoo_accounts_umc_login_ct_tips = 2131493199;
      public static final int qihoo_accounts_umc_login_cu_tips = 2131493200;
      public static final int qihoo_accounts_valid_email_error_blankspace = 2131493201;
      public static final int qihoo_accounts_valid_email_error_no_browser = 2131493202;
      public static final int qihoo_accounts_valid_email_error_no_email = 2131493203;
      public static final int qihoo_accounts_valid_email_error_null = 2131493204;
      public static final int qihoo_accounts_valid_login_error_empty_username = 2131493205;
      public static final int qihoo_accounts_valid_password_error_blank = 2131493206;
      public static final int qihoo_accounts_valid_password_error_blankspace = 2131493207;
      public static final int qihoo_accounts_valid_password_error_chinese = 2131493208;
      public static final int qihoo_accounts_valid_password_error_continuous = 2131493209;
      public static final int qihoo_accounts_valid_password_error_length_long = 2131493210;
      public static final int qihoo_accounts_valid_password_error_length_short = 2131493211;
      public static final int qihoo_accounts_valid_password_error_null = 2131493212;
      public static final int qihoo_accounts_valid_password_error_samechars = 2131493213;
      public static final int qihoo_accounts_valid_password_error_weak = 2131493214;
      public static final int qihoo_accounts_valid_phone_error_blankspace = 2131493215;
      public static final int qihoo_accounts_valid_phone_error_no_number = 2131493216;
      public static final int qihoo_accounts_valid_phone_error_null = 2131493217;
      public static final int qihoo_accounts_weak_pwd = 2131493218;
      public static final int qihoo_accounts_webview_accountguard = 2131493219;
      public static final int qihoo_accounts_webview_bindmobile = 2131493220;
      public static final int qihoo_accounts_webview_chpwd = 2131493221;
      public static final int qihoo_accounts_webview_dskin = 2131493222;
      public static final int qihoo_accounts_webview_findpwd = 2131493223;
      public static final int qihoo_accounts_webview_loginrecords = 2131493224;
      public static final int qihoo_accounts_webview_seccheck = 2131493225;
      public static final int qihoo_accounts_webview_sectools = 2131493226;
      public static final int qihoo_accounts_wx_not_installed = 2131493227;
      /**
       * This name sorts after the qihoo_accounts_ names, so its id is the largest in the class.
       */
      public static final int quc_lang = 2131493239;
      public static final int qihoo_accounts_dialog_sms_voice_content = 2131494400;
      public static final int qihoo_accounts_dialog_sms_voice_left = 2131494401;
      public static final int qihoo_accounts_dialog_sms_voice_right = 2131494402;
      public static final int qihoo_accounts_dialog_sms_voice_title = 2131494403;
      public static final int qihoo_accounts_dialog_voice_content = 2131494404;
      public static final int qihoo_accounts_dialog_voice_left = 2131494405;
      public static final int qihoo_accounts_dialog_voice_right = 2131494406;
      public static final int qihoo_accounts_dialog_voice_title = 2131494407;
      public static final int qihoo_accounts_toast_voice_send_success = 2131494408;

      /**
       * Private so the class cannot be instantiated. It only holds constants.
       */
      private string() {}
    }

    /**
     * Style resource id. It is only meaningful where a style or theme id is expected.
     */
    public static final class style {
      public static final int qihoo_accounts_dialog_style = 2131558782;

      /**
       * Private so the class cannot be instantiated. It only holds constants.
       */
      private style() {}
    }

    /**
     * Attribute arrays for obtainStyledAttributes, plus the index of each attribute in the TypedArray
     * it returns. Every index must equal the attribute's position in its array.
     */
    public static final class styleable {
      /**
       * Index into QihooAccountView, which is declared below. Its single entry, background, sits at
       * position 0.
       */
      public static final int QihooAccountView_android_background = 0;
      /**
       * Single-attribute arrays are read at index 0 only. Adding attributes here requires a matching
       * index constant for each new position.
       */
      public static final int[] QihooAccountCheckBox = { android.R.attr.drawableLeft };
      public static final int QihooAccountCheckBox_android_drawableLeft = 0;
      public static final int[] QihooAccountImageView = { android.R.attr.src };
      public static final int QihooAccountImageView_android_src = 0;
      public static final int[] QihooAccountListView = { android.R.attr.divider };
      public static final int QihooAccountListView_android_divider = 0;
      public static final int[] QihooAccountProgressBar = { android.R.attr.indeterminateDrawable };
      public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
      /**
       * The order of this array fixes the indexes below. For example, getString(a,
       * QihooAccountTextView_android_text) reads slot 2, which is android.R.attr.text. Reordering the
       * array without updating the indexes would read the wrong attribute.
       */
      public static final int[] QihooAccountTextView = { android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.text, android.R.attr.hint };
      /**
       * Position 3 is android.R.attr.hint, the last entry of the array.
       */
      public static final int QihooAccountTextView_android_hint = 3;
      public static final int QihooAccountTextView_android_text = 2;
      /**
       * Position 0 is android.R.attr.textColor, the first entry of the array.
       */
      public static final int QihooAccountTextView_android_textColor = 0;
      public static final int QihooAccountTextView_android_textColorHint = 1;
      public static final int[] QihooAccountView = { android.R.attr.background };

      /**
       * Private so the class cannot be instantiated. It only holds constants.
       */
      private styleable() {}
    }
}
