package com.qihoo360.accounts.ui.base;

/**
 * Attribute arrays for obtainStyledAttributes, plus the index of each attribute in the TypedArray
 * it returns. Every index must equal the attribute's position in its array.
 */
public final class R$styleable {
  /**
   * Index into QihooAccountView, which is declared below. Its single entry, background, sits at
   * position 0.
   */
  public static final int QihooAccountView_android_background = 0;
  /**
   * Single-attribute arrays are read at index 0 only. Adding attributes here requires a matching
   * index constant for each new position.
   */
  public static final int[] QihooAccountCheckBox = { android.R.attr.drawableLeft };
  public static final int QihooAccountCheckBox_android_drawableLeft = 0;
  public static final int[] QihooAccountImageView = { android.R.attr.src };
  public static final int QihooAccountImageView_android_src = 0;
  public static final int[] QihooAccountListView = { android.R.attr.divider };
  public static final int QihooAccountListView_android_divider = 0;
  public static final int[] QihooAccountProgressBar = { android.R.attr.indeterminateDrawable };
  public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
  /**
   * The order of this array fixes the indexes below. For example, getString(a,
   * QihooAccountTextView_android_text) reads slot 2, which is android.R.attr.text. Reordering the
   * array without updating the indexes would read the wrong attribute.
   */
  public static final int[] QihooAccountTextView = { android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.text, android.R.attr.hint };
  /**
   * Position 3 is android.R.attr.hint, the last entry of the array.
   */
  public static final int QihooAccountTextView_android_hint = 3;
  public static final int QihooAccountTextView_android_text = 2;
  /**
   * Position 0 is android.R.attr.textColor, the first entry of the array.
   */
  public static final int QihooAccountTextView_android_textColor = 0;
  public static final int QihooAccountTextView_android_textColorHint = 1;
  public static final int[] QihooAccountView = { android.R.attr.background };

  /**
   * Private so the class cannot be instantiated. It only holds constants.
   */
  private R$styleable() {}
}
