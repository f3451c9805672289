package com.qihoo360.accounts.ui.base.model;

import java.io.Serializable;

/**
 * The ways the server can verify an account by: its login e-mail, its security e-mail and its
 * security mobile.
 */
public class SecWays implements Serializable {
    public String loginEmail;
    public String secEmail;
    public SecMobile secMobile;

    public static class SecMobile implements Serializable {
        public String zone;
        public String number;
    }
}
