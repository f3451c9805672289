package com.qihoo.socialize.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.q360.mobile.columbus.MainActivity;
import com.qihoo.socialize.AuthApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import console.Host;
import console.QuickLogin;
import device.OutsideServices;

/**
 * Carrier one-tap login as the account plugin's init and jumpToLogin start it (through the
 * console's QuickLogin, which makes QuickLoginHelper's calls), against the carrier SDK stand-ins
 * and the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickLoginTest {
    private Host host;
    private QuickLogin quickLogin;

    @Before
    public void start() throws Exception {
        // A new app process: no sign-in platform registered yet.
        Field instance = AuthApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        host = new Host(null);
        quickLogin = new QuickLogin(host);
    }

    @After
    public void stop() {
        host.close();
    }

    /** init with every key but the ones left out, then jumpToLogin. */
    private void login(String... leftOut) {
        Map<String, String> keys = new HashMap<>();
        for (String key : new String[] {"src", "app_secret", "wx_app_id", "ct_app_id", "ct_app_secret", "cm_app_id",
                "cm_app_key", "cu_app_id", "cu_app_secret"}) {
            keys.put(key, key + "-1");
        }
        for (String key : leftOut) {
            keys.remove(key);
        }
        quickLogin.init(keys);
        host.idle();
        quickLogin.jump(new HashMap<>(Map.of("user_url", "https://example.org/user", "privacy_url",
                "https://example.org/privacy", "sub_title", "Welcome")));
        host.idle();
    }

    /** The events starting with prefix, without it and without a login's Q. */
    private List<String> seen(String prefix) {
        List<String> found = new ArrayList<>();
        for (String event : host.events) {
            if (event.startsWith(prefix)) {
                found.add(event.substring(prefix.length()).replaceFirst(" q=.*", ""));
            }
        }
        return found;
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void oneTapLoginWithTheNumberTheCarrierFound() {
        login();
        assertEquals("[ct failed operatorType is not CT :{\"result\":0,\"msg\":\"success\",\"data\":{\"operatorType\":\"CM\"}},"
                + " cu failed {\"code\":\"200001\",\"msg\":\"Not a China Unicom network\"}, cm 138****8000]", seen("onetap ").toString());
        assertEquals("138****8000", text("qihoo_accounts_umc_phone_number"));
        host.tap("login_btn");
        assertTrue(host.screen().contains("China Mobile's authentication terms"));
        host.tap("button2");
        assertEquals("[qid=100001 mobile=+8613800138000]", seen("login ").toString());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void telecomAndUnicomNumbersLogInOnTheirCarriersPages() {
        OutsideServices.phone = "+8618912345678";
        login();
        assertEquals("189****5678", text("qihoo_accounts_umc_phone_number"));
        host.tap("protocol_checkbox");
        host.tap("login_btn");
        OutsideServices.phone = "+8613012345678";
        login();
        assertEquals("130****5678", text("qihoo_accounts_umc_phone_number"));
        host.tap("protocol_checkbox");
        host.tap("login_btn");
        assertEquals("[qid=100001 mobile=+8618912345678, qid=100002 mobile=+8613012345678]", seen("login ").toString());
    }

    @Test
    public void changeLoginWayOpensTheSmsPageAndBackReturns() {
        login();
        host.tap("qihoo_accounts_tv_change_login");
        assertTrue(host.screen().contains("qihoo_accounts_phone_et"));
        host.back();
        assertEquals("138****8000", text("qihoo_accounts_umc_phone_number"));
    }

    @Test
    public void aCarrierTheServerSwitchedOffIsNotOffered() {
        host.accountServer.oneTap.remove("cm");
        login();
        assertEquals("[ct failed operatorType is not CT :{\"result\":0,\"msg\":\"success\",\"data\":{\"operatorType\":\"CM\"}},"
                + " cu failed {\"code\":\"200001\",\"msg\":\"Not a China Unicom network\"}]", seen("onetap ").toString());
        assertTrue(host.screen().contains("qihoo_accounts_phone_et"));
    }

    @Test
    public void aFailedPreCheckIsReportedAndFallsBackToSms() {
        login("cm_app_key");
        assertEquals("[sso cm_login {\"resultCode\":\"102203\",\"desc\":\"The app id or key is missing\"}]",
                seen("report ").toString());
        assertTrue(host.screen().contains("qihoo_accounts_phone_et"));
    }
}
