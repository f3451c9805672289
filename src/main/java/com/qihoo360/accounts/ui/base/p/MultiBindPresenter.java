/*
 * Backs a screen that shows a prompt and a continue button, and hands a mobile number back to the
 * caller. onCreate reads the prompt text and the mobile number from the bundle and shows the
 * prompt. onResume wires the button: if the protocol box is checked, it finishes with RESULT_OK
 * and the number in the "data" extra; otherwise it shows a toast.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.ContinueView;

public class MultiBindPresenter extends BasePresenter<ContinueView> {
    public static String EXTRA_KEY_TIPS = "key.multibind.tips";
    public static String EXTRA_KEY_MOBILE = "key.multibind.mobile";

    private String mTips;
    private String mMobile;

    /**
     * Turns each "$$" into a line break and stores the result back in mTips, so "a$$b" becomes
     * "a", newline, "b"; null or empty input returns "" and leaves mTips as it was.
     */
    private String parseTips(String tips) {
        if (TextUtils.isEmpty(tips)) {
            return "";
        }
        mTips = tips.replace("$$", "\n");
        return mTips;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 数据初始化
        mTips = savedInstanceState.getString(EXTRA_KEY_TIPS);
        // After this call mTips holds the converted text; the bundle must be non-null because
        // getString is called on it directly.
        mView.showPrompt(parseTips(mTips));
        mMobile = savedInstanceState.getString(EXTRA_KEY_MOBILE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 点击继续
        mView.onContinueButtonClick(new ActionCallback() {
            @Override
            public void call() {
                // The number is returned only when the protocol is checked; mMobile is null if the
                // bundle had no such key.
                if (mView.isProtocolChecked()) {
                    Intent in = new Intent();
                    in.putExtra("data", mMobile);
                    mActivity.goBackWithResult(Activity.RESULT_OK, in);
                } else {
                    MessageHelper.getInstance().show(mActivity,
                            ResourceUtils.getString(mActivity, R.string.qihoo_accounts_multi_bind_protocol_toast));
                }
            }
        });
    }
}
