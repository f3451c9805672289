/*
 * Presents every integer from minValue to maxValue inclusive as a wheel item. For 1900 to 2000
 * that is 101 items, with index 0 giving 1900 and index 100 giving 2000; any index out of range
 * gives 0.
 */
package com.qihoo360.accounts.userinfo.settings.picker.adapter;

import com.qihoo360.accounts.userinfo.settings.widget.wheelview.adapter.WheelAdapter;

/**
 * 以整数的取值范围作为数据源的WheelAdapter。
 *
 */
public class RangeWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public RangeWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return 0;
    }
}
