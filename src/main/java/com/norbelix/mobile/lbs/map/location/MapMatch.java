/*
 * Snaps a device location to a road point by querying a remote matching service. match() starts a
 * new thread that builds the query in request(), fetches it through QHAppFactory, turns the JSON
 * answer into a LatLng in parse() and reports a result code to MapMatchListener. The listener is
 * called on that background thread, not on the caller's.
 */
package com.norbelix.mobile.lbs.map.location;

import android.content.Context;
import android.location.Location;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMatch
{
  private static String logTag = "MapMatch";
  /**
   * Query parameters are appended directly after this string, so it has to end with '?' or '&'.
   */
  public static String host = "https://roadmatch.example/map_matching?";
  private MapMatchListener listener;

  public MapMatch(Context context, MapMatchListener listener)
  {
    context.getApplicationContext();
    this.listener = listener;
  }

  /**
   * Returns null instead of throwing when status is not 1 or match_point does not split into
   * exactly two parts; that null still reaches the listener with code 0. A missing match_point
   * comes back from optString as an empty string and fails the two-part check. "116.3,39.9" is
   * read longitude first and becomes LatLng(39.9, 116.3).
   */
  private LatLng parse(String jsonString)
  {
    try
    {
      JSONObject obj = new JSONObject(jsonString);
      int status = obj.optInt("status");
      if (status != 1)
      {
        String msg = "status is " + status;
        return null;
      }
      String point = obj.optString("match_point");
      if (point == null)
        return null;
      String[] pp = point.split(",");
      if (pp.length != 2)
        return null;
      double lng = Double.valueOf(pp[0]).doubleValue();
      double lat = Double.valueOf(pp[1]).doubleValue();
      return new LatLng(lat, lng);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      // Rethrown unchecked so that match reports code 3; a malformed number from Double.valueOf
      // ends up there too.
      throw new IllegalArgumentException(e);
    }
  }

  public void match(Location location)
  {
    // -1 leaves the range parameter out of the query.
    match(location, -1);
  }

  // Result codes: 0 = matched, 1 = request failed, 2 = no response, 3 = parse failed.
  public void match(final Location location, final int range)
  {
    // Each call spawns its own thread, and nothing limits concurrent requests or orders their
    // results.
    new Thread()
    {
      public final void run()
      {
        String result;
        try
        {
          result = MapMatch.this.request(location, range);
        }
        catch (Throwable e)
        {
          try
          {
            e.printStackTrace();
            MapMatch.this.listener.onCompleted(null, 1);
          }
          catch (Throwable ex)
          {
            ex.printStackTrace();
          }
          return;
        }
        if (result == null)
        {
          try
          {
            MapMatch.this.listener.onCompleted(null, 2);
          }
          catch (Throwable e)
          {
            e.printStackTrace();
          }
          return;
        }
        try
        {
          LatLng point = MapMatch.this.parse(result);
          MapMatch.this.listener.onCompleted(point, 0);
        }
        catch (Throwable e)
        {
          try
          {
            e.printStackTrace();
            MapMatch.this.listener.onCompleted(null, 3);
          }
          catch (Throwable ex)
          {
            ex.printStackTrace();
          }
        }
      }
    }
    .start();
  }

  private String request(Location location, int range)
  {
    // The query looks like position=lng,lat&time_stamp=seconds&ud=id, followed by range, direction
    // and velocity only when present.
    StringBuilder sb = new StringBuilder(host);
    sb.append("position=");
    sb.append(location.getLongitude());
    sb.append(",");
    sb.append(location.getLatitude());
    sb.append("&time_stamp=");
    // Location time is in milliseconds, and the service receives whole seconds.
    sb.append(location.getTime() / 1000L);
    sb.append("&ud=");
    sb.append(QHAppFactory.getUserId());
    if (range > 0)
    {
      sb.append("&range=");
      sb.append(range);
    }
    if (location.hasBearing())
    {
      sb.append("&direction=");
      sb.append(location.getBearing());
    }
    if (location.hasSpeed())
    {
      sb.append("&velocity=");
      sb.append(location.getSpeed());
    }
    String url = sb.toString();
    int[] retcode = new int[1];
    byte[] data = QHAppFactory.readEntireBinary(retcode, url, true);
    if (data == null)
      return null;
    // Any status other than 200 is treated like no data, which match reports as code 2.
    if (retcode[0] != 200)
    {
      String msg = "status is " + retcode[0];
      return null;
    }
    // Decoded with the platform default charset.
    return new String(data);
  }

  public static abstract interface MapMatchListener
  {
    public abstract void onCompleted(LatLng paramLatLng, int paramInt);
  }
}
