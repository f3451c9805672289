package com.qihoo360.accounts.userinfo.settings.widget.pickerview;

import android.graphics.Color;
import android.view.Gravity;

import com.qihoo360.accounts.userinfo.settings.picker.listener.OnDateChangeListener;
import com.qihoo360.accounts.userinfo.settings.picker.listener.OnDateSelectListener;

import java.util.Calendar;

/**
 * What a time picker shows and whom it tells; the builder sets the listeners, the rest keeps these
 * defaults.
 */
public class PickerOptions {
    /** Year, month and day wheels shown. */
    public boolean[] mType = {true, true, true};
    public Calendar mStartDate;
    public Calendar mEndDate;
    public Calendar mSelectedDate;
    public int mStartYear;
    public int mEndYear;
    public String mLabelOne;
    public String mLabelTwo;
    public String mLabelThree;
    public int mXOffsetOne;
    public int mXOffsetTwo;
    public int mXOffsetThree;
    public boolean mCyclic;
    public boolean mIsCenterLabel = true;
    public int mTextGravity = Gravity.CENTER;
    public int mTextSizeContent = 18;
    public int mDividerColor = Color.LTGRAY;
    public int mDividerType;
    public float mLineSpacingMultiplier = 1.6f;
    public int mTextColorOut = Color.GRAY;
    public int mTextColorCenter = Color.BLACK;
    public OnDateSelectListener mTimeSelectListener;
    public OnDateChangeListener mTimeSelectChangeListener;
}
