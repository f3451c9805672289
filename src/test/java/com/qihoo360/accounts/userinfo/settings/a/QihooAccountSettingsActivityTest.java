/*
 * Exercises the account settings rows after a login made through the host, reading row values,
 * toasts, server codes and the messages the plugin sends to Dart from host.events. Settings are
 * opened either by the plugin's openUserInfo or by host.settings with a layout of rows, and many
 * flows need a code first, which askCode obtains, typing an image code when the server demands
 * one. Before each test, process-wide state is cleared: the AccountStorage and AuthApi singletons,
 * ViewTypeRegistry and the FileProvider root cache, so nothing carries over from a previous test's
 * app.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.q360.mobile.columbus.MainActivity;
import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.Platform;
import com.qihoo.socialize.handler.SocializeAuthHandler;
import com.qihoo360.accounts.ui.loginview.ViewTypeRegistry;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.storage.AccountStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.account.AccountConfig;
import app.qos.AccountInfo;
import console.Host;

/**
 * The account settings opened from MainActivity by the account plugin's openUserInfo (or with other
 * rows, as it opens them), after a login through the request layer, against the account server
 * stand-in; what changes reaches Dart through the plugin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QihooAccountSettingsActivityTest {
    private static final String PHONE = "13812345678";
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: the multi-account store starts empty, no sign-in platform is
        // registered, the login ways are as they start, the file provider knows no roots.
        for (Class<?> type : new Class<?>[] {AccountStorage.class, AuthApi.class}) {
            // Nulls the static instance so the singleton held from a previous test is dropped.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ViewTypeRegistry.getInstance().reset();
        // FileProvider keeps path roots by authority in the static sCache map; emptying it drops
        // roots built for an earlier app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        host = new Host(null);
        host.call("qihu_app_utils", "init", new HashMap<>(Map.of("src", "src-1", "app_secret", "secret-1")));
    }

    @After
    public void stop() {
        host.close();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The value of the row with this title. */
    private String row(String title) {
        // Finds the title view by its text, then reads the content view of the same row through
        // their shared parent.
        View line = (View) host.find("setting_item_title", title).getParent();
        return ((TextView) line.findViewById(R.id.setting_item_content)).getText().toString();
    }

    /** The last code the account server sent: to "sms <phone>", "email <address>" or "captcha". */
    private String code(String to) {
        String code = null;
        for (String event : host.events) {
            // Takes the last word of the newest matching line; the added space stops the prefix
            // from matching a longer target that begins with it.
            code = event.startsWith(to + " ") ? event.substring(event.lastIndexOf(' ') + 1) : code;
        }
        return code;
    }

    private String last(String prefix) {
        String found = null;
        for (String event : host.events) {
            found = event.startsWith(prefix) ? event : found;
        }
        return found;
    }

    /** Asks for a code on the shown page, typing the image code first when the server wants one. */
    private void askCode() {
        // The newest captcha line is kept by reference: a new captcha event after the tap changes
        // what last returns, and only then is the image code typed and the request sent again.
        String captcha = last("captcha ");
        host.tap("qihoo_accounts_send_sms_code");
        if (last("captcha ") != captcha) {
            host.type("qihoo_accounts_captcha", code("captcha"));
            host.tap("qihoo_accounts_send_sms_code");
        }
    }

    /** What the account plugin last told Dart. */
    private String dart() {
        return last("-> qihu_app_utils ");
    }

    @Test
    public void openUserInfoShowsTheSavedAccountWhoseChangesReachDartUntilRelease() throws Exception {
        // Without a logged-in account openUserInfo leaves MainActivity on top.
        host.call("qihu_app_utils", "openUserInfo", null);
        assertTrue(host.top() instanceof MainActivity);
        host.login(PHONE, null);
        host.call("qihu_app_utils", "openUserInfo", null);
        // A fresh account's nickname row shows its qid, and Change password shows no value.
        assertEquals("100001", row("Nickname"));
        assertEquals(PHONE, row("Phone number"));
        assertEquals("", row("Change password"));
        host.tap("setting_item_title", "Nickname");
        host.type("input_name_et", "rover");
        host.tap("qihoo_accounts_top_save_btn");
        // While the plugin is live, a saved nickname reaches Dart inside onUserInfoChanged.
        assertTrue(dart(), dart().startsWith("-> qihu_app_utils onUserInfoChanged ") && dart().contains("\"nickName\":\"rover\""));
        host.call("qihu_app_utils", "release", null);
        host.tap("setting_item_title", "Nickname");
        host.type("input_name_et", "ranger");
        host.tap("qihoo_accounts_top_save_btn");
        // After release the settings page still saves, but Dart hears nothing new: its last
        // message still carries the first nickname.
        assertEquals("ranger", row("Nickname"));
        assertTrue(dart(), dart().contains("\"nickName\":\"rover\""));
        host.back();
        // Leaving settings returns RESULT_OK, which is -1, with the data the result line shows.
        assertEquals("result 36002 -1 {\"data\":\"AccountInfo\"}", last("result "));
    }

    @Test
    public void thePhoneRowChangesTheBoundPhoneAfterTheOldOneIsConfirmed() throws Exception {
        host.login(PHONE, null);
        host.call("qihu_app_utils", "openUserInfo", null);
        host.tap("setting_item_title", "Phone number");
        // Changing the phone first confirms the bound number with a code sent to it; a wrong code
        // toasts and keeps the user on this step.
        assertEquals(PHONE, text("mask_mobile"));
        askCode();
        host.type("qihoo_accounts_sms_code", "000000");
        host.tap("btn_confirm");
        assertEquals("toast Wrong or used code", last("toast "));
        host.type("qihoo_accounts_sms_code", code("sms " + PHONE));
        host.tap("btn_confirm");
        host.type("qihoo_accounts_phone_et", "13900001111");
        askCode();
        host.type("qihoo_accounts_sms_code", code("sms +8613900001111"));
        host.tap("btn_confirm");
        // The new number is shown with its +86 prefix, and Dart receives the same qid with the
        // changed information.
        assertEquals("+8613900001111", row("Phone number"));
        assertTrue(dart(), dart().startsWith("-> qihu_app_utils onUserInfoChanged {") && dart().contains("\"qid\":\"100001\""));
        host.back();
        assertEquals("result 36002 -1 {\"data\":\"AccountInfo\"}", last("result "));
    }

    @Test
    public void thePhoneRowOfAUserWithoutOneBindsIt() throws Exception {
        // An account with an empty phone, logged in by name and password, so the phone row binds
        // rather than changes.
        host.accountServer.addUser("traveller", "", "traveller@example.org", "right-horse-7");
        host.login("traveller", "right-horse-7");
        host.settings("[[9]]");
        assertEquals("Not bound", row("Phone number"));
        host.tap("setting_item_title", "Phone number");
        // Three digits are refused with a toast when a code is asked for.
        host.type("qihoo_accounts_phone_et", "139");
        host.tap("qihoo_accounts_send_sms_code");
        assertEquals("toast Enter a valid phone number", last("toast "));
        host.type("qihoo_accounts_phone_et", "13900001111");
        askCode();
        host.type("qihoo_accounts_sms_code", code("sms +8613900001111"));
        host.tap("bind_btn");
        assertEquals("+8613900001111", row("Phone number"));
    }

    @Test
    public void thePasswordRowChangesThePasswordBySmsCode() throws Exception {
        host.login(PHONE, null);
        host.settings("[[14]]");
        host.tap("setting_item_title", "Change password");
        host.tap("reset_pwd_phone_btn");
        askCode();
        host.type("qihoo_accounts_sms_code", code("sms " + PHONE));
        host.type("qihoo_accounts_password", "123456");
        host.tap("reset_pwd_btn");
        // A run of consecutive digits fails the password rule; a mixed password is accepted and
        // the page returns to settings.
        assertEquals("toast The password cannot be a run of consecutive characters", last("toast "));
        host.type("qihoo_accounts_password", "Secret2025");
        host.tap("reset_pwd_btn");
        assertTrue(host.top() instanceof QihooAccountSettingsActivity);
        // Logging in with the new password gives back the same qid, so the server stored it.
        assertEquals("100001", host.login(PHONE, "Secret2025").qid);
    }

    @Test
    public void thePasswordRowChangesThePasswordByEmailCode() throws Exception {
        host.accountServer.addUser("traveller", "+8613700002222", "traveller@example.org", "right-horse-7");
        host.login("traveller", "right-horse-7");
        host.settings("[[14]]");
        host.tap("setting_item_title", "Change password");
        host.tap("reset_pwd_email_btn");
        // The email page shows the user's bound address, and the code goes to that address.
        assertEquals("traveller@example.org", text("mask_email"));
        askCode();
        host.type("qihoo_accounts_password", "Horse-Battery-8");
        host.type("qihoo_accounts_sms_code", "000000");
        host.tap("reset_pwd_btn");
        assertEquals("toast Wrong or used code", last("toast "));
        host.type("qihoo_accounts_sms_code", code("email traveller@example.org"));
        host.tap("reset_pwd_btn");
        assertEquals("traveller", host.login("traveller", "Horse-Battery-8").account);
    }

    @Test
    public void theEmailRowBindsAnAddressThenChangesIt() throws Exception {
        host.login(PHONE, null);
        host.settings("[[10]]");
        host.tap("setting_item_title", "Login e-mail");
        host.type("qihoo_accounts_auto_complete_input", "someone");
        // An address without a domain gets no code: no email line is recorded.
        host.tap("qihoo_accounts_send_sms_code");
        assertEquals(null, last("email "));
        host.type("qihoo_accounts_auto_complete_input", "someone@example.org");
        askCode();
        host.type("qihoo_accounts_sms_code", code("email someone@example.org"));
        host.tap("reset_email_btn");
        assertEquals("someone@example.org", row("Login e-mail"));

        // Changing a bound address follows the phone row: confirm the current address with its
        // code, then verify the new one.
        host.tap("setting_item_title", "Login e-mail");
        assertEquals("someone@example.org", text("mask_email"));
        askCode();
        host.type("qihoo_accounts_sms_code", code("email someone@example.org"));
        host.tap("reset_email_btn");
        host.type("qihoo_accounts_auto_complete_input", "other@example.org");
        askCode();
        host.type("qihoo_accounts_sms_code", code("email other@example.org"));
        host.tap("reset_email_btn");
        assertEquals("other@example.org", row("Login e-mail"));
    }

    @Test
    public void theAvatarRowUploadsAPhotoOrAnAlbumPictureCroppedToASquare() throws Exception {
        host.login(PHONE, null);
        host.call("qihu_app_utils", "openUserInfo", null);
        host.tap("setting_item_title", "Avatar");
        // Cancelling the picture dialog leaves the settings page in place.
        host.tap("dialog_cancel_btn");
        assertTrue(host.top() instanceof QihooAccountSettingsActivity);
        host.tap("setting_item_title", "Avatar");
        host.tap("option_one_btn");
        // The camera choice asks for the camera and storage permissions, which the host grants.
        assertEquals("permission granted android.permission.CAMERA android.permission.WRITE_EXTERNAL_STORAGE",
                last("permission "));
        String photo = dart();
        // The upload gives a head address starting with the account's qid; slashes are escaped in
        // the JSON.
        assertTrue(photo, photo.contains("\"avatarUrl\":\"http:\\/\\/account.example\\/head\\/100001-"));
        host.tap("setting_item_title", "Avatar");
        host.tap("option_two_btn");
        // The album choice hands the picked picture to a crop activity through a content URI.
        assertTrue(last("intent "), last("intent ").startsWith("intent com.android.camera.action.CROP content://"));
        // Two reports in all: one for the photo and one for the cropped album picture.
        assertEquals(2, host.events.stream().filter(event -> event.startsWith("-> qihu_app_utils onUserInfoChanged ")).count());
    }

    @Test
    public void aTakenNicknameShowsTheServersSuggestions() throws Exception {
        // PHONE logs in second here and carries qid 100002, which both the suggestion and the
        // final Dart message show.
        host.login("13900000002", null);
        host.settings("[[3]]");
        host.tap("setting_item_title", "Nickname");
        host.type("input_name_et", "traveller");
        host.tap("qihoo_accounts_top_save_btn");
        host.back();
        host.login(PHONE, null);
        host.settings("[[3]]");
        host.tap("setting_item_title", "Nickname");
        host.type("input_name_et", "traveller");
        host.tap("qihoo_accounts_top_save_btn");
        // The tips list the server's suggestions: the name with digits appended and the name
        // joined to the user's qid.
        assertTrue(text("input_tips"), text("input_tips").matches("This nickname is taken\\. You could use:\ntraveller\\d+，traveller_100002"));
        host.type("input_name_et", "wanderer");
        Thread.sleep(1000);
        host.tap("qihoo_accounts_top_save_btn");
        assertEquals("wanderer", row("Nickname"));
        assertTrue(dart(), dart().contains("\"nickName\":\"wanderer\"") && dart().contains("\"qid\":\"100002\""));
    }

    /** Turns the wheel at this place of the picker by steps (up when positive), one click a step. */
    private void turn(int wheel, int steps) {
        // Child 0 of the wheel turns it up and child 2 down; turn(0, -10) clicks child 2 ten times
        // on the first wheel, then the host runs pending UI work.
        ViewGroup picker = (ViewGroup) ((ViewGroup) host.find("picker_options_layout")).getChildAt(wheel);
        for (int i = 0; i < Math.abs(steps); i++) {
            picker.getChildAt(steps > 0 ? 0 : 2).performClick();
        }
        host.idle();
    }

    @Test
    public void theProfileRowsChangeUsernameSexBirthdayAreaAndSignature() throws Exception {
        host.login(PHONE, null);
        host.settings("[[2,4,5,6,7]]");
        host.tap("setting_item_title", "Username");
        host.type("input_name_et", "rover");
        host.tap("qihoo_accounts_top_save_btn");
        host.tap("setting_item_title", "Sex");
        host.tap("option_two_btn");
        host.tap("setting_item_title", "Birthday");
        // Next year is in the future: the wheel goes back to the default 2000.
        turn(0, Calendar.getInstance().get(Calendar.YEAR) + 1 - 2000);
        // Ten steps down from 2000 reach 1990, giving the 1990-01-01 the final check expects.
        turn(0, -10);
        host.tap("pickerview_submit_btn");
        host.tap("setting_item_title", "Area");
        // Eight steps up on the first wheel select the area the final check lists.
        turn(0, 8);
        host.tap("pickerview_submit_btn");
        host.tap("setting_item_title", "Signature");
        host.tap("qihoo_accounts_top_save_btn");
        // Saving an empty signature is refused with a toast.
        assertEquals("toast Enter something first", last("toast "));
        host.type("input_content_et", "Maps and more maps");
        Thread.sleep(1000);
        host.tap("qihoo_accounts_top_save_btn");
        assertEquals("[rover, Female, 1990-01-01, 上海 黄浦区, Maps and more maps]", Arrays.asList(row("Username"),
                row("Sex"), row("Birthday"), row("Area"), row("Signature")).toString());
    }

    @Test
    public void aSexThatFailedToSaveIsSentAgainWhenPickedAgain() throws Exception {
        host.login(PHONE, null);
        host.settings("[[4]]");
        host.tap("setting_item_title", "Sex");
        // The proxy port is pointed at a port taken by a socket that is closed at once, so nothing
        // listens there and the first save fails; the real port is then restored.
        int port = AccountConfig.proxyPort;
        try (ServerSocket closed = new ServerSocket(0)) {
            AccountConfig.proxyPort = closed.getLocalPort();
        }
        host.tap("option_two_btn");
        AccountConfig.proxyPort = port;
        // Picking the same sex again must send it again, since the first save never reached the
        // server.
        host.tap("option_two_btn");
        assertEquals("Female", row("Sex"));
    }

    @Test
    public void theSignatureCounterCountsTextThatReplacesOtherText() throws Exception {
        host.login(PHONE, null);
        host.settings("[[7]]");
        host.tap("setting_item_title", "Signature");
        host.type("input_content_et", "Maps");
        // The counter shows characters left out of 100: Maps leaves 96; the second text replaces
        // the first, so its 18 characters leave 82 rather than 78.
        assertEquals("96", text("input_text_count"));
        host.type("input_content_et", "Maps and more maps");
        assertEquals("82", text("input_text_count"));
    }

    /** Swipes the row showing this text to the left, as a finger would. */
    private void swipe(String id, String text) {
        int[] at = new int[2];
        host.find(id, text).getLocationInWindow(at);
        // A drag from x 250 to x 50 at the row's height, five pixels below its top.
        host.touch(250, at[1] + 5, 100, 50, at[1] + 5);
    }

    @Test
    public void theAccountManagerAddsSwitchesAndRemovesAccounts() throws Exception {
        host.login(PHONE, null);
        host.settings("[[18],[19]]");
        host.tap("setting_item_title", "Accounts");
        host.tap("qihoo_accounts_top_plus_img");
        // The plus icon opens the login page to add a second account, here by SMS code.
        host.type("qihoo_accounts_phone_et", "13900000003");
        host.tap("protocol_checkbox");
        host.tap("login_btn");
        host.type("qihoo_accounts_sms_code", code("sms +8613900000003"));
        // With two accounts saved, eight more may be added; removing one raises it to nine.
        assertEquals("You can add 8 more.", text("show_max_add_account"));
        host.tap("select_item_username", "100001");
        // Tapping a listed account switches to it and tells Dart its qid.
        assertTrue(dart(), dart().contains("\"qid\":\"100001\""));
        swipe("select_item_username", "100002");
        host.tap("swipe_delete");
        assertEquals("You can add 9 more.", text("show_max_add_account"));
        swipe("select_item_username", "100001");
        // Swiping the current account offers Log out instead of removing it, and doing so ends
        // settings with a logout result.
        assertEquals("Log out", text("swipe_del_tv"));
        host.tap("swipe_delete");
        assertEquals("result 36002 -1 {\"qihoo_account_setting_logout\":true}", last("result "));
    }

    @Test
    public void logOutEndsTheSessionAndTellsDart() throws Exception {
        AccountInfo account = host.login(PHONE, null);
        // The same q and t are reused after logout to show the server no longer accepts them.
        Map<String, Object> qt = new HashMap<>(Map.of("account", account.account, "q", account.q, "t", account.t));
        host.call("qihu_app_utils", "refreshUserInfo", qt);
        assertTrue(dart(), dart().startsWith("-> qihu_app_utils onUserInfoChanged {\"q\":\"" + account.q));
        host.settings("[[1,3],[19]]");
        host.tap("setting_item_button");
        assertEquals("-> qihu_app_utils onLogoutAccount null", dart());
        host.call("qihu_app_utils", "refreshUserInfo", qt);
        // After logout a refresh with the old session is answered with an error code.
        assertEquals("-> qihu_app_utils onRefreshError {\"code\":1042}", dart());
    }

    @Test
    public void openModifyAvatarReturnsTheNewAvatarToDart() throws Exception {
        AccountInfo account = host.login(PHONE, null);
        // An empty q is refused at once: Dart gets an error and MainActivity stays on top.
        host.call("qihu_app_utils", "openModifyAvatar", new HashMap<>(Map.of("q", "", "t", account.t)));
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("-> qihu_app_utils onModifyAvatarError {\"message\":\"\"}", dart());
        Map<String, Object> qt = new HashMap<>(Map.of("q", account.q, "t", account.t));
        host.call("qihu_app_utils", "openModifyAvatar", qt);
        // Leaving the avatar dialog with back also reports an error with an empty message.
        host.back();
        assertEquals("-> qihu_app_utils onModifyAvatarError {\"message\":\"\"}", dart());
        host.call("qihu_app_utils", "openModifyAvatar", qt);
        host.tap("option_two_btn");
        JSONObject result = new JSONObject(dart().substring("-> qihu_app_utils onModifyAvatarSuccess ".length()));
        assertTrue(result.getString("avatarUrl").startsWith("http://account.example/head/100001-"));
        // The returned t equals t. followed by the returned q.
        assertEquals("t." + result.getString("q"), result.getString("t"));
        assertTrue(host.top() instanceof MainActivity);
    }

    /** The QQ app's part, which the tree has no handler for: it answers each authorization with a new user. */
    public static class QqApp extends SocializeAuthHandler {
        /**
         * Counts authorizations across instances; the test sets it to 0 so the first openid is
         * qq-1.
         */
        private static int users;

        @Override
        public void authorize(Activity activity, AuthListener listener) {
            HashMap<String, String> user = new HashMap<>();
            user.put("openid", "qq-" + ++users);
            user.put("access_token", "token-" + users);
            // Completes at once on the calling thread, so binding finishes within the tap.
            listener.onComplete("qq", 1, user);
        }

        @Override
        public void destroy() {
        }
    }

    @Test
    public void theThirdPartyRowsBindListAndUnbindAccounts() throws Exception {
        host.login(PHONE, null);
        host.settings("[[11,12]]");
        host.tap("setting_item_title", "WeChat");
        // Tapping WeChat, which has no handler here, leaves it Not bound.
        assertEquals("Not bound", row("WeChat"));
        QqApp.users = 0;
        // Registers the QQ platform as configured, with QqApp named as its handler class.
        AuthApi.get(host.top()).registCustomAuthPlatform("qq", new Platform() {
            public boolean isConfigured() {
                return true;
            }

            public String getName() {
                return "qq";
            }
        }, QqApp.class.getName());
        host.tap("setting_item_title", "QQ");
        assertEquals("qq-1", row("QQ"));
        // Once bound, the QQ row opens the list of QQ accounts, where the plus icon authorizes
        // another user, qq-2.
        host.tap("setting_item_title", "QQ");
        host.tap("qihoo_accounts_top_plus_img");
        assertEquals("You can add 8 more.", text("show_max_add_account"));
        swipe("user_name", "qq-1");
        host.tap("swipe_delete");
        // Removing qq-1 leaves qq-2 bound, and the row shows it after going back.
        assertTrue(host.screen(), host.screen().contains("user_name TextView \"qq-2\"") && !host.screen().contains("qq-1"));
        host.back();
        assertEquals("qq-2", row("QQ"));
    }
}
