package com.qihoo360.accounts.ui;

/**
 * Each int[] holds attribute ids for one styleable. Each int constant named Styleable_attr is a
 * position inside the array with the same prefix. For example, QihooAccountTextView_android_hint =
 * 3 selects the fourth entry of QihooAccountTextView. Reordering an array without renumbering its
 * index constants would make attribute lookups read the wrong entry.
 */
public final class R$styleable {
        public static final int[] QHRelativeLayout = { 2130837698, 2130837699 };
        public static final int QHRelativeLayout_layout_parent_horizontal_percent = 0;
        public static final int QHRelativeLayout_layout_parent_vertical_percent = 1;
        public static final int[] QihooAccountCheckBox = { 16843119 };
        public static final int QihooAccountCheckBox_android_drawableLeft = 0;
        public static final int[] QihooAccountImageView = { 16843033 };
        public static final int QihooAccountImageView_android_src = 0;
        public static final int[] QihooAccountListView = { 16843049 };
        public static final int QihooAccountListView_android_divider = 0;
        public static final int[] QihooAccountProgressBar = { 16843067 };
        public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
        public static final int[] QihooAccountTextView = { 16842904, 16842906, 16843087, 16843088 };
        public static final int QihooAccountTextView_android_hint = 3;
        public static final int QihooAccountTextView_android_text = 2;
        public static final int QihooAccountTextView_android_textColor = 0;
        public static final int QihooAccountTextView_android_textColorHint = 1;
        public static final int[] QihooAccountView = { 16842964 };
        public static final int QihooAccountView_android_background = 0;
        /**
         * Six entries, indexed 0–5 by the RcLayout_* constants that follow.
         */
        public static final int[] RcLayout = { 2130837605, 2130837606, 2130837607, 2130837608, 2130837609, 2130837668 };
        public static final int RcLayout_corner = 0;
        public static final int RcLayout_cornerBottomLeft = 1;
        public static final int RcLayout_cornerBottomRight = 2;
        public static final int RcLayout_cornerTopLeft = 3;
        public static final int RcLayout_cornerTopRight = 4;
        public static final int RcLayout_isCircle = 5;
        public static final int[] SpringLayout = { 2130837727, 2130837728 };
        /**
         * Twenty-two entries, indexed 0–21 by the SpringLayout_Layout_* constants below. Each
         * index must stay below the array length.
         */
        public static final int[] SpringLayout_Layout = { 2130837675, 2130837676, 2130837677, 2130837678, 2130837679, 2130837680, 2130837681, 2130837682, 2130837683, 2130837684, 2130837685, 2130837686, 2130837690, 2130837691, 2130837692, 2130837693, 2130837695, 2130837700, 2130837701, 2130837702, 2130837703, 2130837704 };
        public static final int SpringLayout_Layout_layout_above = 0;
        public static final int SpringLayout_Layout_layout_alignBottom = 1;
        public static final int SpringLayout_Layout_layout_alignCenter = 2;
        public static final int SpringLayout_Layout_layout_alignCenterHorizontally = 3;
        public static final int SpringLayout_Layout_layout_alignCenterVertically = 4;
        public static final int SpringLayout_Layout_layout_alignLeft = 5;
        public static final int SpringLayout_Layout_layout_alignParentBottom = 6;
        public static final int SpringLayout_Layout_layout_alignParentLeft = 7;
        public static final int SpringLayout_Layout_layout_alignParentRight = 8;
        public static final int SpringLayout_Layout_layout_alignParentTop = 9;
        public static final int SpringLayout_Layout_layout_alignRight = 10;
        public static final int SpringLayout_Layout_layout_alignTop = 11;
        public static final int SpringLayout_Layout_layout_below = 12;
        public static final int SpringLayout_Layout_layout_centerHorizontal = 13;
        public static final int SpringLayout_Layout_layout_centerInParent = 14;
        public static final int SpringLayout_Layout_layout_centerVertical = 15;
        public static final int SpringLayout_Layout_layout_heightWeight = 16;
        public static final int SpringLayout_Layout_layout_relativeHeight = 17;
        public static final int SpringLayout_Layout_layout_relativeWidth = 18;
        public static final int SpringLayout_Layout_layout_toLeftOf = 19;
        public static final int SpringLayout_Layout_layout_toRightOf = 20;
        public static final int SpringLayout_Layout_layout_widthWeight = 21;
        /**  SpringLayout 
 <p>Includes the following attributes:</p>
 <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #SpringLayout_minHeight com.qihoo360.accounts:minHeight}</code></td><td></td></tr>
  <tr><td><code>{@link #SpringLayout_minWidth com.qihoo360.accounts:minWidth}</code></td><td></td></tr>
  </table>
  @see #SpringLayout_minHeight
  @see #SpringLayout_minWidth
 */
        public static final int SpringLayout_minHeight = 0;
        /**
         * Indexes the two-entry SpringLayout array together with SpringLayout_minHeight (0).
         */
        public static final int SpringLayout_minWidth = 1;

        /**
         * Not instantiable; only the static members are used.
         */
        private R$styleable() {}
    }
