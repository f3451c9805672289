/*
 * Lets the user change a nickname. launch starts this screen with q, t and the current nickname,
 * onCreate reads them back and fills the inherited input, and the inherited save button leads to
 * saveNickname. saveNickname sends the text through NicknameModifier, whose callback shows a
 * loading dialog on start and closes it on every outcome. When the name is taken, showNicknameTips
 * shows the server's suggestions and sets mNoRecommend, which the edit field's listeners check
 * before hiding the tips.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.account.NicknameModifier;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.userinfo.settings.R;

import java.util.List;

/**
 * Screen for editing the nickname. Reads its start values from the launch extras and returns the
 * saved nickname, together with the q and t values from the server reply, through finishWithResultOk.
 */
public class QihooAccountSetNicknameActivity extends NameEditActivity {

    private String mQ;
    private String mT;

    /**
     * Launch value shown in the input on create; it is replaced by the sent text only after the
     * server accepts it.
     */
    private String mNickname;

    /**
     * Set by showNicknameTips: true when the tips hold no suggestions, so the next edit or
     * completed input hides them, and false to keep a suggestion list visible while the user
     * types. It starts true, so edits hide tips before any request is made.
     */
    private boolean mNoRecommend = true;

    private NicknameModifier mModifyNickname;

    private TimeoutDialog mLoadingDialog;
    /**
     * On timeout this only closes the loading dialog; nothing in this listener stops the request
     * or leaves the screen.
     */
    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Without extras all three fields stay null, and onCreate then passes null to setInputText.
     */
    private void initDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            mQ = bundle.getString("qihoo_account_q");
            mT = bundle.getString("qihoo_account_t");
            mNickname = bundle.getString("qihoo_account_setting_nickname");
        }
    }

    /**
     * Puts the extras under the same keys that initDataFromBundle reads; the caller gets the
     * outcome back under requestCode.
     */
    public static void launch(
            Activity activity, String q, String t, String nickname, int requestCode) {
        Intent intent = new Intent(activity, QihooAccountSetNicknameActivity.class);

        intent.putExtra("qihoo_account_q", q);
        intent.putExtra("qihoo_account_t", t);
        intent.putExtra("qihoo_account_setting_nickname", nickname);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the input and refuses null or zero-length text with a toast, sending nothing.
     * Otherwise it starts the request with the stored mQ and mT. The nickname is held in a final
     * local, so the callbacks return exactly the text that was sent even if the field changes in
     * the meantime.
     */
    private void saveNickname() {
        final String nickname = getInputText();
        if (TextUtils.isEmpty(nickname)) {
            MessageHelper.getInstance().show(this,
                    getResourceString(R.string.qihoo_accounts_setting_toast_input_empty));
            return;
        }

        mModifyNickname.modifyNickname(this, mQ, mT, nickname,
                new NicknameModifier.NicknameCallback() {

                    @Override
                    public void onStart() {
                        // Kept in the field so that every later callback and onDestroy can dismiss
                        // it.
                        mLoadingDialog = DialogManager.getInstance().showDialog(
                                activity, 14,
                                mLoadingTimeOutListener);
                    }

                    @Override
                    public void onSuccess(String q, String t) {
                        DialogUtils.dismissSafely(activity, mLoadingDialog);

                        // The reply's q and t go out under the qihoo_accounts_setting_ keys, not
                        // the qihoo_account_ keys used at launch, so the caller reads them by
                        // those names.
                        Intent intent = new Intent();
                        intent.putExtra("qihoo_accounts_setting_q", q);
                        intent.putExtra("qihoo_accounts_setting_t", t);
                        mNickname = nickname;
                        intent.putExtra("qihoo_account_setting_nickname", mNickname);

                        finishWithResultOk(intent);
                        MessageHelper.getInstance().show(activity,
                                getResourceString(
                                        R.string.qihoo_accounts_setting_toast_set_success));
                    }

                    @Override
                    public void onError(int errType, int errNo, String errMsg,
                            RpcResponse rpcResponseInfo) {
                        // On failure only the message is shown; the screen stays open with the
                        // input intact, so the user can edit and save again.
                        DialogUtils.dismissSafely(activity, mLoadingDialog);
                        MessageHelper.getInstance().show(activity, errMsg);
                    }

                    @Override
                    public void onNicknameSuggestions(String errMsg, List<String> recommendations) {
                        // The server rejected the name and may offer alternatives. The message is
                        // shown, and the suggestion list, which may be null or empty, goes to
                        // showNicknameTips.
                        DialogUtils.dismissSafely(activity, mLoadingDialog);
                        MessageHelper.getInstance().show(activity, errMsg);

                        showNicknameTips(recommendations);
                    }
                });
    }

    /**
     * Joins the suggestions with a full-width comma; for example [ab, cd, ef] gives ab，cd，ef. A
     * null or empty list leaves the string empty, which selects the title-only branch.
     */
    private void showNicknameTips(List<String> list) {
        String recommendations = "";
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if (i != list.size() - 1) {
                    sb.append("，");
                }
            }
            recommendations = sb.toString();
        }

        final String tips = getResourceString(
                R.string.qihoo_accounts_setting_nickname_tips_occupied);
        // With suggestions, the tip is the title text, a newline, then the list. Example: if the
        // two title strings total 10 characters and the list is ab，cd (5 characters), the newline
        // sits at index 10. The title colour then covers 0 to 10 and the content colour covers 11
        // to 16, skipping the newline.
        if (!TextUtils.isEmpty(recommendations)) {
            mNoRecommend = false;
            final String text = tips + getResourceString(
                    R.string.qihoo_accounts_setting_nickname_tips_recommend);
            final int tipsLength = text.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.append("\n");
            ssb.append(recommendations);
            ssb.setSpan(
                    new ForegroundColorSpan(
                            getColorRes(
                                    R.color.qihoo_accounts_settings_input_tips_title_color)),
                    0, tipsLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end take the content colour,
            // while the title span is exclusive at both ends.
            ssb.setSpan(
                    new ForegroundColorSpan(
                            getColorRes(
                                    R.color.qihoo_accounts_settings_input_tips_content_color)),
                    tipsLength + 1, tipsLength + recommendations.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            showTips(ssb);
        } else {
            // Without suggestions, only the occupied message is shown, in the title colour, and
            // the flag lets the next edit clear it.
            mNoRecommend = true;
            final int titleLength = tips.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
            ssb.setSpan(
                    new ForegroundColorSpan(
                            getColorRes(
                                    R.color.qihoo_accounts_settings_input_tips_title_color)),
                    0, titleLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTips(ssb);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.qihoo_accounts_setting_set_nickname_title;
    }

    @Override
    protected int getDefaultInputHintResId() {
        return R.string.qihoo_accounts_setting_nickname_input_default_hint;
    }

    @Override
    protected void onSaveButtonClicked() {
        saveNickname();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The modifier is created here, before any save click can reach saveNickname.
        mModifyNickname = new NicknameModifier();

        initDataFromBundle(getIntent().getExtras());

        setInputText(mNickname);
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that may still be showing when the screen is destroyed, for
        // example after a back press during a request.
        DialogUtils.dismissSafely(mLoadingDialog);

        super.onDestroy();
    }

    /**
     * Hooks the inherited edit field. A TextWatcher clears the tips on each edit, and the returned
     * listener clears them when input completes. Both act only while mNoRecommend is true, so a
     * suggestion list stays on screen until it is replaced.
     */
    @Override
    protected InputHelper.OnCompleteListener getEditTextAction(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                /*
                 * do nothing
                 */
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                /*
                 * do nothing
                 */
            }

            @Override
            public void afterTextChanged(Editable editable) {
                /*
                 * hide tips when the content of edit text is changed.
                 */
                if (mNoRecommend) {
                    hideTips();
                }
            }
        });

        return new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                /*
                 * hide tips when no recommendation is shown.
                 */
                if (mNoRecommend) {
                    hideTips();
                }
            }
        };
    }
}
