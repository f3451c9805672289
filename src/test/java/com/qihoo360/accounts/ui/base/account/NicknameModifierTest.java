package com.qihoo360.accounts.ui.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.account.request.rpc.response.RpcResponse;
import app.qos.AccountInfo;
import console.Host;

/**
 * The call the account plugin's modifyNickname makes, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NicknameModifierTest {
    private Host host;
    private String outcome;

    @Before
    public void start() throws Exception {
        host = new Host(null);
    }

    @After
    public void stop() {
        host.close();
    }

    private String modify(AccountInfo account, String t, String nickname) {
        outcome = null;
        new NicknameModifier().modifyNickname(host.top(), account.q, t, nickname, new NicknameModifier.NicknameCallback() {
            public void onStart() {
            }

            public void onSuccess(String q, String t) {
                outcome = "success " + !q.equals(account.q);
            }

            public void onError(int type, int code, String message, RpcResponse response) {
                outcome = "error " + code + " " + message;
            }

            public void onNicknameSuggestions(String message, List<String> suggestions) {
                outcome = message + " " + suggestions;
            }
        });
        host.idle();
        return outcome;
    }

    @Test
    public void aFreeNicknameIsSetATakenOneGetsSuggestionsAStaleTokenAnError() {
        AccountInfo first = host.login("13900000002", null);
        assertEquals("success true", modify(first, first.t, "traveller"));
        AccountInfo second = host.login("13812345678", null);
        String taken = modify(second, second.t, "traveller");
        assertTrue(taken, taken.matches("The nickname is taken \\[traveller\\d+, traveller_100002\\]"));
        assertEquals("error 1042 Log in again", modify(second, "t.forged", "wanderer"));
    }
}
