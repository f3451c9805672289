/*
 * Base record for one observed signal source: identifier, name, signal strength, a timestamp on
 * the elapsed-realtime clock and a selected flag. Sorting puts selected entries first, then higher
 * raw signal. getCoordinates returns null here, and subclasses may override it.
 */
package com.norbelix.mobile.lbs.location.support;

import android.os.SystemClock;

import java.util.Date;

public class SignalInfo implements Comparable
{

	private long timestamp;
	protected String identifier;
	private float signal = 0;
	protected String name = null;
	protected boolean valid = true;
	private boolean selected = false;

	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public final void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public double[] getCoordinates()
	{
		return null;
	}

	public String getKey()
	{
		return identifier + "," + getSignal();
	}

	public final void setSignal(int signal)
	{
		this.signal = signal;
	}

	public final boolean isValid()
	{
		return this.valid;
	}

	public static boolean isValidLevel(int v)
	{
		// Treats -1, Integer.MAX_VALUE and 268435455 as invalid readings; every other int passes.
		return v != -1 && v != Integer.MAX_VALUE && v != 268435455;
	}

	@Override
	public int compareTo(Object another)
	{
		SignalInfo v = (SignalInfo) another;
		if (selected ^ v.selected)
		{
			return selected ? -1 : 1;
		}
		// Signals of -50 and -70 give -(-50 - -70) = -20, so -50 sorts first. A gap under 1
		// truncates to 0 and the two compare equal.
		return -(int) (signal - v.signal);
	}

	public final int getSignal()
	{
		// Returns the magnitude, so -65 reads as 65; getKey uses this form.
		return (int) Math.abs(signal);
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final String getIdentifier()
	{
		return identifier;
	}

	public final String getName()
	{
		return name;
	}

	public String toString()
	{
		long currentTimeMillis = System.currentTimeMillis();
		long now = SystemClock.elapsedRealtime();
		// Adds the offset between wall clock and elapsed realtime. With wall time 1,000,000,
		// elapsed 500 and timestamp 400, the result is 999,900, that is 100 ms ago.
		long timestampMillis = currentTimeMillis - now + timestamp;
		String timeStr = new Date(timestampMillis).toString();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("id:");
		sBuilder.append(identifier);
		sBuilder.append(",");
		sBuilder.append("signal:");
		sBuilder.append((int) signal);
		sBuilder.append(",");
		sBuilder.append("time:");
		sBuilder.append(timeStr);
		sBuilder.append(",");
		sBuilder.append("name:");
		sBuilder.append(name);
		return sBuilder.toString();
	}
}
