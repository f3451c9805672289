/*
 * Shared holder for a start and end time that callers set and read directly; created lazily
 * without locking.
 */
package com.qihoo360.accounts.ui.base.helper;

/**
 * 记录开始时间和结束时间
 */
public class TimeTracker {
    private static TimeTracker instance;
    public long startTime;
    public long endTime;

    public static TimeTracker getInstance() {
        if(instance == null) {
            instance = new TimeTracker();
        }

        return instance;
    }
}
