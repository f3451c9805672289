package com.qihoo.socialize.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q360.app.qihu_app_utils.QihuAppUtilsPlugin;
import com.q360.mobile.columbus.MainActivity;
import com.qihoo.socialize.AuthApi;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.helper.LoginPageArgs;
import com.qihoo360.accounts.ui.loginview.ViewTypeRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import console.Host;

/**
 * WeChat login from the SMS page's other ways, once the account plugin's init has registered WeChat,
 * through the OpenSDK stand-in and the app's WXEntryActivity, with the profile completed on the
 * complete-info pages; the plugin's listener tells Dart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeixinLoginTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: no sign-in platform registered, the login ways as they start.
        Field instance = AuthApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ViewTypeRegistry.getInstance().reset();
        host = new Host(null);
        host.call("qihu_app_utils", "init", new HashMap<>(Map.of("src", "src-1", "app_secret", "secret-1", "wx_app_id", "wx-1")));
        // The plugin's jumpToLogin hides the other sign-in platforms; the account manager's add
        // opens the SMS page as it is.
        AccountPageLauncher.startSmsPhoneLogin(host.top(), new LoginPageArgs().build(), new QihuAppUtilsPlugin.AccountLoginListener());
        host.idle();
    }

    @After
    public void stop() {
        host.close();
    }

    /** The last value of the events starting with prefix. */
    private String sent(String prefix) {
        String value = null;
        for (String event : host.events) {
            value = event.startsWith(prefix) ? event.substring(prefix.length()) : value;
        }
        return value;
    }

    @Test
    public void weixinLoginCompletesTheProfileWithAPhoneNumber() {
        host.tap("qihoo_accounts_umc_more_way");
        host.tap("auth_login_text");
        host.tap("button2");
        host.tap("complete_phone_btn");
        host.type("qihoo_accounts_phone_et", "13912345678");
        host.tap("login_btn");
        host.type("qihoo_accounts_sms_code", "000000");
        host.type("qihoo_accounts_password", "Secret#2025");
        host.tap("login_btn");
        assertEquals("Wrong or used code", sent("toast "));
        host.type("qihoo_accounts_sms_code", sent("sms +8613912345678 "));
        host.tap("login_btn");
        assertTrue(sent("-> qihu_app_utils onLoginSuccess "), sent("-> qihu_app_utils onLoginSuccess ").contains("\"qid\":\"100001\""));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void weixinLoginCompletesTheProfileWithAnEmailAddress() {
        host.tap("qihoo_accounts_umc_more_way");
        host.tap("auth_login_text");
        host.tap("button2");
        host.tap("complete_email_btn");
        host.type("qihoo_accounts_auto_complete_input", "wx.example.org");
        host.tap("login_btn");
        assertEquals(null, sent("email "));
        host.type("qihoo_accounts_auto_complete_input", "wx@example.org");
        host.tap("login_btn");
        host.type("qihoo_accounts_sms_code", sent("email wx@example.org "));
        host.tap("login_btn");
        assertTrue(sent("-> qihu_app_utils onLoginSuccess "), sent("-> qihu_app_utils onLoginSuccess ").contains("\"qid\":\"100001\""));
        assertTrue(host.top() instanceof MainActivity);
    }
}
