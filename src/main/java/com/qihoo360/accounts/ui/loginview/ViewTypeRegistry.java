/*
 * Keeps one process-wide map from login page names to the lists of third-party login types each
 * page offers. The instance is built on the first getInstance call through the holder class, and
 * its constructor registers weixin, qq and Sina on all seven built-in pages. Callers then add or
 * remove types per page or across all seven. reset returns the map to exactly those defaults and
 * drops any other pages.
 */
package com.qihoo360.accounts.ui.loginview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A registry to hold the mapping of login views and login types.
 */
public class ViewTypeRegistry {

    /**
     * 登录主页面
     */
    private static final String LOGIN_VIEW = "qihoo_account_login_view";

    /**
     * 短信登陆页面
     */
    private static final String SMS_PHONE_LOGIN_VIEW = "qihoo_account_sms_phone_login_view";

    /**
     * 手机号码+密码登陆页面
     */
    private static final String PHONE_PWD_LOGIN_VIEW = "qihoo_account_phone_pwd_login_view";

    /**
     * 移动手机号码授权登陆页面
     */
    private static final String UMC_CM_LOGIN_VIEW = "qihoo_account_umc_cm_login_view";

    /**
     * 电信手机号码授权登陆页面
     */
    private static final String UMC_CT_LOGIN_VIEW = "qihoo_account_umc_ct_login_view";

    /**
     * 联通手机号码授权登陆页面
     */
    private static final String UMC_CU_LOGIN_VIEW = "qihoo_account_umc_cu_login_view";

    /**
     * 第三方登陆页面
     */
    private static final String OTHER_LOGIN_VIEW = "qihoo_account_other_login_dialog_view";

    /**
     * 微信登陆.
     */
    private static final String LOGIN_TYPE_WEIXIN = "weixin";

    /**
     * QQ登陆.
     */
    private static final String LOGIN_TYPE_QQ = "qq";

    /**
     * 新浪微博登陆.
     */
    private static final String LOGIN_TYPE_SINA = "Sina";

    /**
     * 可用的登陆方式.
     */
    private Map<String, ArrayList<String>> loginTypesByView = new HashMap<String, ArrayList<String>>();

    /**
     * 初始化默认的微信、QQ、新浪的所有的向页面映射关系.
     */
    private void registerDefaults() {
        addTypeToAllViews(LOGIN_TYPE_WEIXIN);
        addTypeToAllViews(LOGIN_TYPE_QQ);
        addTypeToAllViews(LOGIN_TYPE_SINA);
    }

    private static class Holder {

        /**
         * The JVM initializes Holder only on first access, so the registry is created lazily and
         * only once.
         */
        private static final ViewTypeRegistry INSTANCE = new ViewTypeRegistry();
    }

    public static ViewTypeRegistry getInstance() {
        return Holder.INSTANCE;
    }

    private ViewTypeRegistry() {
        registerDefaults();
    }

    /**
     * 将loginType添加到viewType的集合当中
     * 
     * @param viewType Login相关的view的类型，比如{@link #PHONE_PWD_LOGIN_VIEW}
     * @param loginType 三方登陆的类型
     */
    public void addLoginType(String viewType, String loginType) {
        ArrayList<String> loginTypes = loginTypesByView.get(viewType);
        if (loginTypes == null) {
            loginTypes = new ArrayList<String>();
            loginTypesByView.put(viewType, loginTypes);
        }
        // There is no duplicate check: adding "qq" to a page that already lists it leaves two
        // entries.
        loginTypes.add(loginType);
    }

    /**
     * 将loginType添加到所有页面
     * 
     * @param loginType 三方登陆的类型
     */
    public void addTypeToAllViews(String loginType) {
        // Only the seven built-in pages are touched; pages added under other names through
        // addLoginType are left as they are.
        addLoginType(LOGIN_VIEW, loginType);
        addLoginType(SMS_PHONE_LOGIN_VIEW, loginType);
        addLoginType(PHONE_PWD_LOGIN_VIEW, loginType);
        addLoginType(UMC_CM_LOGIN_VIEW, loginType);
        addLoginType(UMC_CT_LOGIN_VIEW, loginType);
        addLoginType(UMC_CU_LOGIN_VIEW, loginType);
        addLoginType(OTHER_LOGIN_VIEW, loginType);
    }

    /**
     * 将loginType从viewType的集合当中删除
     */
    public void removeLoginType(String viewType, String loginType) {
        ArrayList<String> loginTypes = loginTypesByView.get(viewType);
        if (loginTypes != null) {
            // ArrayList.remove(Object) drops only the first match, so after a double add one "qq"
            // remains. Removing from a page that has no list does nothing.
            loginTypes.remove(loginType);
        }
    }

    /**
     * 将loginType从所有界面删除
     * 
     * @param loginType 第三方登陆账号类型(微信、QQ、新浪)
     */
    public void removeTypeFromAllViews(String loginType) {
        removeLoginType(LOGIN_VIEW, loginType);
        removeLoginType(SMS_PHONE_LOGIN_VIEW, loginType);
        removeLoginType(PHONE_PWD_LOGIN_VIEW, loginType);
        removeLoginType(UMC_CM_LOGIN_VIEW, loginType);
        removeLoginType(UMC_CT_LOGIN_VIEW, loginType);
        removeLoginType(UMC_CU_LOGIN_VIEW, loginType);
        removeLoginType(OTHER_LOGIN_VIEW, loginType);
    }

    /**
     * 清空Map
     */
    public void clearAll() {
        // After this, getLoginTypes returns null for every page until types are added again.
        loginTypesByView.clear();
    }

    /**
     * 清空Map并重新组装
     */
    public void reset() {
        clearAll();
        registerDefaults();
    }

    /**
     * 判断loginType 是否在Map中
     * 
     * @param loginType 三方登陆的类型
     * @return true 在Map中；false 不在Map中
     */
    public boolean containsLoginType(String loginType) {
        // Every page's list is searched, so the result says whether any page offers the type, not
        // whether a particular page does.
        Iterator<Map.Entry<String, ArrayList<String>>> iter = loginTypesByView.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            if (entry.getValue().contains(loginType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取当前页面配置的登陆方式
     * 
     * @return 如果没有配置则返回Null
     */
    public ArrayList<String> getLoginTypes(String viewType) {
        // The live list is returned, so changes made by the caller alter the registry. A page
        // whose types were all removed yields an empty list, not null.
        return loginTypesByView.get(viewType);
    }
}
