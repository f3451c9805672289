/*
 * Base for screens that can show captcha or verification views from a Bundle; six screen contracts
 * here extend it.
 */
package com.qihoo360.accounts.ui.base.view;

import android.os.Bundle;

public interface VerifyViewHost {

    void showCaptchaView(Bundle viewParams);

    void showVerifyView(Bundle viewParams);

}
