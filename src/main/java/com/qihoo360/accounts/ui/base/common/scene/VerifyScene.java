package com.qihoo360.accounts.ui.base.common.scene;

/**
 * Why a code is being verified; travels between pages in the arguments under "key.from_tag".
 */
public enum VerifyScene {
    LOGIN, REGISTER, FINDPWD, COMPLETE_INFO
}
