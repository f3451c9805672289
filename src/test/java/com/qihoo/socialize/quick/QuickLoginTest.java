/*
 * Covers carrier one-tap login as the plugin's init and jumpToLogin start it, observed through the
 * masked number on screen, the screen dump and the onLoginSuccess events. start clears AuthApi's
 * static instance and every static field of QuickLoginHelper, so no registration, key or carrier
 * number found in an earlier test survives. login sends all nine keys, each valued as its name
 * plus "-1", minus any left out, and logins pulls the qid out of each success event in order.
 */
package com.qihoo.socialize.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.q360.app.qihu_app_utils.auth.QuickLoginHelper;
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
import device.OutsideServices;

/**
 * Carrier one-tap login as the account plugin's init and jumpToLogin start it, against the carrier
 * SDK stand-ins and the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickLoginTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: no sign-in platform registered yet, no keys, no carrier's number.
        Field instance = AuthApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Every declared field must be static and either boolean or a reference type, because
        // set(null, null) throws on any other primitive and on instance fields.
        for (Field field : QuickLoginHelper.class.getDeclaredFields()) {
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        host = new Host(null);
    }

    @After
    public void stop() {
        host.close();
    }

    /** init with every key but the ones left out, then jumpToLogin. */
    private void login(String... leftOut) {
        Map<String, Object> keys = new HashMap<>();
        for (String key : new String[] {"src", "app_secret", "wx_app_id", "ct_app_id", "ct_app_secret", "cm_app_id",
                "cm_app_key", "cu_app_id", "cu_app_secret"}) {
            // Each value is simply the key name with "-1", for example "cm_app_key-1".
            keys.put(key, key + "-1");
        }
        for (String key : leftOut) {
            // Dropping a key lets a test run init with that credential missing.
            keys.remove(key);
        }
        host.call("qihu_app_utils", "init", keys);
        host.call("qihu_app_utils", "jumpToLogin", new HashMap<>(Map.of("user_url", "https://example.org/user",
                "privacy_url", "https://example.org/privacy", "sub_title", "Welcome")));
    }

    /** The qid of each login the plugin told Dart of. */
    private List<Object> logins() throws Exception {
        List<Object> found = new ArrayList<>();
        for (String event : host.events) {
            if (event.startsWith("-> qihu_app_utils onLoginSuccess ")) {
                // The JSON part of the event starts at its first '{', and the qid in it is what
                // the login reported.
                found.add(((Map<?, ?>) Host.parse(event.substring(event.indexOf('{')))).get("qid"));
            }
        }
        return found;
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void oneTapLoginWithTheNumberTheCarrierFound() throws Exception {
        login();
        // The number is masked to its first three and last four digits.
        assertEquals("138****8000", text("qihoo_accounts_umc_phone_number"));
        host.tap("login_btn");
        assertTrue(host.screen().contains("China Mobile's authentication terms"));
        // Agreeing on the terms dialog completes the login, and the app returns to MainActivity.
        host.tap("button2");
        assertEquals("[100001]", logins().toString());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void telecomAndUnicomNumbersLogInOnTheirCarriersPages() throws Exception {
        // The carrier number is read from this static field, so setting it before login decides
        // which number and carrier pages appear: 18912345678 shows as 189****5678.
        OutsideServices.phone = "+8618912345678";
        login();
        assertEquals("189****5678", text("qihoo_accounts_umc_phone_number"));
        host.tap("protocol_checkbox");
        host.tap("login_btn");
        // Another SIM: the Dart side starts the plugin anew.
        host.call("qihu_app_utils", "release", null);
        OutsideServices.phone = "+8613012345678";
        login();
        assertEquals("130****5678", text("qihoo_accounts_umc_phone_number"));
        host.tap("protocol_checkbox");
        host.tap("login_btn");
        // The two logins report qids 100001 and then 100002, in that order.
        assertEquals("[100001, 100002]", logins().toString());
    }

    @Test
    public void changeLoginWayOpensTheSmsPageAndBackReturns() {
        login();
        host.tap("qihoo_accounts_tv_change_login");
        assertTrue(host.screen().contains("qihoo_accounts_phone_et"));
        host.back();
        // Going back from the SMS page shows the one-tap page again, still holding the same masked
        // number.
        assertEquals("138****8000", text("qihoo_accounts_umc_phone_number"));
    }

    @Test
    public void aCarrierTheServerSwitchedOffIsNotOffered() {
        // With "cm" off the server's one-tap list, jumpToLogin goes straight to the SMS page.
        host.accountServer.oneTap.remove("cm");
        login();
        assertTrue(host.screen().contains("qihoo_accounts_phone_et"));
    }

    @Test
    public void aFailedPreCheckIsReportedAndFallsBackToSms() {
        login("cm_app_key");
        // A missing cm_app_key fails the carrier pre-check, which is reported as an sso event with
        // the carrier's code and text before the fallback to SMS.
        assertTrue(host.events.contains("report sso cm_login {\"resultCode\":\"102203\",\"desc\":\"The app id or key is missing\"}"));
        assertTrue(host.screen().contains("qihoo_accounts_phone_et"));
    }
}
