package com.qihoo360.accounts.userinfo.settings.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.q360.mobile.columbus.MainActivity;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.storage.AccountStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import console.Host;

/**
 * The account settings opened from MainActivity as the account plugin's openUserInfo opens them,
 * after a login through the request layer, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QihooAccountSettingsActivityTest {
    private static final String PHONE = "13812345678";
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: the multi-account store starts empty.
        Field instance = AccountStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        host = new Host(null);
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
        View line = (View) host.find("setting_item_title", title).getParent();
        return ((TextView) line.findViewById(R.id.setting_item_content)).getText().toString();
    }

    /** The last code the account server sent: "sms <phone>", "email <address>" or "captcha <sc>". */
    private String code(String to) {
        String code = null;
        for (String event : host.events) {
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
        String captcha = last("captcha ");
        host.tap("qihoo_accounts_send_sms_code");
        if (last("captcha ") != captcha) {
            host.type("qihoo_accounts_captcha", code("captcha"));
            host.tap("qihoo_accounts_send_sms_code");
        }
    }

    @Test
    public void theHomeShowsTheRowsThePluginAsksForFromTheServer() throws Exception {
        host.login(PHONE, null);
        host.settings("[[1,3],[9],[14]]");
        assertEquals("100001", row("Nickname"));
        assertEquals(PHONE, row("Phone number"));
        assertEquals("", row("Change password"));
        host.back();
        assertEquals("result 36002 0 {}", last("result "));
    }

    @Test
    public void thePhoneRowChangesTheBoundPhoneAfterTheOldOneIsConfirmed() throws Exception {
        host.login(PHONE, null);
        host.settings("[[1,3],[9],[14]]");
        host.tap("setting_item_title", "Phone number");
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
        assertEquals("+8613900001111", row("Phone number"));
        assertTrue(last("broadcast "), last("broadcast ").contains("\"qid\":\"100001\""));
        host.back();
        assertEquals("result 36002 -1 {\"data\":\"AccountInfo\"}", last("result "));
    }

    @Test
    public void thePhoneRowOfAUserWithoutOneBindsIt() throws Exception {
        host.accountServer.addUser("traveller", "", "traveller@example.org", "right-horse-7");
        host.login("traveller", "right-horse-7");
        host.settings("[[9]]");
        assertEquals("Not bound", row("Phone number"));
        host.tap("setting_item_title", "Phone number");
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
        assertEquals("toast The password cannot be a run of consecutive characters", last("toast "));
        host.type("qihoo_accounts_password", "Secret2025");
        host.tap("reset_pwd_btn");
        assertTrue(host.top() instanceof QihooAccountSettingsActivity);
        assertEquals("100001", host.login(PHONE, "Secret2025").qid);
    }

    @Test
    public void thePasswordRowChangesThePasswordByEmailCode() throws Exception {
        host.accountServer.addUser("traveller", "+8613700002222", "traveller@example.org", "right-horse-7");
        host.login("traveller", "right-horse-7");
        host.settings("[[14]]");
        host.tap("setting_item_title", "Change password");
        host.tap("reset_pwd_email_btn");
        assertEquals("traveller@example.org", text("mask_email"));
        askCode();
        host.type("qihoo_accounts_sms_code", code("email traveller@example.org"));
        host.type("qihoo_accounts_password", "Horse-Battery-8");
        host.tap("reset_pwd_btn");
        assertEquals("traveller", host.login("traveller", "Horse-Battery-8").account);
    }

    @Test
    public void theEmailRowBindsAnAddressThenChangesIt() throws Exception {
        host.login(PHONE, null);
        host.settings("[[10]]");
        host.tap("setting_item_title", "Login e-mail");
        host.type("qihoo_accounts_auto_complete_input", "someone@example.org");
        askCode();
        host.type("qihoo_accounts_sms_code", code("email someone@example.org"));
        host.tap("reset_email_btn");
        assertEquals("someone@example.org", row("Login e-mail"));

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
        host.settings("[[1,3],[9],[14]]");
        host.tap("setting_item_title", "Avatar");
        host.tap("dialog_cancel_btn");
        assertTrue(host.top() instanceof QihooAccountSettingsActivity);
        host.tap("setting_item_title", "Avatar");
        host.tap("option_one_btn");
        assertEquals("permission granted android.permission.CAMERA android.permission.WRITE_EXTERNAL_STORAGE",
                last("permission "));
        String photo = last("broadcast ");
        assertTrue(photo, photo.contains("\"avatarUrl\":\"http:\\/\\/account.example\\/head\\/100001-"));
        host.tap("setting_item_title", "Avatar");
        host.tap("option_two_btn");
        assertTrue(last("intent "), last("intent ").startsWith("intent com.android.camera.action.CROP content://"));
        assertEquals(2, host.events.stream().filter(event -> event.startsWith("broadcast ")).count());
    }

    @Test
    public void aTakenNicknameShowsTheServersSuggestions() throws Exception {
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
        assertTrue(text("input_tips"), text("input_tips").matches("This nickname is taken\\. You could use:\ntraveller\\d+，traveller_100002"));
        host.type("input_name_et", "wanderer");
        Thread.sleep(1000);
        host.tap("qihoo_accounts_top_save_btn");
        assertEquals("wanderer", row("Nickname"));
        assertEquals("broadcast {\"qid\":\"100002\",\"nickName\":\"wanderer\",\"userName\":\"u100002\",\"avatarUrl\":\"\"}",
                last("broadcast "));
    }

    /** Turns the wheel at this place of the picker by steps (up when positive), one click a step. */
    private void turn(int wheel, int steps) {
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
        turn(0, -10);
        host.tap("pickerview_submit_btn");
        host.tap("setting_item_title", "Area");
        turn(0, 8);
        host.tap("pickerview_submit_btn");
        host.tap("setting_item_title", "Signature");
        host.tap("qihoo_accounts_top_save_btn");
        assertEquals("toast Enter something first", last("toast "));
        host.type("input_content_et", "Maps and more maps");
        Thread.sleep(1000);
        host.tap("qihoo_accounts_top_save_btn");
        assertEquals("[rover, Female, 1990-01-01, 上海 黄浦区, Maps and more maps]", Arrays.asList(row("Username"),
                row("Sex"), row("Birthday"), row("Area"), row("Signature")).toString());
    }
}
