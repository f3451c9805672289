package com.norbelix.mobile.lbs.map;

/**
 * A marker built up through its setters before it is added to the map.
 */
public class MarkerOptions extends Marker {
}
