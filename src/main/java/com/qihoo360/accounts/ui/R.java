package com.qihoo360.accounts.ui;

public final class R {
    /**
     * Holds one int id for each string resource, with no text in it. Each value follows the Android
     * resource id layout 0xPPTTEEEE: the package byte, the type byte, then a 16-bit entry index. Every
     * field here shares 0x7f and 0x0c, so only the low 16 bits tell them apart. The class is final and
     * its constructor is private, so it serves only as a holder of static constants.
     */
    public static final class string {
        /**
         * Worked example: 0x7f0c0023 splits into package 0x7f, type 0x0c and entry 0x0023, which is
         * 35. Because the field is static final int with a constant initializer, javac copies the
         * number into every class that reads it. Editing the value here does not reach callers that
         * were already compiled. The number also has to match the resource table built with the app. A
         * value that points at no entry makes Resources.getString throw Resources.NotFoundException,
         * and a value that lands on another entry quietly returns the wrong text.
         */
        public static final int app_name = 0x7f0c0023;
        public static final int language = 0x7f0c0024;
        /**
         * This id jumps from 0x7f0c0024 to 0x7f0c0026, so values are not always consecutive. Look an
         * id up by its field name and never derive one from a neighbour with arithmetic, such as
         * language + 1.
         */
        public static final int qihoo_account_overseas_title   = 0x7f0c0026;
        public static final int qihoo_account_overseas_title_or = 0x7f0c0027;
        public static final int qihoo_account_overseas_title_sub  = 0x7f0c0028;
        public static final int qihoo_accounts_auth_360 = 0x7f0c0029;
        public static final int qihoo_accounts_auth_loading = 0x7f0c002a;
        public static final int qihoo_accounts_auth_phone  = 0x7f0c002b;
        public static final int qihoo_accounts_auth_phone_pwd= 0x7f0c002c;
        public static final int qihoo_accounts_auth_qq = 0x7f0c002d;
        public static final int qihoo_accounts_auth_sina = 0x7f0c002e;
        public static final int qihoo_accounts_auth_wechat = 0x7f0c002f;
        public static final int qihoo_accounts_bind_email_title = 0x7f0c0030;
        public static final int qihoo_accounts_bind_mobile_btn = 0x7f0c0031;
        public static final int qihoo_accounts_bind_phone_complete = 0x7f0c0032;
        public static final int qihoo_accounts_bind_phone_jump = 0x7f0c0033;
        public static final int qihoo_accounts_bind_phone_sms_code_send = 0x7f0c0034;
        public static final int qihoo_accounts_bind_phone_title = 0x7f0c0035;
        public static final int qihoo_accounts_chang_pwd = 0x7f0c0036;
        public static final int qihoo_accounts_change_phone_title = 0x7f0c0037;
        public static final int qihoo_accounts_complete_user_info_content = 0x7f0c0038;
        public static final int qihoo_accounts_complete_user_info_email = 0x7f0c0039;
        public static final int qihoo_accounts_complete_user_info_enter  = 0x7f0c003a;
        public static final int qihoo_accounts_complete_user_info_phone = 0x7f0c003b;
        public static final int qihoo_accounts_confirm_info_hint = 0x7f0c003c;
        /**
         * The field name says country code, but the field is a string id and not the code itself.
         * Callers get the text through Context.getString or Resources.getString, and the result is a
         * String that any numeric use has to parse.
         */
        public static final int qihoo_accounts_default_country_code = 0x7f0c003d;
        public static final int qihoo_accounts_default_country_name = 0x7f0c003e;
        public static final int qihoo_accounts_default_empty = 0x7f0c003f;
        public static final int qihoo_accounts_default_sub_title = 0x7f0c0040;
        public static final int qihoo_accounts_dialog_doing_commit = 0x7f0c0041;
        public static final int qihoo_accounts_dialog_doing_loading = 0x7f0c0042;
        public static final int qihoo_accounts_dialog_doing_login = 0x7f0c0043;
        public static final int qihoo_accounts_dialog_doing_register = 0x7f0c0044;
        public static final int qihoo_accounts_dialog_doing_send = 0x7f0c0045;
        public static final int qihoo_accounts_dialog_doing_send_again = 0x7f0c0046;
        public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 0x7f0c0047;
        /**
         * Trailing spaces before the equals sign do not affect the name; the field is referenced
         * exactly as qihoo_accounts_dialog_error_active_title.
         */
        public static final int qihoo_accounts_dialog_error_active_title  = 0x7f0c0048;
        public static final int qihoo_accounts_dialog_error_bad_data = 0x7f0c0049;
        public static final int qihoo_accounts_dialog_error_bind_auth_title = 0x7f0c004a;
        public static final int qihoo_accounts_dialog_error_btn_cancel = 0x7f0c004b;
        public static final int qihoo_accounts_dialog_error_btn_cancel_active = 0x7f0c004c;
        public static final int qihoo_accounts_dialog_error_btn_cancel_login_active  = 0x7f0c004d;
        public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 0x7f0c004e;
        public static final int qihoo_accounts_dialog_error_btn_confirm = 0x7f0c004f;
        public static final int qihoo_accounts_dialog_error_btn_confirm_active = 0x7f0c0050;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 0x7f0c0051;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 0x7f0c0052;
        public static final int qihoo_accounts_dialog_error_btn_confirm_login_active  = 0x7f0c0053;
        public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 0x7f0c0054;
        public static final int qihoo_accounts_dialog_error_btn_find_pwd = 0x7f0c0055;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 0x7f0c0056;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 0x7f0c0057;
        public static final int qihoo_accounts_dialog_error_btn_sms_login = 0x7f0c0058;
        public static final int qihoo_accounts_dialog_error_connect_timeout = 0x7f0c0059;
        public static final int qihoo_accounts_dialog_error_content_bind_mobile = 0x7f0c005a;
        public static final int qihoo_accounts_dialog_error_email_reg_title = 0x7f0c005b;
        public static final int qihoo_accounts_dialog_error_empty_captcha = 0x7f0c005c;
        public static final int qihoo_accounts_dialog_error_give_up = 0x7f0c005d;
        public static final int qihoo_accounts_dialog_error_http_error = 0x7f0c005e;
        public static final int qihoo_accounts_dialog_error_login_title = 0x7f0c005f;
        public static final int qihoo_accounts_dialog_error_message_active = 0x7f0c0060;
        public static final int qihoo_accounts_dialog_error_message_default = 0x7f0c0061;
        public static final int qihoo_accounts_dialog_error_mobile_reg_title = 0x7f0c0062;
        public static final int qihoo_accounts_dialog_error_no_captcha = 0x7f0c0063;
        public static final int qihoo_accounts_dialog_error_no_network = 0x7f0c0064;
        public static final int qihoo_accounts_dialog_error_out_of_valid_time = 0x7f0c0065;
        /**
         * The _1, _2 and _3 suffixes are separate resources with their own ids. Nothing in this class
         * joins them, so any joining or ordering is up to the code that reads them.
         */
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_1 = 0x7f0c0066;
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_2 = 0x7f0c0067;
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_3 = 0x7f0c0068;
        public static final int qihoo_accounts_dialog_error_rebind_content_1 = 0x7f0c0069;
        public static final int qihoo_accounts_dialog_error_rebind_content_2 = 0x7f0c006a;
        public static final int qihoo_accounts_dialog_error_rebind_content_3 = 0x7f0c006b;
        /**
         * The _first and _last fields are likewise independent ids. Renaming or removing one of a pair
         * does not touch the other here, and code that uses both has to be kept in step with it.
         */
        public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 0x7f0c006c;
        public static final int qihoo_accounts_dialog_error_reg_message_default_last = 0x7f0c006d;
        public static final int qihoo_accounts_dialog_error_reg_message_prompt_last  = 0x7f0c006e;
        public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 0x7f0c006f;
        public static final int qihoo_accounts_dialog_error_remind = 0x7f0c0070;
        public static final int qihoo_accounts_dialog_error_ssl_exception = 0x7f0c0071;
        public static final int qihoo_accounts_dialog_error_title_bind_mobile = 0x7f0c0072;
        public static final int qihoo_accounts_dialog_error_title_forget_pwd = 0x7f0c0073;
        public static final int qihoo_accounts_dialog_error_trans_data = 0x7f0c0074;
        public static final int qihoo_accounts_dialog_error_trans_timeout = 0x7f0c0075;
        public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 0x7f0c0076;
        public static final int qihoo_accounts_dialog_loading_bind = 0x7f0c0077;
        public static final int qihoo_accounts_dialog_loading_logout = 0x7f0c0078;
        public static final int qihoo_accounts_dialog_loading_refresh = 0x7f0c0079;
        public static final int qihoo_accounts_dialog_loading_switch = 0x7f0c007a;
        public static final int qihoo_accounts_dialog_loading_unbind = 0x7f0c007b;
        public static final int qihoo_accounts_dialog_loading_upload = 0x7f0c007c;
        public static final int qihoo_accounts_dialog_opt_succ = 0x7f0c007d;
        public static final int qihoo_accounts_dialog_sms_code_delay_hint = 0x7f0c007e;
        public static final int qihoo_accounts_dialog_sms_code_not_wait = 0x7f0c007f;
        public static final int qihoo_accounts_dialog_sms_code_wait = 0x7f0c0080;
        public static final int qihoo_accounts_email_code_null = 0x7f0c0081;
        public static final int qihoo_accounts_email_input_hint = 0x7f0c0082;
        public static final int qihoo_accounts_findpwd_by_mobile = 0x7f0c0083;
        public static final int qihoo_accounts_findpwd_by_mobile_hint = 0x7f0c0084;
        public static final int qihoo_accounts_findpwd_by_mobile_reset = 0x7f0c0085;
        public static final int qihoo_accounts_findpwd_by_other = 0x7f0c0086;
        public static final int qihoo_accounts_findpwd_sub_mobile = 0x7f0c0087;
        public static final int qihoo_accounts_findpwd_sub_other = 0x7f0c0088;
        public static final int qihoo_accounts_findpwd_valid_phone = 0x7f0c0089;
        public static final int qihoo_accounts_goto_login = 0x7f0c008a;
        public static final int qihoo_accounts_image_captcha_error = 0x7f0c008b;
        public static final int qihoo_accounts_image_captcha_hint = 0x7f0c008c;
        public static final int qihoo_accounts_image_captcha_null = 0x7f0c008d;
        public static final int qihoo_accounts_last_login = 0x7f0c008e;
        public static final int qihoo_accounts_later_login = 0x7f0c008f;
        public static final int qihoo_accounts_later_modify = 0x7f0c0090;
        public static final int qihoo_accounts_leak_pwd = 0x7f0c0091;
        public static final int qihoo_accounts_leak_pwd_limit = 0x7f0c0092;
        public static final int qihoo_accounts_login_account_360_hint = 0x7f0c0093;
        public static final int qihoo_accounts_login_account_help = 0x7f0c0094;
        public static final int qihoo_accounts_login_account_hint = 0x7f0c0095;
        public static final int qihoo_accounts_login_btn_text = 0x7f0c0096;
        public static final int qihoo_accounts_login_captcha_confirm = 0x7f0c0097;
        public static final int qihoo_accounts_login_comp = 0x7f0c0098;
        public static final int qihoo_accounts_login_error_active_email = 0x7f0c0099;
        public static final int qihoo_accounts_login_error_captcha = 0x7f0c009a;
        public static final int qihoo_accounts_login_forget_password = 0x7f0c009b;
        public static final int qihoo_accounts_login_link_end = 0x7f0c009c;
        public static final int qihoo_accounts_login_password_hint = 0x7f0c009d;
        public static final int qihoo_accounts_login_phone_title = 0x7f0c009e;
        public static final int qihoo_accounts_login_pwd_error_first = 0x7f0c009f;
        public static final int qihoo_accounts_login_pwd_error_last = 0x7f0c00a0;
        public static final int qihoo_accounts_login_sms_code_send = 0x7f0c00a1;
        public static final int qihoo_accounts_login_sms_relogin = 0x7f0c00a2;
        public static final int qihoo_accounts_login_standard_hint = 0x7f0c00a3;
        public static final int qihoo_accounts_login_top_title = 0x7f0c00a4;
        public static final int qihoo_accounts_login_welcome_top_title = 0x7f0c00a5;
        public static final int qihoo_accounts_modify_email_title = 0x7f0c00a6;
        public static final int qihoo_accounts_modify_pwd_btn_email_verify = 0x7f0c00a7;
        public static final int qihoo_accounts_modify_pwd_btn_phone_verify = 0x7f0c00a8;
        public static final int qihoo_accounts_modify_pwd_btn_text = 0x7f0c00a9;
        public static final int qihoo_accounts_modify_pwd_by_other = 0x7f0c00aa;
        public static final int qihoo_accounts_modify_pwd_enter_tv_content = 0x7f0c00ab;
        public static final int qihoo_accounts_modify_pwd_title = 0x7f0c00ac;
        public static final int qihoo_accounts_modify_pwd_tv_content = 0x7f0c00ad;
        public static final int qihoo_accounts_multi_bind_continue_btn = 0x7f0c00ae;
        public static final int qihoo_accounts_multi_bind_protocol = 0x7f0c00af;
        public static final int qihoo_accounts_multi_bind_protocol_toast = 0x7f0c00b0;
        public static final int qihoo_accounts_multi_bind_web_link = 0x7f0c00b1;
        public static final int qihoo_accounts_multi_bind_web_title = 0x7f0c00b2;
        public static final int qihoo_accounts_not_login = 0x7f0c00b3;
        public static final int qihoo_accounts_other_login_ways = 0x7f0c00b4;
        public static final int qihoo_accounts_phone_diff_button1 = 0x7f0c00b5;
        public static final int qihoo_accounts_phone_diff_button2 = 0x7f0c00b6;
        public static final int qihoo_accounts_phone_diff_dialog_content = 0x7f0c00b7;
        public static final int qihoo_accounts_phone_password_login_top_title = 0x7f0c00b8;
        public static final int qihoo_accounts_plant_auth_cancel = 0x7f0c00b9;
        public static final int qihoo_accounts_plant_bind_cancel = 0x7f0c00ba;
        public static final int qihoo_accounts_protocol_text_agree = 0x7f0c00bb;
        public static final int qihoo_accounts_protocol_text_disagree = 0x7f0c00bc;
        public static final int qihoo_accounts_qrcode_expire = 0x7f0c00bd;
        public static final int qihoo_accounts_qrcode_lack_user_info = 0x7f0c00be;
        public static final int qihoo_accounts_qrcode_re_scan = 0x7f0c00bf;
        public static final int qihoo_accounts_quick_login_360 = 0x7f0c00c0;
        public static final int qihoo_accounts_quick_login_default_title = 0x7f0c00c1;
        public static final int qihoo_accounts_quick_login_email_pwd = 0x7f0c00c2;
        public static final int qihoo_accounts_quick_login_phone = 0x7f0c00c3;
        public static final int qihoo_accounts_quick_login_phone_pwd = 0x7f0c00c4;
        public static final int qihoo_accounts_quick_login_qq = 0x7f0c00c5;
        public static final int qihoo_accounts_quick_login_sina = 0x7f0c00c6;
        public static final int qihoo_accounts_quick_login_wechat = 0x7f0c00c7;
        public static final int qihoo_accounts_register_btn_text = 0x7f0c00c8;
        /**
         * The same applies to this _first/_last pair. Each id resolves on its own, and nothing here
         * enforces that both exist.
         */
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 0x7f0c00c9;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 0x7f0c00ca;
        public static final int qihoo_accounts_register_email = 0x7f0c00cb;
        public static final int qihoo_accounts_register_email_active_tips = 0x7f0c00cc;
        public static final int qihoo_accounts_register_email_commit = 0x7f0c00cd;
        public static final int qihoo_accounts_register_email_input_hint = 0x7f0c00ce;
        public static final int qihoo_accounts_register_email_tips = 0x7f0c00cf;
        public static final int qihoo_accounts_register_error_license = 0x7f0c00d0;
        public static final int qihoo_accounts_register_hint = 0x7f0c00d1;
        public static final int qihoo_accounts_register_license = 0x7f0c00d2;
        public static final int qihoo_accounts_register_link_end = 0x7f0c00d3;
        public static final int qihoo_accounts_register_link_first = 0x7f0c00d4;
        public static final int qihoo_accounts_register_phone = 0x7f0c00d5;
        public static final int qihoo_accounts_register_top_title = 0x7f0c00d6;
        public static final int qihoo_accounts_register_up_sms_tips = 0x7f0c00d7;
        public static final int qihoo_accounts_register_up_sms_tips_first = 0x7f0c00d8;
        public static final int qihoo_accounts_register_up_sms_tips_last = 0x7f0c00d9;
        public static final int qihoo_accounts_reset_pwd = 0x7f0c00da;
        public static final int qihoo_accounts_scan_confirm_login = 0x7f0c00db;
        public static final int qihoo_accounts_scan_login = 0x7f0c00dc;
        public static final int qihoo_accounts_sec_way_verify_fail = 0x7f0c00dd;
        public static final int qihoo_accounts_sec_way_verify_title = 0x7f0c00de;
        public static final int qihoo_accounts_sec_ways_login_email = 0x7f0c00df;
        public static final int qihoo_accounts_sec_ways_mobile = 0x7f0c00e0;
        public static final int qihoo_accounts_sec_ways_next = 0x7f0c00e1;
        public static final int qihoo_accounts_sec_ways_sec_email = 0x7f0c00e2;
        public static final int qihoo_accounts_sec_ways_title = 0x7f0c00e3;
        public static final int qihoo_accounts_select_country_common = 0x7f0c00e4;
        public static final int qihoo_accounts_select_countrys = 0x7f0c00e5;
        public static final int qihoo_accounts_select_countrys_top_title = 0x7f0c00e6;
        /**
         * This value jumps from 0x7f0c00e6 on the field above to 0x7f0c011e, a gap of 0x38, which is
         * 56 entry indexes. Across the whole class the ids rise in the same order as the field names,
         * but they do not rise by one.
         */
        public static final int qihoo_accounts_setting_toast_bind_success = 0x7f0c011e;
        public static final int qihoo_accounts_setting_toast_modify_success = 0x7f0c0121;
        public static final int qihoo_accounts_sms_captcha_verify_login_item = 0x7f0c0129;
        public static final int qihoo_accounts_sms_captcha_verify_login_sub_item = 0x7f0c012a;
        public static final int qihoo_accounts_sms_code_input_hint_mobile = 0x7f0c012b;
        public static final int qihoo_accounts_sms_code_null = 0x7f0c012c;
        public static final int qihoo_accounts_sms_code_send = 0x7f0c012d;
        public static final int qihoo_accounts_sms_input_captcha_item = 0x7f0c012e;
        public static final int qihoo_accounts_sms_input_login_item = 0x7f0c012f;
        public static final int qihoo_accounts_sms_input_login_sub_item = 0x7f0c0130;
        public static final int qihoo_accounts_sms_login_auto_register_tips = 0x7f0c0131;
        public static final int qihoo_accounts_sms_login_license = 0x7f0c0132;
        public static final int qihoo_accounts_sms_login_to_account_login = 0x7f0c0133;
        public static final int qihoo_accounts_sms_sent_to_mobile = 0x7f0c0134;
        public static final int qihoo_accounts_sms_verify_login = 0x7f0c0135;
        public static final int qihoo_accounts_sms_verify_login_item = 0x7f0c0136;
        public static final int qihoo_accounts_sms_verify_phone_hit = 0x7f0c0137;
        public static final int qihoo_accounts_tips_last_login_360 = 0x7f0c0138;
        /**
         * Names are compared by character code, so the uppercase P in Phone_Pwd sorts before the
         * lowercase douyin and phone fields. That is why this field has 0x7f0c0139, between 0x7f0c0138
         * and 0x7f0c013a. Java identifiers are case-sensitive, so callers must spell Phone_Pwd with
         * the same capitals.
         */
        public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 0x7f0c0139;
        public static final int qihoo_accounts_tips_last_login_douyin = 0x7f0c013a;
        public static final int qihoo_accounts_tips_last_login_phone = 0x7f0c013b;
        public static final int qihoo_accounts_tips_last_login_qq = 0x7f0c013c;
        public static final int qihoo_accounts_tips_last_login_sina = 0x7f0c013d;
        public static final int qihoo_accounts_tips_last_login_wechat = 0x7f0c013e;
        public static final int qihoo_accounts_tips_sec_ways = 0x7f0c013f;
        public static final int qihoo_accounts_tips_verify_login_email = 0x7f0c0140;
        public static final int qihoo_accounts_tips_verify_sec_email = 0x7f0c0141;
        public static final int qihoo_accounts_toast_bind_fail_1 = 0x7f0c0142;
        public static final int qihoo_accounts_toast_bind_fail_2 = 0x7f0c0143;
        public static final int qihoo_accounts_toast_cannot_unbind = 0x7f0c0144;
        public static final int qihoo_accounts_toast_captcha_prompt = 0x7f0c0145;
        public static final int qihoo_accounts_toast_ems_send_success = 0x7f0c0146;
        public static final int qihoo_accounts_toast_mobileemploy = 0x7f0c0147;
        public static final int qihoo_accounts_toast_sms_send_success = 0x7f0c0148;
        public static final int qihoo_accounts_umc_change = 0x7f0c0149;
        /**
         * The cm, ct and cu fields are three distinct ids with consecutive entries 0x014a, 0x014b and
         * 0x014c. Choosing among them happens in the calling code and not here.
         */
        public static final int qihoo_accounts_umc_cm_login_license = 0x7f0c014a;
        public static final int qihoo_accounts_umc_ct_login_license = 0x7f0c014b;
        public static final int qihoo_accounts_umc_cu_login_license = 0x7f0c014c;
        public static final int qihoo_accounts_umc_login = 0x7f0c014d;
        /**
         * The _tips counterparts of the fields above run 0x014e to 0x0150, in the same cm, ct, cu
         * order. Each one still resolves independently of the license fields.
         */
        public static final int qihoo_accounts_umc_login_cm_tips = 0x7f0c014e;
        public static final int qihoo_accounts_umc_login_ct_tips = 0x7f0c014f;
        public static final int qihoo_accounts_umc_login_cu_tips = 0x7f0c0150;
        /**
         * The qihoo_accounts_valid_* ids name validation messages. This class only carries the ids;
         * whatever checks select one of these messages lives with the callers.
         */
        public static final int qihoo_accounts_valid_email_error_blankspace = 0x7f0c0151;
        public static final int qihoo_accounts_valid_email_error_no_browser = 0x7f0c0152;
        public static final int qihoo_accounts_valid_email_error_no_email = 0x7f0c0153;
        public static final int qihoo_accounts_valid_email_error_null = 0x7f0c0154;
        public static final int qihoo_accounts_valid_login_error_empty_username = 0x7f0c0155;
        public static final int qihoo_accounts_valid_password_error_blank = 0x7f0c0156;
        public static final int qihoo_accounts_valid_password_error_blankspace = 0x7f0c0157;
        public static final int qihoo_accounts_valid_password_error_chinese = 0x7f0c0158;
        public static final int qihoo_accounts_valid_password_error_continuous = 0x7f0c0159;
        public static final int qihoo_accounts_valid_password_error_length_long = 0x7f0c015a;
        public static final int qihoo_accounts_valid_password_error_length_short = 0x7f0c015b;
        public static final int qihoo_accounts_valid_password_error_null = 0x7f0c015c;
        public static final int qihoo_accounts_valid_password_error_samechars = 0x7f0c015d;
        public static final int qihoo_accounts_valid_password_error_weak = 0x7f0c015e;
        public static final int qihoo_accounts_valid_phone_error_blankspace = 0x7f0c015f;
        public static final int qihoo_accounts_valid_phone_error_no_number = 0x7f0c0160;
        public static final int qihoo_accounts_valid_phone_error_null = 0x7f0c0161;
        public static final int qihoo_accounts_voice_code = 0x7f0c0400;
        public static final int qihoo_accounts_weak_pwd = 0x7f0c0162;
        public static final int qihoo_accounts_webview_accountguard = 0x7f0c0163;
        public static final int qihoo_accounts_webview_bindmobile = 0x7f0c0164;
        public static final int qihoo_accounts_webview_chpwd = 0x7f0c0165;
        public static final int qihoo_accounts_webview_dskin = 0x7f0c0166;
        public static final int qihoo_accounts_webview_findpwd = 0x7f0c0167;
        public static final int qihoo_accounts_webview_loginrecords = 0x7f0c0168;
        public static final int qihoo_accounts_webview_seccheck = 0x7f0c0169;
        public static final int qihoo_accounts_webview_sectools = 0x7f0c016a;
        public static final int qihoo_accounts_wx_not_installed = 0x7f0c016b;
        /**
         * This id is 0x7f0c0177, twelve entries past 0x7f0c016b on the field above. It continues the
         * rising order, since quc_ sorts after qihoo_.
         */
        public static final int quc_lang = 0x7f0c0177;

        /**
         * Keeps the class from being instantiated. Every member is a static constant, so an instance
         * would carry nothing.
         */
        private string() {}
    }

    /**
     * Style identifiers referenced by name across the UI. Code should use the names, not the numeric
     * values. The private constructor keeps the class from being instantiated.
     */
    public static final class style {
            public static final int AppButtonStyle = 2131558405;
            public static final int BaseQihooAccountTextViewStyle = 2131558562;
            public static final int BaseQihooAccountsDialog = 2131558563;
            public static final int CommonBaseTheme = 2131558565;
            public static final int CommonTheme = 2131558566;
            public static final int DropDownListViewStyle = 2131558569;
            public static final int NoAnimation = 2131558572;
            public static final int QihooAccountEmptyDialog = 2131558584;
            public static final int QihooAccountsLogin = 2131558591;
            public static final int QihooPassiveDialog = 2131558592;
            public static final int WindowAnimationStyle = 2131558778;
            public static final int qihoo_accounts_country_group_item_style = 2131558779;
            public static final int qihoo_accounts_country_item_style = 2131558780;
            public static final int qihoo_accounts_country_item_zone_style = 2131558781;
            public static final int qihoo_accounts_dialog_style = 2131558782;
            public static final int qihoo_accounts_input_edit_style = 2131558783;
            public static final int qihoo_accounts_input_edit_style_new = 2131558784;
            public static final int qihoo_accounts_input_item_style = 2131558785;
            public static final int qihoo_accounts_input_item_style_account = 2131558786;
            public static final int qihoo_accounts_input_item_style_new = 2131558787;
            public static final int qihoo_accounts_input_root_bg_style = 2131558788;
            public static final int qihoo_accounts_jump_btn_style = 2131558789;
            public static final int qihoo_accounts_landscape_style = 2131558790;
            public static final int qihoo_accounts_main_bottom_btn_style = 2131558791;
            public static final int qihoo_accounts_main_btn_border_style = 2131558792;
            public static final int qihoo_accounts_main_btn_style = 2131558793;
            public static final int qihoo_accounts_mdf_pwd_btn_border_style = 2131558794;
            public static final int qihoo_accounts_overseas_btn_style = 2131558795;
            public static final int qihoo_accounts_sec_btn_style = 2131558796;
            public static final int qihoo_accounts_sec_way_content_style = 2131558797;
            public static final int qihoo_accounts_sec_way_label_style = 2131558798;
            public static final int qihoo_accounts_sec_ways_verify_line = 2131558799;
            public static final int qihoo_accounts_special_title = 2131558800;
            public static final int qihoo_accounts_special_title_sub = 2131558801;
            public static final int qihoo_accounts_sub_title_style = 2131558802;
            public static final int qihoo_accounts_top_tips_style = 2131558803;
            public static final int qihoo_accounts_top_title_back_style = 2131558804;
            public static final int qihoo_accounts_top_title_back_style_new = 2131558805;
            public static final int qihoo_accounts_top_title_right_style = 2131558806;
            public static final int qihoo_accounts_top_title_right_style_new = 2131558807;
            public static final int qihoo_accounts_top_title_right_text_style = 2131558808;
            public static final int qihoo_accounts_top_title_right_text_style_new = 2131558809;
            public static final int qihoo_accounts_top_title_style = 2131558810;
            public static final int qihoo_accounts_top_title_style_new = 2131558811;
            public static final int qihoo_accounts_top_title_text_style = 2131558812;
            public static final int qihoo_accounts_top_title_text_style_new = 2131558813;

            private style() {}
        }

    /**
     * Each int[] holds attribute ids for one styleable. Each int constant named Styleable_attr is a
     * position inside the array with the same prefix. For example, QihooAccountTextView_android_hint =
     * 3 selects the fourth entry of QihooAccountTextView. Reordering an array without renumbering its
     * index constants would make attribute lookups read the wrong entry.
     */
    public static final class styleable {
            public static final int[] QHRelativeLayout = { 2130837698, 2130837699 };
            public static final int QHRelativeLayout_layout_parent_horizontal_percent = 0;
            public static final int QHRelativeLayout_layout_parent_vertical_percent = 1;
            public static final int[] QihooAccountCheckBox = { 16843119 };
            public static final int QihooAccountCheckBox_android_drawableLeft = 0;
            public static final int[] QihooAccountImageView = { 16843033 };
            public static final int QihooAccountImageView_android_src = 0;
            public static final int[] QihooAccountListView = { 16843049 };
            public static final int QihooAccountListView_android_divider = 0;
            public static final int[] QihooAccountProgressBar = { 16843067 };
            public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
            public static final int[] QihooAccountTextView = { 16842904, 16842906, 16843087, 16843088 };
            public static final int QihooAccountTextView_android_hint = 3;
            public static final int QihooAccountTextView_android_text = 2;
            public static final int QihooAccountTextView_android_textColor = 0;
            public static final int QihooAccountTextView_android_textColorHint = 1;
            public static final int[] QihooAccountView = { 16842964 };
            public static final int QihooAccountView_android_background = 0;
            /**
             * Six entries, indexed 0–5 by the RcLayout_* constants that follow.
             */
            public static final int[] RcLayout = { 2130837605, 2130837606, 2130837607, 2130837608, 2130837609, 2130837668 };
            public static final int RcLayout_corner = 0;
            public static final int RcLayout_cornerBottomLeft = 1;
            public static final int RcLayout_cornerBottomRight = 2;
            public static final int RcLayout_cornerTopLeft = 3;
            public static final int RcLayout_cornerTopRight = 4;
            public static final int RcLayout_isCircle = 5;
            public static final int[] SpringLayout = { 2130837727, 2130837728 };
            /**
             * Twenty-two entries, indexed 0–21 by the SpringLayout_Layout_* constants below. Each
             * index must stay below the array length.
             */
            public static final int[] SpringLayout_Layout = { 2130837675, 2130837676, 2130837677, 2130837678, 2130837679, 2130837680, 2130837681, 2130837682, 2130837683, 2130837684, 2130837685, 2130837686, 2130837690, 2130837691, 2130837692, 2130837693, 2130837695, 2130837700, 2130837701, 2130837702, 2130837703, 2130837704 };
            public static final int SpringLayout_Layout_layout_above = 0;
            public static final int SpringLayout_Layout_layout_alignBottom = 1;
            public static final int SpringLayout_Layout_layout_alignCenter = 2;
            public static final int SpringLayout_Layout_layout_alignCenterHorizontally = 3;
            public static final int SpringLayout_Layout_layout_alignCenterVertically = 4;
            public static final int SpringLayout_Layout_layout_alignLeft = 5;
            public static final int SpringLayout_Layout_layout_alignParentBottom = 6;
            public static final int SpringLayout_Layout_layout_alignParentLeft = 7;
            public static final int SpringLayout_Layout_layout_alignParentRight = 8;
            public static final int SpringLayout_Layout_layout_alignParentTop = 9;
            public static final int SpringLayout_Layout_layout_alignRight = 10;
            public static final int SpringLayout_Layout_layout_alignTop = 11;
            public static final int SpringLayout_Layout_layout_below = 12;
            public static final int SpringLayout_Layout_layout_centerHorizontal = 13;
            public static final int SpringLayout_Layout_layout_centerInParent = 14;
            public static final int SpringLayout_Layout_layout_centerVertical = 15;
            public static final int SpringLayout_Layout_layout_heightWeight = 16;
            public static final int SpringLayout_Layout_layout_relativeHeight = 17;
            public static final int SpringLayout_Layout_layout_relativeWidth = 18;
            public static final int SpringLayout_Layout_layout_toLeftOf = 19;
            public static final int SpringLayout_Layout_layout_toRightOf = 20;
            public static final int SpringLayout_Layout_layout_widthWeight = 21;
            /**  SpringLayout 
     <p>Includes the following attributes:</p>
     <table>
      <colgroup align="left" />
      <colgroup align="left" />
      <tr><th>Attribute</th><th>Description</th></tr>
      <tr><td><code>{@link #SpringLayout_minHeight com.qihoo360.accounts:minHeight}</code></td><td></td></tr>
      <tr><td><code>{@link #SpringLayout_minWidth com.qihoo360.accounts:minWidth}</code></td><td></td></tr>
      </table>
      @see #SpringLayout_minHeight
      @see #SpringLayout_minWidth
     */
            public static final int SpringLayout_minHeight = 0;
            /**
             * Indexes the two-entry SpringLayout array together with SpringLayout_minHeight (0).
             */
            public static final int SpringLayout_minWidth = 1;

            /**
             * Not instantiable; only the static members are used.
             */
            private styleable() {}
        }

    public static final class anim {
        public static final int dialog_enter = 0x7f030018;
        public static final int dialog_exit = 0x7f030019;
        public static final int fast_fade_in = 0x7f03001a;
        public static final int fast_fade_out = 0x7f03001b;

        private anim() {}
    }

    public static final class color {
        public static final int captcha_bound_color = 0x7f040000;
        public static final int qihoo_accounts_dialog_account_color = 0x7f040001;
        public static final int qihoo_accounts_has_registed_color = 0x7f040002;
        public static final int qihoo_accounts_passive_default = 0x7f040003;
        public static final int qihoo_accounts_popup_item_text_color = 0x7f040004;
        public static final int qihoo_accounts_protocol_color = 0x7f040005;
        public static final int qihoo_accounts_full_status_bar_bg = 0x7f040010;
        public static final int qihoo_accounts_qr_code_username = 0x7f040600;
        public static final int qihoo_accounts_qr_code_tips_color = 0x7f040601;
        public static final int qihoo_accounts_qr_code_error = 0x7f040602;
        public static final int qihoo_accounts_country_slide_bar_txt_color = 0x7f040604;

        private color() {}
    }

    public static final class dimen {
        public static final int qihoo_account_captcha_height = 0x7f050000;
        public static final int qihoo_account_find_pwd_height = 0x7f050001;
        public static final int qihoo_account_login_view_height = 0x7f050002;
        public static final int qihoo_account_umc_height = 0x7f050003;

        private dimen() {}
    }

    public static final class drawable {
        public static final int but_icon_qq = 0x7f060006;
        public static final int but_icon_weibo = 0x7f060007;
        public static final int but_icon_weixin = 0x7f060008;
        public static final int icon_passive_main_qq = 0x7f060009;
        public static final int icon_passive_main_weibo = 0x7f06000a;
        public static final int icon_passive_main_weixin = 0x7f06000b;
        public static final int icon_qq = 0x7f06000c;
        public static final int icon_weibo = 0x7f06000d;
        public static final int icon_weixin = 0x7f06000e;
        public static final int but_icon_account = 0x7f060000;
        public static final int but_icon_phone = 0x7f060001;
        public static final int but_icon_sms = 0x7f060002;
        public static final int but_icon_umc = 0x7f060003;
        public static final int icon_passive_main_sms = 0x7f060004;
        public static final int icon_quc_sms = 0x7f060005;
        public static final int qihoo_accounts_email = 0x7f060400;
        public static final int qihoo_accounts_password_hide = 0x7f060401;
        public static final int qihoo_accounts_password_show = 0x7f060402;
        public static final int icon_user_code_failure = 0x7f060602;
        public static final int icon_user_complete_data = 0x7f060603;
        public static final int icon_user_default_head = 0x7f060604;
        public static final int icon_user_head_default = 0x7f060605;
        public static final int qihoo_accounts_sidebar_background_pressed = 0x7f060607;

        private drawable() {}
    }

    public static final class id {
        public static final int auth_login_icon = 0x7f070100;
        public static final int auth_login_layout = 0x7f070101;
        public static final int auth_login_line = 0x7f070102;
        public static final int auth_login_text = 0x7f070103;
        public static final int blank_raw = 0x7f070104;
        public static final int button1 = 0x7f070105;
        public static final int button1_content = 0x7f070106;
        public static final int button2 = 0x7f070107;
        public static final int button2_content = 0x7f070108;
        public static final int close_btn = 0x7f070109;
        public static final int content = 0x7f07010a;
        public static final int country_code_layout = 0x7f07010b;
        public static final int dialog_rotate_text = 0x7f07010c;
        public static final int login_btn = 0x7f07010d;
        public static final int protocol_checkbox = 0x7f07010e;
        public static final int protocol_content = 0x7f07010f;
        public static final int qihoo_account_sms_hint = 0x7f070110;
        public static final int qihoo_accounts_captcha = 0x7f070111;
        public static final int qihoo_accounts_captcha_del = 0x7f070112;
        public static final int qihoo_accounts_captcha_img = 0x7f070113;
        public static final int qihoo_accounts_captcha_verify = 0x7f070114;
        public static final int qihoo_accounts_country_code = 0x7f070115;
        public static final int qihoo_accounts_dialog_cancel = 0x7f0700de;
        public static final int qihoo_accounts_dialog_ok = 0x7f0700e0;
        public static final int qihoo_accounts_dialog_prompt_message = 0x7f070116;
        public static final int qihoo_accounts_dialog_prompt_title = 0x7f070117;
        public static final int qihoo_accounts_full_sub_title = 0x7f070118;
        public static final int qihoo_accounts_full_title = 0x7f070119;
        public static final int qihoo_accounts_layout_captcha = 0x7f07011a;
        public static final int qihoo_accounts_linear_layout_content = 0x7f07011b;
        public static final int qihoo_accounts_phone_del = 0x7f07011c;
        public static final int qihoo_accounts_phone_et = 0x7f07011d;
        public static final int qihoo_accounts_phone_input_layout = 0x7f07011e;
        public static final int qihoo_accounts_phone_label = 0x7f07011f;
        public static final int qihoo_accounts_send_sms_code = 0x7f070120;
        public static final int qihoo_accounts_sms_code = 0x7f070121;
        public static final int qihoo_accounts_sms_code_input_layout = 0x7f070122;
        public static final int qihoo_accounts_sms_del = 0x7f070123;
        public static final int qihoo_accounts_sms_phone = 0x7f070124;
        public static final int qihoo_accounts_special_full_title_view_stub = 0x7f070125;
        public static final int qihoo_accounts_special_sub_title = 0x7f070126;
        public static final int qihoo_accounts_special_title = 0x7f070127;
        public static final int qihoo_accounts_title_logo = 0x7f070128;
        public static final int qihoo_accounts_top_back = 0x7f070129;
        public static final int qihoo_accounts_top_close = 0x7f07012a;
        public static final int qihoo_accounts_top_loading = 0x7f07012b;
        public static final int qihoo_accounts_top_right = 0x7f07012c;
        public static final int qihoo_accounts_top_right_text = 0x7f07012d;
        public static final int qihoo_accounts_top_title = 0x7f07012e;
        public static final int qihoo_accounts_top_title_layout = 0x7f07012f;
        public static final int qihoo_accounts_translucent_view = 0x7f070130;
        public static final int qihoo_accounts_umc_more_way = 0x7f070131;
        public static final int special_title_layout = 0x7f070132;
        public static final int txt_hint = 0x7f070133;
        public static final int web_view = 0x7f070134;
        public static final int bind_btn = 0x7f070400;
        public static final int btn_confirm = 0x7f070401;
        public static final int continue_btn = 0x7f070402;
        public static final int mask_email = 0x7f070403;
        public static final int mask_email_layout = 0x7f070404;
        public static final int mask_mobile = 0x7f070405;
        public static final int mask_mobile_layout = 0x7f070406;
        public static final int prompt_content_view = 0x7f070407;
        public static final int qihoo_accounts_auto_complete_delete = 0x7f070408;
        public static final int qihoo_accounts_auto_complete_input = 0x7f070409;
        public static final int qihoo_accounts_input_view_layout = 0x7f07040a;
        public static final int qihoo_accounts_layout_password = 0x7f07040b;
        public static final int qihoo_accounts_password = 0x7f07040c;
        public static final int qihoo_accounts_password_del = 0x7f07040d;
        public static final int qihoo_accounts_password_img = 0x7f07040e;
        public static final int qihoo_accounts_zhang_hao_label = 0x7f07040f;
        public static final int question_btn = 0x7f070410;
        public static final int reset_email_btn = 0x7f070411;
        public static final int reset_pwd_btn = 0x7f070412;
        public static final int reset_pwd_email_btn = 0x7f070413;
        public static final int reset_pwd_phone_btn = 0x7f070414;
        public static final int qihoo_accounts_tv_change_login = 0x7f070200;
        public static final int qihoo_accounts_umc_login_tips = 0x7f070201;
        public static final int qihoo_accounts_umc_phone_number = 0x7f070202;
        public static final int rv_mobile = 0x7f070203;
        public static final int complete_email_btn = 0x7f070204;
        public static final int complete_phone_btn = 0x7f070205;
        public static final int qihoo_accounts_bind_phone_jump = 0x7f070208;
        public static final int qihoo_accounts_forget_pwd = 0x7f070602;
        public static final int qihoo_accounts_other_login_ways = 0x7f070605;
        public static final int qihoo_accounts_register_link = 0x7f070609;
        public static final int qihoo_accounts_text_layout = 0x7f07060a;
        public static final int qihoo_accounts_zhang_hao = 0x7f07060b;
        public static final int qihoo_accounts_horizonal_progressbar = 0x7f07060d;
        public static final int qihoo_accounts_qrcode_content_layout = 0x7f07060e;
        public static final int qihoo_accounts_qrcode_avatar = 0x7f07060f;
        public static final int qihoo_accounts_qrcode_avatar_mask = 0x7f070610;
        public static final int qihoo_accounts_qrcode_opt_layout = 0x7f070611;
        public static final int qihoo_accounts_remind_txt = 0x7f070612;
        public static final int qihoo_accounts_qrcode_login_btn = 0x7f070613;
        public static final int account_login_btn = 0x7f070614;
        public static final int email_register_btn = 0x7f070615;
        public static final int mobile_register_btn = 0x7f070616;
        public static final int register_btn = 0x7f070617;
        public static final int text_content = 0x7f07061a;
        public static final int other_way_btn = 0x7f07061c;
        public static final int register_email_addr = 0x7f07061d;
        public static final int register_email_submit = 0x7f07061e;
        public static final int qihoo_accounts_select_country_list = 0x7f07061f;
        public static final int qihoo_accounts_sidebar = 0x7f070620;
        public static final int qihoo_accounts_sidebar_header = 0x7f070621;
        public static final int qihoo_accounts_country_name = 0x7f070622;
        public static final int qihoo_accounts_country_group_name = 0x7f070623;
        public static final int sec_ways_tips = 0x7f070625;
        public static final int sec_ways_container = 0x7f070626;
        public static final int verify_tips = 0x7f070627;
        public static final int selected_sec_way_email = 0x7f070628;
        public static final int next_btn = 0x7f070629;
        public static final int qihoo_accounts_sec_way_label = 0x7f07062d;
        public static final int qihoo_accounts_sec_way_title = 0x7f07062e;
        public static final int qihoo_accounts_sec_way_subtitle = 0x7f07062f;

        private id() {}
    }

    public static final class layout {
        public static final int auth_login_other_item = 0x7f0a0100;
        public static final int qihoo_accounts_dialog_doing = 0x7f0a0101;
        public static final int qihoo_accounts_dialog_prompt = 0x7f0a0102;
        public static final int view_dialog_qihoo_account_common_prompt_dialog = 0x7f0a0103;
        public static final int view_dialog_qihoo_account_other_login_view = 0x7f0a0104;
        public static final int view_fragment_captcha_verify = 0x7f0a0105;
        public static final int view_fragment_sms_phone_view = 0x7f0a0106;
        public static final int view_fragment_sms_verify = 0x7f0a0107;
        public static final int view_fragment_webview = 0x7f0a0108;
        public static final int view_fragment_bind_mobile = 0x7f0a0400;
        public static final int view_fragment_loading_empty = 0x7f0a0401;
        public static final int view_fragment_modify_bind_mobile = 0x7f0a0402;
        public static final int view_fragment_modify_email = 0x7f0a0403;
        public static final int view_fragment_modify_pwd = 0x7f0a0404;
        public static final int view_fragment_modify_pwd_email = 0x7f0a0405;
        public static final int view_fragment_modify_pwd_enter = 0x7f0a0406;
        public static final int view_fragment_multi_bind = 0x7f0a0407;
        public static final int view_fragment_umc_login_view = 0x7f0a0200;
        public static final int view_fragment_complete_user_info = 0x7f0a0201;
        public static final int view_fragment_complete_user_info_email = 0x7f0a0202;
        public static final int view_fragment_complete_user_info_email_input = 0x7f0a0203;
        public static final int view_fragment_complete_user_info_input = 0x7f0a0204;
        public static final int view_fragment_complete_userinfo_enter = 0x7f0a0205;
        public static final int view_fragment_phone_password_login = 0x7f0a0600;
        public static final int view_fragment_qihoo_account_login_view = 0x7f0a0601;
        public static final int qihoo_accounts_qaet_view = 0x7f0a0602;
        public static final int activity_qrcode_ok = 0x7f0a0603;
        public static final int view_fragment_email_register = 0x7f0a0604;
        public static final int view_fragment_email_register_input = 0x7f0a0605;
        public static final int view_fragment_mobile_register = 0x7f0a0606;
        public static final int view_fragment_mobile_register_input = 0x7f0a0607;
        public static final int view_fragment_find_pwd_enter = 0x7f0a0608;
        public static final int view_fragment_find_pwd_input = 0x7f0a0609;
        public static final int view_fragment_find_pwd = 0x7f0a060a;
        public static final int view_fragment_find_pwd_email_input = 0x7f0a060b;
        public static final int view_fragment_find_pwd_email = 0x7f0a060c;
        public static final int view_fragment_register_email_active = 0x7f0a060d;
        public static final int view_fragment_country_select = 0x7f0a060e;
        public static final int qihoo_accounts_country_item_view = 0x7f0a060f;
        public static final int qihoo_accounts_country_group_item_view = 0x7f0a0610;
        public static final int view_fragment_sec_ways = 0x7f0a0612;
        public static final int view_fragment_verify_sec_way_email = 0x7f0a0613;
        public static final int sec_way_view = 0x7f0a0616;

        private layout() {}
    }
}
