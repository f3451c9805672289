/*
 * Holds an ordered list of level and scale segments read back by index: getSize gives the count,
 * getKey(i) a segment's level and getValue(i) its scale, with i required in range.
 */
package com.norbelix.mobile.lbs.map;

import java.util.ArrayList;

public class MarkerLevelScale {
	private ArrayList<MarkerLevelScaleSeg> segments;
	public MarkerLevelScale() {
		segments = new ArrayList<MarkerLevelScaleSeg>();
	}
	
	public void addLevelScaleSeg(MarkerLevelScaleSeg seg)
	{
		segments.add(seg);
	}
	
	public void clear()
	{
		segments.clear();
	}
	
	public int getKey(int i)
	{
		MarkerLevelScaleSeg v=segments.get(i);
		return v.level;
	}
	
	public int getSize()
	{
		return segments.size();
	}
	
	public float getValue(int i)
	{
		MarkerLevelScaleSeg v=segments.get(i);
		return v.scale;
	}
	
}
