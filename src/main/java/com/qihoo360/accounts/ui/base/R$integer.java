package com.qihoo360.accounts.ui.base;

/**
 * Holds the id of an integer resource, not a duration. Read the real value through
 * Resources.getInteger.
 */
public final class R$integer {
  public static final int slide_animation_duration = 2131230724;

  /**
   * Private so the class cannot be instantiated. It only holds constants.
   */
  private R$integer() {}
}
