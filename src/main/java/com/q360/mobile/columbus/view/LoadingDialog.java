/*
 * A plain Dialog whose only customization is being built with the CustomDialog theme.
 */
package com.q360.mobile.columbus.view;

import android.app.Dialog;
import android.content.Context;

import com.q360.mobile.columbus.R;

public class LoadingDialog extends Dialog{
    public LoadingDialog(Context context) {
        super(context,R.style.CustomDialog);//使用指定的主题样式
    }

}
