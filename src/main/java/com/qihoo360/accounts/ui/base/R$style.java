package com.qihoo360.accounts.ui.base;

/**
 * Style resource id. It is only meaningful where a style or theme id is expected.
 */
public final class R$style {
  public static final int qihoo_accounts_dialog_style = 2131558782;

  /**
   * Private so the class cannot be instantiated. It only holds constants.
   */
  private R$style() {}
}
