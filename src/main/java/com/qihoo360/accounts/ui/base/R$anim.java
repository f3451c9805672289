package com.qihoo360.accounts.ui.base;

/**
 * Animation resource ids. The values come from the resource build and must match the compiled
 * resource table, so regenerate them rather than edit them.
 */
public final class R$anim {
  public static final int dialog_enter = 2130771992;
  public static final int dialog_exit = 2130771993;
  public static final int slide_from_left = 2130771997;
  public static final int slide_from_right = 2130771998;
  public static final int slide_to_left = 2130771999;
  public static final int slide_to_right = 2130772000;

  /**
   * Private so the class cannot be instantiated. It only holds constants.
   */
  private R$anim() {}
}
