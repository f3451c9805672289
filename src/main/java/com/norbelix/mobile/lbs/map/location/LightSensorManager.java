/*
 * Chooses a light or dark map style from light-sensor readings and from whether the sun is up at
 * the last known position, and reports both raw readings and style changes to a
 * LightSensorListener. start() registers the sensor listener and schedules a timer task that
 * recomputes day or night every five minutes. At night the style is forced dark and, unless
 * ignoreLightSensor is set, the sensor is unregistered; by day the readings decide. Readings are
 * classified by getDarkType and applied only after a StyleChangeTask survives a five-second delay
 * with no contrary reading. The timer thread, the sensor callback and the handler thread share
 * pendingTask, enabled and styleMode, and onLightChanged, switchLightSensor and
 * StyleChangeTask.run hold the instance lock while touching them.
 */
package com.norbelix.mobile.lbs.map.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LightSensorManager
  implements SensorEventListener
{
  /**
   * Passed to registerListener as the sampling period in microseconds, so about 10 s between
   * readings, as a hint to the system.
   */
  private int sampleRate = 10000000;
  /**
   * Stays 0 until the first change, then holds 1 or 2 from getDarkType; it is written only through
   * setStyleMode.
   */
  private int styleMode = 0;
  private boolean started = false;
  /**
   * False while the timer judges it to be night; startLightSensor refuses to register then, and
   * StyleChangeTask skips its change.
   */
  private boolean enabled = true;
  public boolean ignoreLightSensor = false;
  public boolean debug = false;
  private SensorManager sensorManager;
  private Sensor lightSensor;
  private Timer timer;
  private TimerTask timerTask;
  private Handler handler;
  private LightSensorListener listener;
  /**
   * getTimeByLocation treats a 0,0 pair as no position yet.
   */
  public double lastLat;
  public double lastLng;
  /**
   * At most one delayed style change waits on the handler; null when none is queued.
   */
  private StyleChangeTask pendingTask;

  public LightSensorManager(Context context, LightSensorListener listener)
  {
    this.sensorManager = ((SensorManager)context.getSystemService("sensor"));
    // The no-argument Handler binds to the constructing thread's Looper, so this constructor must
    // run on a thread that has one; listener style callbacks are posted there.
    this.handler = new Handler();
    this.listener = listener;
  }

  public LightSensorManager(Context context, LightSensorListener listener, Looper looper)
  {
    this.sensorManager = ((SensorManager)context.getSystemService("sensor"));
    this.handler = new Handler(looper);
    this.listener = listener;
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  // Between 20 and 25 the current mode is kept (hysteresis); 1 = light, 2 = dark.
  private int getDarkType(float value)
  {
    int darkType = this.styleMode;
    if (value > 25.0D)
    {
      darkType = 1;
    }
    else if (value < 20.0D)
    {
      darkType = 2;
    }
    else if (this.styleMode == 0)
    {
      // The band is split at 22.5 only before any style has been set: from mode 0, a reading of 23
      // gives 1 and 21 gives 2, while from mode 2 a reading of 23 keeps 2 until one above 25
      // arrives.
      if (value > 22.5D)
        darkType = 1;
      else
        darkType = 2;
    }
    return darkType;
  }

  /**
   * Runs on the timer thread and ends in switchLightSensor, passing true for daytime.
   */
  private void getTimeByLocation()
  {
    int times = 0;
    // Waits for updateLocation to supply a non-zero position, for up to 22 one-second sleeps;
    // times is compared before it is incremented, so the break comes when it has reached 21.
    while ((this.lastLat == 0.0D) && (this.lastLng == 0.0D))
    {
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      if (times++ > 20)
        break;
    }
    boolean b = (this.lastLat != 0.0D) || (this.lastLng != 0.0D);
    if (!b)
    {
      // Without a position, local clock hours 6 through 17 count as day.
      int hour = Calendar.getInstance().get(11);
      if ((hour >= 6) && (hour < 18))
        b = true;
      switchLightSensor(b);
      return;
    }
    Date now = new Date();
    SunriseSunsetCalculator ssc = new SunriseSunsetCalculator(this.lastLat, this.lastLng, now, 0.0D);
    // Has to come before isDaytime, which compares against the shifted sunrise and sunset Dates.
    ssc.shiftByMargin();
    String msg = "adjust Sunrise:" + ssc.getSunrise() + ",Sunset:" + ssc.getSunset();
    b = ssc.isDaytime();
    switchLightSensor(b);
  }

  private synchronized void onLightChanged(float[] values)
  {
    if ((values == null) || (values.length <= 0))
      return;
    float filter = values[0];
    try
    {
      // Every reading, -1 included, reaches the listener before any filtering, on the sensor
      // callback thread.
      this.listener.onLightSensorChanged(filter);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (filter == -1.0F)
      return;
    if (this.debug)
    {
      String msg = "light:" + Arrays.toString(values) + ",filter:" + filter;
    }
    int darkType = getDarkType(filter);
    // Debounce: a change is queued for 5 s, and a reading of the opposite type in that window
    // cancels it; the next differing reading queues a new one. Example: in mode 1, a reading of 15
    // queues 2, and a reading of 30 two seconds later cancels it, so the mode stays 1.
    if (this.pendingTask == null)
    {
      if (this.styleMode == darkType)
        return;
      this.pendingTask = new StyleChangeTask(darkType);
      this.handler.postDelayed(this.pendingTask, 5000L);
    }
    else if (this.pendingTask.getDarkType() != darkType)
    {
      this.pendingTask.cancel();
      this.pendingTask = null;
    }
  }

  private void setStyleMode(int nextStyle)
  {
    // Returns early when nothing changes, so the listener hears only real transitions.
    if (this.styleMode == nextStyle)
      return;
    this.styleMode = nextStyle;
    final boolean dark = this.styleMode == 2;
    if (this.listener != null)
      this.handler.post(new Runnable()
      {
        public final void run()
        {
          try
          {
            LightSensorManager.this.listener.onLightChanged(dark);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      });
  }

  public void onSensorChanged(SensorEvent event)
  {
    // Only events from sensor type 5 are handled.
    if (event.sensor.getType() == 5)
      try
      {
        onLightChanged(event.values);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }

  public void setListener(LightSensorListener listener)
  {
    this.listener = listener;
  }

  private void startLightSensor()
  {
    // Nothing is registered while ignoreLightSensor is set or during night (enabled false).
    // switchLightSensor registers it later.
    if ((this.ignoreLightSensor) || (!this.enabled))
      return;
    try
    {
      this.lightSensor = this.sensorManager.getDefaultSensor(5);
      if (this.lightSensor != null)
        this.sensorManager.registerListener(this, this.lightSensor, this.sampleRate);
    }
    catch (Exception e)
    {
      // On failure the listener is unregistered again and lightSensor cleared, leaving
      // stopLightSensor nothing to undo.
      e.printStackTrace();
      try
      {
        if (this.lightSensor != null)
        {
          this.sensorManager.unregisterListener(this, this.lightSensor);
          this.lightSensor = null;
        }
      }
      catch (Exception e3)
      {
      }
    }
  }

  private void startTimer()
  {
    try
    {
      // The Timer is reused across start and stop; only the task is replaced, and the earlier task
      // is cancelled so that just one schedule runs.
      if (this.timer == null)
        this.timer = new Timer();
      if (this.timerTask != null)
        this.timerTask.cancel();
      this.timerTask = new TimerTask()
      {
        public final void run()
        {
          LightSensorManager.this.getTimeByLocation();
        }
      };
      // The first run happens at once, then every 300000 ms, which is five minutes.
      this.timer.scheduleAtFixedRate(this.timerTask, 0L, 300000L);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void start()
  {
    startLightSensor();
    startTimer();
    // switchLightSensor re-registers the sensor only when started is true.
    this.started = true;
  }

  private void stopLightSensor()
  {
    try
    {
      if (this.lightSensor != null)
        this.sensorManager.unregisterListener(this, this.lightSensor);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void stop()
  {
    this.started = false;
    try
    {
      // Only the task is cancelled; the Timer stays alive so a later start() can schedule again.
      if (this.timerTask != null)
      {
        this.timerTask.cancel();
        this.timerTask = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    stopLightSensor();
  }

  private synchronized void switchLightSensor(boolean enable)
  {
    // Leaving daytime drops any queued change, so it cannot override the forced dark style.
    if ((this.pendingTask != null) && (!enable))
    {
      this.pendingTask.cancel();
      this.pendingTask = null;
    }
    if (!this.ignoreLightSensor)
    {
      // Registration changes only on a day/night transition; repeated timer results with the same
      // answer leave the sensor alone.
      boolean original = this.enabled;
      this.enabled = enable;
      if (this.enabled != original)
        if (!this.enabled)
          stopLightSensor();
        else if (this.started)
          startLightSensor();
    }
    // The style is forced only at night, giving 2, or when the sensor is ignored, giving 1 by day
    // and 2 by night; by day with the sensor active, readings decide.
    if ((!enable) || (this.ignoreLightSensor))
      setStyleMode(enable ? 1 : 2);
  }

  /**
   * Takes longitude first, then latitude.
   */
  public void updateLocation(double lng, double lat)
  {
    this.lastLat = lat;
    this.lastLng = lng;
  }

  public static abstract interface LightSensorListener
  {
    public abstract void onLightChanged(boolean paramBoolean);

    public abstract void onLightSensorChanged(float paramFloat);
  }

  /**
   * Delayed style change posted by onLightChanged. It runs on the handler thread and locks the
   * owner to line up with onLightChanged and switchLightSensor. It does nothing if cancelled or if
   * night disabled the sensor meanwhile.
   */
  final class StyleChangeTask
    implements Runnable
  {
    private LightSensorManager owner = LightSensorManager.this;
    private boolean cancelled = false;
    private int darkType;

    public StyleChangeTask(int darkType)
    {
      this.darkType = darkType;
    }

    public final int getDarkType()
    {
      return this.darkType;
    }

    public final void cancel()
    {
      this.cancelled = true;
    }

    public final void run()
    {
      try
      {
        synchronized (this.owner)
        {
          if ((!this.cancelled) && (this.owner.enabled))
            this.owner.setStyleMode(this.darkType);
          // Clears the owner's slot only if no newer task has replaced it, so onLightChanged can
          // queue the next change.
          if (this.owner.pendingTask == this)
            this.owner.pendingTask = null;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
