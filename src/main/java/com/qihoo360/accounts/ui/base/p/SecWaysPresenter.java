/*
 * Shows the security verification e-mails available for an account and opens the e-mail
 * verification view for the one the user picks. The SecWays object comes from the creation bundle
 * under the key that buildArguments writes, together with a token. Each option's action merges
 * VerifySecWayEmailPresenter's arguments into that same bundle and opens the verification view
 * with it, so the SecWays and token travel along.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.model.SecWays;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.EmailChoiceView;

public class SecWaysPresenter extends BasePresenter<EmailChoiceView> {

    private SecWays secWays;
    private Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole creation bundle is kept, not just secWays, so the token under
        // qihoo_account_sec_ways_vt is still there when it is forwarded.
        this.arguments = savedInstanceState;
        secWays = (SecWays) savedInstanceState.getSerializable("qihoo_account_sec_ways");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without SecWays neither option is shown.
        if (secWays == null) {
            return;
        }

        // Each option appears only when its address is non-empty, so none, one or both may appear.
        if (!TextUtils.isEmpty(secWays.loginEmail)) {
            this.mView.showLoginEmailView(secWays.loginEmail, new ActionCallback() {

                @Override
                public void call() {
                    Bundle data = VerifySecWayEmailPresenter.buildArguments(secWays.loginEmail, "loginEmail",
                            ResourceUtils.getString(mActivity, R.string.qihoo_accounts_tips_verify_login_email));
                    // putAll writes into the kept bundle itself, so values from an earlier choice
                    // remain unless the new data uses the same keys.
                    arguments.putAll(data);
                    showView("qihoo_account_verify_sec_way_email", arguments);
                }
            });
        }

        if (!TextUtils.isEmpty(secWays.secEmail)) {
            this.mView.showSecEmailView(secWays.secEmail, new ActionCallback() {

                @Override
                public void call() {
                    Bundle data = VerifySecWayEmailPresenter.buildArguments(secWays.secEmail, "secEmail",
                            ResourceUtils.getString(mActivity, R.string.qihoo_accounts_tips_verify_sec_email));
                    arguments.putAll(data);
                    showView("qihoo_account_verify_sec_way_email", arguments);
                }
            });
        }
    }

    /**
     * The keys written here are the ones onCreate reads back.
     */
    public static Bundle buildArguments(SecWays secWays, String thirdToken) {
        Bundle data = new Bundle();
        data.putSerializable("qihoo_account_sec_ways", secWays);
        data.putString("qihoo_account_sec_ways_vt", thirdToken);
        return data;
    }
}
