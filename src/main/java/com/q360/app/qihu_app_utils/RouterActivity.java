/*
 * Relays an avatar edit between the SDK's avatar editor and the plugin. onCreate opens the editor
 * with the q and t extras, or reports an error and finishes when either is empty. onActivityResult
 * turns the editor's result into notifyAvatarSuccess or notifyAvatarError and then finishes.
 */
package com.q360.app.qihu_app_utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.userinfo.settings.AccountSettingsNavigator;

public class RouterActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the code passed to openAvatarEditor below is handled. Results with any other request
        // code leave this activity open.
        if (requestCode == 36003) {
            if (resultCode == RESULT_OK) {
                String avatar = data.getStringExtra("qihoo_accounts_setting_new_avatar");
                String q = data.getStringExtra("qihoo_accounts_setting_q");
                String t = data.getStringExtra("qihoo_accounts_setting_t");
                QihuAppUtilsPlugin.notifyAvatarSuccess(avatar, q, t);
            } else {
                QihuAppUtilsPlugin.notifyAvatarError();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has already launched the editor, so the editor is not opened a
        // second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String q = intent.getStringExtra("q");
        String t = intent.getStringExtra("t");
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            AccountSettingsNavigator.openAvatarEditor(this, q, t, 36003);
        } else {
            QihuAppUtilsPlugin.notifyAvatarError();
            finish();
        }
    }
}
