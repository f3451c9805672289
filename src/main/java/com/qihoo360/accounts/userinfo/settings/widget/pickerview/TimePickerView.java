/*
 * Configures a date wheel picker (WheelTime) from a PickerOptions object and reports the chosen
 * date back through its listeners. The constructor builds the wheels, applies the year and date
 * ranges, clamps the selected date to them and then positions the wheels, so range setup must
 * precede setTime. Both the change callback and onSubmitClicked read the wheel text from getTime
 * and parse it with WheelTime.sDateFormat into a Date.
 */
package com.qihoo360.accounts.userinfo.settings.widget.pickerview;

import android.view.View;

import com.qihoo360.accounts.userinfo.settings.widget.pickerview.listener.ISelectTimeCallback;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

  private PickerOptions mPickerOptions;
  private WheelTime mWheelTime;

  public TimePickerView(PickerOptions options, View view) {
    mPickerOptions = options;
    initWheelTime(view);
  }

  /**
   * With both bounds set, a selection that is null or outside them falls back to the start. For
   * example, start 2000-01-01, end 2010-12-31 and selection 2015-05-01 give 2000-01-01. With only
   * one bound set, that bound replaces the selection even when one was given.
   */
  private void initDefaultSelectedDate() {
    if (mPickerOptions.mStartDate != null && mPickerOptions.mEndDate != null) {

      if (mPickerOptions.mSelectedDate == null || mPickerOptions.mSelectedDate.getTimeInMillis() < mPickerOptions.mStartDate.getTimeInMillis()
        || mPickerOptions.mSelectedDate.getTimeInMillis() > mPickerOptions.mEndDate.getTimeInMillis()) {
        mPickerOptions.mSelectedDate = mPickerOptions.mStartDate;
      }
    } else if (mPickerOptions.mStartDate != null) {
      mPickerOptions.mSelectedDate = mPickerOptions.mStartDate;
    } else if (mPickerOptions.mEndDate != null) {
      mPickerOptions.mSelectedDate = mPickerOptions.mEndDate;
    }
  }

  private void initWheelTime(View view) {

    mWheelTime = new WheelTime(view, mPickerOptions.mType, mPickerOptions.mTextGravity, mPickerOptions.mTextSizeContent);
    // The change callback is installed only when a listener is set. If parsing the wheel text
    // fails, the stack trace is printed and the listener is not called.
    if (mPickerOptions.mTimeSelectChangeListener != null) {
      mWheelTime.setSelectChangeCallback(new ISelectTimeCallback() {
        @Override
        public void onTimeSelectChanged() {
          try {
            Date date = WheelTime.sDateFormat.parse(mWheelTime.getTime());
            mPickerOptions.mTimeSelectChangeListener.onDateChanged(date);
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
      });
    }

    // The year range is applied only when both years are non-zero and start is not after end, so
    // leaving either at 0 or reversing them skips this step without error.
    if (mPickerOptions.mStartYear != 0 && mPickerOptions.mEndYear != 0
      && mPickerOptions.mStartYear <= mPickerOptions.mEndYear) {
      setRange();
    }

    //若手动设置了时间范围限制
    if (mPickerOptions.mStartDate != null && mPickerOptions.mEndDate != null) {

      // A start later than the end is rejected before anything reaches the wheels. With only one
      // bound set, a start year before 1900 or an end year after 2100 throws instead.
      if (mPickerOptions.mStartDate.getTimeInMillis() > mPickerOptions.mEndDate.getTimeInMillis()) {
        throw new IllegalArgumentException("mStartDate can't be later than mEndDate");
      } else {
        setRangDate();
      }
    } else if (mPickerOptions.mStartDate != null) {
        if (mPickerOptions.mStartDate.get(Calendar.YEAR) < 1900) {
        throw new IllegalArgumentException("The mStartDate can not as early as 1900");
      } else {
        setRangDate();
      }
    } else if (mPickerOptions.mEndDate != null) {
        if (mPickerOptions.mEndDate.get(Calendar.YEAR) > 2100) {
        throw new IllegalArgumentException("The mEndDate should not be later than 2100");
      } else {
        setRangDate();
      }
    } else {
        setRangDate(); //没有设置时间范围限制，则使用默认的时间划分
    }

    // setTime runs after the range step, so it positions the wheels on the already clamped
    // selection; the styling calls below only read options.
    setTime();
    mWheelTime.setLabels(mPickerOptions.mLabelOne, mPickerOptions.mLabelTwo, mPickerOptions.mLabelThree);
    mWheelTime.setTextXOffset(mPickerOptions.mXOffsetOne, mPickerOptions.mXOffsetTwo, mPickerOptions.mXOffsetThree);
    mWheelTime.setCyclic(mPickerOptions.mCyclic);
    mWheelTime.setDividerColor(mPickerOptions.mDividerColor);
    mWheelTime.setDividerType(mPickerOptions.mDividerType);
    mWheelTime.setLineSpacingMultiplier(mPickerOptions.mLineSpacingMultiplier);
    mWheelTime.setTextColorOut(mPickerOptions.mTextColorOut);
    mWheelTime.setTextColorCenter(mPickerOptions.mTextColorCenter);
    mWheelTime.isCenterLabel(mPickerOptions.mIsCenterLabel);
  }

  private void setRangDate() {
    // Passes the bounds as they are, possibly null, and then clamps the selection; every branch of
    // initWheelTime goes through here.
    mWheelTime.setRangDate(mPickerOptions.mStartDate, mPickerOptions.mEndDate);
    initDefaultSelectedDate();
  }

  public void onSubmitClicked() {
    if (mPickerOptions.mTimeSelectListener != null) {
      try {
        // Reports only when a select listener is set; a parse failure is printed and nothing is
        // delivered.
        Date date = WheelTime.sDateFormat.parse(mWheelTime.getTime());
        mPickerOptions.mTimeSelectListener.onDateSelected(date);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
  }

  private void setRange() {
    mWheelTime.setStartYear(mPickerOptions.mStartYear);
    mWheelTime.setEndYear(mPickerOptions.mEndYear);
  }

  private void setTime() {
    int year, month, day;

    Calendar calendar = Calendar.getInstance();

    // Without a selection, the wheels show today's date. Calendar.MONTH is zero-based, so January
    // reaches setPicker as 0.
    if (mPickerOptions.mSelectedDate == null) {
      calendar.setTimeInMillis(System.currentTimeMillis());
      year = calendar.get(Calendar.YEAR);
      month = calendar.get(Calendar.MONTH);
      day = calendar.get(Calendar.DAY_OF_MONTH);
    } else {
        year = mPickerOptions.mSelectedDate.get(Calendar.YEAR);
        month = mPickerOptions.mSelectedDate.get(Calendar.MONTH);
        day = mPickerOptions.mSelectedDate.get(Calendar.DAY_OF_MONTH);
    }
    mWheelTime.setPicker(year, month, day);
  }

  /**
   * Stores the calendar and moves the wheels to it directly. Unlike construction,
   * initDefaultSelectedDate is not run here, so the date is not clamped to the range.
   */
  public void setDate(Calendar calendar) {
    mPickerOptions.mSelectedDate = calendar;
    setTime();
  }
}
