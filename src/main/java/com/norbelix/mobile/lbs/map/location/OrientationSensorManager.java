/*
 * Turns sensor output into compass headings in degrees for an InnSensorListener. start() registers
 * sensor type 3 if the device lists one; otherwise it registers types 1 and 2, whose readings feed
 * SensorManager.getRotationMatrix as gravity and geomagnetic vectors. Every heading goes through
 * fireAngleChangedEvent, which smooths it against lastAzimuth and notifies only when the smoothed
 * heading has moved by at least angleThreshold degrees, optionally offset by the display rotation.
 */
package com.norbelix.mobile.lbs.map.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class OrientationSensorManager
  implements SensorEventListener
{
  private Context context;
  private SensorManager sensorManager;
  private Sensor accelerometer;
  private Sensor magnetometer;
  private Sensor orientationSensor;
  private InnSensorListener listener = null;
  private float[] accelerometerValues = new float[3];
  private float[] magneticValues = new float[3];
  /**
   * getRotationMatrix fills these 16 entries as a 4x4 matrix, which getOrientation also accepts.
   */
  private float[] rotationMatrix = new float[16];
  private float[] remappedMatrix = null;
  private float[] orientationAngles = new float[3];
  /**
   * Weight of the new reading in lowPassFilter; 0.8 moves most of the way toward it.
   */
  private float lowPassAlpha = 0.8F;
  private float angleThreshold = 2.0F;
  protected float lastAzimuth = 0.0F;
  /**
   * Sampling period in microseconds for registerListener; it takes effect only if set before
   * start.
   */
  public int samplePeriod = 300000;
  private boolean started = false;
  public boolean adjustDisplayRotation = true;

  public OrientationSensorManager(Context c)
  {
    this.sensorManager = ((SensorManager)c.getSystemService("sensor"));
    this.context = c;
  }

  private void fireAngleChangedEvent(float angle)
  {
    if (this.listener == null)
      return;
    // The smoothed value only gates the event and becomes the new lastAzimuth; the listener
    // receives the raw angle.
    float temp = lowPassFilter(this.lastAzimuth, angle);
    float f = temp - this.lastAzimuth;
    if (f > 180.0F)
      f -= 360.0F;
    else if (f < -180.0F)
      f += 360.0F;
    // Example: with lastAzimuth 350 and a raw 10, the smoothed value is 6 and the wrapped
    // difference 16, so the change is reported and lastAzimuth becomes 6.
    if (Math.abs(f) < this.angleThreshold)
      return;
    this.lastAzimuth = temp;
    if (this.adjustDisplayRotation)
    {
      Context context = this.context;
      if ((context instanceof Activity))
      {
        // getRotation gives 0 to 3 quarter turns, and the sum is not wrapped, so 300 with rotation
        // 1 is reported as 390.
        int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
        angle += rotation * 90;
      }
    }
    try
    {
      this.listener.onCompassDirectionChanged(angle);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Moves from last toward current by lowPassAlpha of the shortest signed arc, then wraps into [0,
   * 360). Example: last 350 and current 10 give a delta of 20 and a result of 366, which wraps to
   * 6.
   */
  protected float lowPassFilter(float last, float current)
  {
    float delta = current - last;
    if (delta > 180.0F)
      delta -= 360.0F;
    else if (delta < -180.0F)
      delta += 360.0F;
    float result = last + this.lowPassAlpha * delta;
    result %= 360.0F;
    if (result < 0.0F)
      result += 360.0F;
    return result;
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  public void onSensorChanged(SensorEvent event)
  {
    switch (event.sensor.getType())
    {
    case 3:
      // Type 3 delivers the heading in degrees in values[0], and it is used directly.
      fireAngleChangedEvent(event.values[0]);
      return;
    case 1:
      this.accelerometerValues[0] = event.values[0];
      this.accelerometerValues[1] = event.values[1];
      this.accelerometerValues[2] = event.values[2];
      break;
    case 2:
      this.magneticValues[0] = event.values[0];
      this.magneticValues[1] = event.values[1];
      this.magneticValues[2] = event.values[2];
      break;
    default:
      return;
    }
    if ((this.accelerometerValues == null) || (this.magneticValues == null))
      return;
    // Until both types have reported, one array still holds zeros and getRotationMatrix can return
    // false, in which case nothing is fired.
    boolean isGetMatrix = SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelerometerValues, this.magneticValues);
    if (isGetMatrix)
    {
      SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);
      // The azimuth from getOrientation is in radians from -π to π; normalizeAngle moves it into
      // [0, 2π) before the conversion to degrees.
      fireAngleChangedEvent((float)Math.toDegrees(normalizeAngle(this.orientationAngles[0])));
    }
  }

  public void start(InnSensorListener listener)
  {
    this.listener = listener;
    // A repeated start only replaces the listener, so the sensors are registered once.
    if (this.started)
      return;
    try
    {
      List<Sensor> sensorList = this.sensorManager.getSensorList(3);
      if ((sensorList != null) && (sensorList.size() > 0))
      {
        this.orientationSensor = this.sensorManager.getDefaultSensor(3);
        this.sensorManager.registerListener(this, this.orientationSensor, this.samplePeriod);
      }
      else
      {
        this.accelerometer = this.sensorManager.getDefaultSensor(1);
        this.magnetometer = this.sensorManager.getDefaultSensor(2);
        this.sensorManager.registerListener(this, this.accelerometer, this.samplePeriod);
        this.sensorManager.registerListener(this, this.magnetometer, this.samplePeriod);
      }
      // Set only after registration succeeds, so a failed start can be retried.
      this.started = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void stop()
  {
    // Acts only while a listener is set, so a second stop returns at once.
    if (this.listener == null)
      return;
    try
    {
      this.listener = null;
      if (this.accelerometer != null)
        this.sensorManager.unregisterListener(this, this.accelerometer);
      if (this.magnetometer != null)
        this.sensorManager.unregisterListener(this, this.magnetometer);
      if (this.orientationSensor != null)
        this.sensorManager.unregisterListener(this, this.orientationSensor);
      this.started = false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Wraps radians into [0, 2π); for example, -π/2 becomes 3π/2.
   */
  public static float normalizeAngle(float a)
  {
    double mod = 6.283185307179586D;
    a = (float)(a % mod);
    return (float)(a < 0.0F ? a + mod : a);
  }

  public static abstract interface InnSensorListener
  {
    public abstract void onCompassDirectionChanged(float paramFloat);
  }
}
