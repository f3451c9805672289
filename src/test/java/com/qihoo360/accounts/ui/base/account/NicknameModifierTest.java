/*
 * Checks modifyNickname through the account plugin: each call sends q, t and the new nickname, and
 * the plugin's reply to Dart is read as the last recorded event.
 */
package com.qihoo360.accounts.ui.base.account;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.qos.AccountInfo;
import console.Host;

/**
 * The account plugin's modifyNickname, through NicknameModifier, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NicknameModifierTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host(null);
    }

    @After
    public void stop() {
        host.close();
    }

    /** What the plugin tells Dart after modifyNickname. */
    private String modify(AccountInfo account, String t, String nickname) {
        host.call("qihu_app_utils", "modifyNickname", new HashMap<>(Map.of("q", account.q, "t", t, "nickname", nickname)));
        // The reply must already be the newest event when call returns, so the answer is expected
        // before the call comes back.
        return host.events.get(host.events.size() - 1);
    }

    @Test
    public void aFreeNicknameIsSetATakenOneOrAStaleTokenGivesAnError() {
        AccountInfo first = host.login("13900000002", null);
        assertEquals("-> qihu_app_utils onModifyNicknameSuccess {\"nickname\":\"traveller\"}", modify(first, first.t, "traveller"));
        // A second user asking for the same nickname gets the server's taken message, and a t the
        // server never issued gets Log in again.
        AccountInfo second = host.login("13812345678", null);
        assertEquals("-> qihu_app_utils onModifyNicknameError {\"message\":\"The nickname is taken\"}",
                modify(second, second.t, "traveller"));
        assertEquals("-> qihu_app_utils onModifyNicknameError {\"message\":\"Log in again\"}", modify(second, "t.forged", "wanderer"));
    }
}
