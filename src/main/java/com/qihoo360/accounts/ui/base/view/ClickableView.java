/*
 * Lets a view report clicks as an action name plus a Bundle of parameters.
 */
package com.qihoo360.accounts.ui.base.view;

import android.os.Bundle;

public interface ClickableView {
    void setClickListener(ClickListener clickListener);
    
    public interface ClickListener {
        void onClick(String action, Bundle param);
    }
}
