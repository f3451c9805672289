/*
 * Works out, entirely within the constructor, sunrise and sunset on the GMT calendar day of the
 * given Date at a latitude and longitude in degrees. calculate() derives a Julian day and a
 * sidereal time, finds the sun's right ascension and declination at the start of that day and of
 * the next, and scans the 24 hours for sign changes of the sun's height relative to the rise/set
 * threshold. Crossings become GMT Dates, and a day with no crossing is flagged as polar day or
 * polar night. isDaytime compares the stored Date with these results. shiftByMargin edits the
 * stored Dates in place, so it must be called first to affect isDaytime.
 */
package com.norbelix.mobile.lbs.map.location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Computes sunrise and sunset (GMT) for a position and day and tells whether a moment is daytime.
 */
final class SunriseSunsetCalculator
{
  private Date sunrise;
  private Date sunset;
  private int julianInt;
  private int year;
  private int month;
  private int day;
  private int loopIndex;
  private int sign;
  private double hourLength;
  private double hourIndex;
  private double hourFraction;
  private double riseMinuteValue;
  private double setHourValue;
  private double riseHourValue;
  private double setMinuteValue;
  private double latitude;
  private double longitude;
  private double julianDay;
  private double monthOffset;
  private double centuryCorrection;
  private double timeOffset;
  private double prevRightAscension;
  private double hourRightAscension;
  private double sunRightAscension;
  private double prevDeclination;
  private double midDeclination;
  private double hourDeclination;
  private double sunDeclination;
  private double rightAscensionDelta;
  private double declinationDelta;
  private double hourAngle;
  private double midHourAngle;
  private double hourAngleEnd;
  private double siderealStart;
  private double siderealEnd;
  private double daysSinceEpoch;
  private double siderealTime;
  private double centuryTerm;
  private double altitudeStart;
  private double midAltitude;
  private double altitudeEnd;
  private double zenith;
  private double sinLatitude;
  private double cosLatitude;
  private boolean hasSunrise = false;
  private boolean hasSunset = false;
  /**
   * Set only when the scan finds no crossing: polarNight if the sun ends below the threshold,
   * otherwise polarDay.
   */
  private boolean polarDay = false;
  private boolean polarNight = false;
  private boolean daytime = false;
  private boolean riseFound = false;
  private boolean setFound = false;
  private boolean gregorian = false;
  private double raStart = 0.0D;
  private double raEnd = 0.0D;
  private double declinationStart = 0.0D;
  private double declinationEnd = 0.0D;
  private Date date;
  private SimpleDateFormat timeFormat;
  private SimpleDateFormat yearFormat;
  private SimpleDateFormat monthFormat;
  private SimpleDateFormat dayFormat;
  private TimeZone utc = TimeZone.getTimeZone("GMT");

  SunriseSunsetCalculator(double latitude, double longitude, Date date, double timeOffset)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    this.date = date;
    this.timeOffset = 0.0D;
    calculate();
  }

  /**
   * Every intermediate value is kept in fields; the constructor runs this once, and nothing
   * recomputes it.
   */
  private void calculate()
  {
    try
    {
      this.yearFormat = new SimpleDateFormat("yyyy");
      this.yearFormat.setLenient(false);
      this.yearFormat.setTimeZone(this.utc);
      this.monthFormat = new SimpleDateFormat("M");
      this.monthFormat.setLenient(false);
      this.monthFormat.setTimeZone(this.utc);
      this.dayFormat = new SimpleDateFormat("d");
      this.dayFormat.setLenient(false);
      this.dayFormat.setTimeZone(this.utc);
      // Year, month and day come from formatting the Date in GMT, so a local evening can already
      // fall on the next GMT day.
      this.year = Integer.parseInt(this.yearFormat.format(this.date));
      this.month = Integer.parseInt(this.monthFormat.format(this.date));
      this.day = Integer.parseInt(this.dayFormat.format(this.date));
      this.timeOffset /= 24.0D;
      this.timeOffset = (-this.timeOffset);
      // Longitude becomes a fraction of a full turn, so it adds directly to the sidereal time,
      // which is expressed in days.
      this.longitude /= 360.0D;
      if (this.year >= 1583)
        this.gregorian = true;
      // Julian day number from the civil date using floor arithmetic; for years from 1583 on, the
      // block below adds the Gregorian century correction.
      this.julianDay = (-Math.floor((Math.floor((this.month + 9.0D) / 12.0D) + this.year) * 7.0D / 4.0D) + Math.floor(this.month * 275.0D / 9.0D) + this.day + 1721027.0D + this.year * 367.0D);
      if (this.gregorian)
      {
        if (this.month - 9.0D < 0.0D)
          this.sign = -1;
        else
          this.sign = 1;
        this.monthOffset = Math.abs(this.month - 9.0D);
        this.centuryCorrection = (-Math.floor(0.75D * (1.0D + Math.floor(Math.floor(this.year + this.sign * Math.floor(this.monthOffset / 7.0D)) / 100.0D))));
        this.julianDay = (this.julianDay + this.centuryCorrection + 2.0D);
      }
      this.julianInt = ((int)this.julianDay - 1);
      // Days counted from Julian day 2451545, the J2000.0 epoch.
      this.daysSinceEpoch = (this.julianInt - 2451545.0D + 0.5D);
      // Centuries since that epoch plus one; it scales the small time-dependent terms in the sun
      // formulas.
      this.centuryTerm = (this.daysSinceEpoch / 36525.0D + 1.0D);
      // Sidereal time as a fraction of a day, longitude share included; the next two lines keep
      // only the fraction and turn it into radians.
      this.siderealTime = ((this.daysSinceEpoch * 8640184.813D / 36525.0D + 24110.5D + this.timeOffset * 86636.6D + this.longitude * 86400.0D) / 86400.0D);
      this.siderealTime -= Math.floor(this.siderealTime);
      this.siderealTime = (this.siderealTime * 2.0D * 3.141592653589793D);
      this.daysSinceEpoch += this.timeOffset;
      // Sun position at the start of this day and of the next one
      for (this.loopIndex = 0; this.loopIndex <= 1; this.loopIndex += 1)
      {
        // Two angles, each advancing by about one turn per 365.25 days, are reduced to their
        // fractional turn and scaled to radians; the sine and cosine series below derive the sun's
        // right ascension and declination from them.
        double raTemp1 = 0.779072D + 0.00273790931D * this.daysSinceEpoch;
        double aspc = 6.283185307179586D * (raTemp1 - Math.floor(raTemp1));
        double asp = 0.993126D + 0.0027377785D * this.daysSinceEpoch;
        asp = 6.283185307179586D * (asp - Math.floor(asp));
        raTemp1 = 0.39785D * Math.sin(aspc) - 0.01D * Math.sin(aspc - asp) + 0.00333D * Math.sin(aspc + asp) - 0.00021D * Math.sin(aspc) * this.centuryTerm;
        double raTemp2 = 1.0D - 0.03349D * Math.cos(asp) - 0.00014D * Math.cos(2.0D * aspc) + 8.0E-005D * Math.cos(aspc);
        double raTemp3 = (-0.0001D - 0.04129D * Math.sin(2.0D * aspc) + 0.03211D * Math.sin(asp) - 0.00104D * Math.sin(2.0D * aspc - asp) - 0.00035D * Math.sin(2.0D * aspc + asp) - 8e-005D * Math.sin(asp) * this.centuryTerm) / Math.sqrt(raTemp2 - raTemp1 * raTemp1);
        // atan(x / sqrt(1 - x²)) computes asin(x), here and again for the declination.
        this.sunRightAscension = aspc + Math.atan(raTemp3 / Math.sqrt(1.0D - raTemp3 * raTemp3));
        double declTemp = raTemp1 / Math.sqrt(raTemp2);
        this.sunDeclination = Math.atan(declTemp / Math.sqrt(1.0D - declTemp * declTemp));
        if (this.loopIndex == 0)
        {
          this.raStart = this.sunRightAscension;
          this.declinationStart = this.sunDeclination;
        }
        else
        {
          this.raEnd = this.sunRightAscension;
          this.declinationEnd = this.sunDeclination;
        }
        // The second pass evaluates the next day, which supplies the end point for interpolation.
        this.daysSinceEpoch += 1.0D;
      }
      // If right ascension passed 2π overnight, the end value is unwrapped so that hourly linear
      // interpolation moves forward, not backward.
      if (this.raEnd < this.raStart)
        this.raEnd += 6.283185307179586D;
      // Zenith angle in radians at which rise and set are counted; the height terms below subtract
      // its cosine, so zero means the sun sits exactly at that threshold.
      this.zenith = 1.5853349194640092D;
      this.sinLatitude = Math.sin(this.latitude * 3.141592653589793D / 180.0D);
      this.cosLatitude = Math.cos(this.latitude * 3.141592653589793D / 180.0D);
      this.prevRightAscension = this.raStart;
      this.prevDeclination = this.declinationStart;
      this.rightAscensionDelta = (this.raEnd - this.raStart);
      this.declinationDelta = (this.declinationEnd - this.declinationStart);
      // Sidereal angle in radians gained per hour of clock time, used to advance the hour angle.
      this.hourLength = 0.26251616834300473D;
      // 99 marks a rise or set time not yet found.
      this.riseHourValue = 99.0D;
      this.riseMinuteValue = 99.0D;
      this.setHourValue = 99.0D;
      this.setMinuteValue = 99.0D;
      this.altitudeStart = 0.0D;
      this.altitudeEnd = 0.0D;
      // Hour by hour, look for a sign change of the sun's altitude and interpolate it quadratically
      for (this.loopIndex = 0; this.loopIndex < 24; this.loopIndex += 1)
      {
        this.hourIndex = this.loopIndex;
        this.hourFraction = ((this.hourIndex + 1.0D) / 24.0D);
        // Right ascension and declination interpolated linearly to the end of hour loopIndex.
        this.hourRightAscension = (this.raStart + this.hourFraction * this.rightAscensionDelta);
        this.hourDeclination = (this.declinationStart + this.hourFraction * this.declinationDelta);
        this.siderealStart = (this.siderealTime + this.hourIndex * this.hourLength);
        this.siderealEnd = (this.siderealStart + this.hourLength);
        this.hourAngle = (this.siderealStart - this.prevRightAscension);
        this.hourAngleEnd = (this.siderealEnd - this.hourRightAscension);
        this.midHourAngle = ((this.hourAngleEnd + this.hourAngle) / 2.0D);
        this.midDeclination = ((this.hourDeclination + this.prevDeclination) / 2.0D);
        // Only the first hour computes its starting height; each later hour reuses the previous
        // hour's end.
        if (this.loopIndex == 0)
          this.altitudeStart = (this.sinLatitude * Math.sin(this.prevDeclination) + this.cosLatitude * Math.cos(this.prevDeclination) * Math.cos(this.hourAngle) - Math.cos(this.zenith));
        else
          this.altitudeStart = this.altitudeEnd;
        this.altitudeEnd = (this.sinLatitude * Math.sin(this.hourDeclination) + this.cosLatitude * Math.cos(this.hourDeclination) * Math.cos(this.hourAngleEnd) - Math.cos(this.zenith));
        // True when the height changes sign within this hour.
        if (!(((this.altitudeStart >= 0.0D) && (this.altitudeEnd >= 0.0D)) || ((this.altitudeStart < 0.0D) && (this.altitudeEnd < 0.0D))))
        {
          this.midAltitude = (this.sinLatitude * Math.sin(this.midDeclination) + this.cosLatitude * Math.cos(this.midDeclination) * Math.cos(this.midHourAngle) - Math.cos(this.zenith));
          // Quadratic through (0, start), (0.5, mid) and (1, end): c = start, a + b + c = end and
          // a/4 + b/2 + c = mid, solved for a and b.
          double quadA = 2.0D * this.altitudeEnd - 4.0D * this.midAltitude + 2.0D * this.altitudeStart;
          double quadB = 4.0D * this.midAltitude - 3.0D * this.altitudeStart - this.altitudeEnd;
          double quadC = this.altitudeStart;
          double quadDiscriminant = quadB * quadB - 4.0D * quadA * quadC;
          // An hour with a negative discriminant records nothing, and so does a crossing that
          // starts exactly at zero height, because the rise and set tests below are strict.
          if (!(quadDiscriminant < 0.0D))
          {
            double quadRoot = Math.sqrt(quadDiscriminant);
            this.riseFound = false;
            this.setFound = false;
            if ((this.altitudeStart < 0.0D) && (this.altitudeEnd > 0.0D))
            {
              this.riseFound = true;
              this.hasSunrise = true;
            }
            if ((this.altitudeStart > 0.0D) && (this.altitudeEnd < 0.0D))
            {
              this.setFound = true;
              this.hasSunset = true;
            }
            // Takes the root that lies within [0, 1] of the hour, and tries the other root if the
            // first falls outside.
            double zeroVal = (-quadB + quadRoot) / (2.0D * quadA);
            if ((zeroVal > 1.0D) || (zeroVal < 0.0D))
              zeroVal = (-quadB - quadRoot) / (2.0D * quadA);
            // If the day holds several crossings of one kind, the last one found is kept.
            if (this.riseFound)
            {
              // Adding 1/120 h, half a minute, rounds to the nearest minute. Example: hourIndex 6
              // and root 0.76 give 6.7683, so 6 h and floor(0.7683 × 60) = 46 min, with the 45.6
              // minutes rounded up.
              this.riseHourValue = Math.floor(this.hourIndex + zeroVal + 1.0D / 120.0D);
              this.riseMinuteValue = Math.floor((this.hourIndex + zeroVal + 1.0D / 120.0D - this.riseHourValue) * 60.0D);
            }
            if (this.setFound)
            {
              this.setHourValue = Math.floor(this.hourIndex + zeroVal + 1.0D / 120.0D);
              this.setMinuteValue = Math.floor((this.hourIndex + zeroVal + 1.0D / 120.0D - this.setHourValue) * 60.0D);
            }
          }
          this.prevRightAscension = this.hourRightAscension;
          this.prevDeclination = this.hourDeclination;
        }
        else
        {
          this.prevRightAscension = this.hourRightAscension;
          this.prevDeclination = this.hourDeclination;
        }
      }
      // With no crossing, the sign of the height at the end of the last hour decides between polar
      // night and polar day.
      if ((!this.hasSunrise) && (!this.hasSunset))
      {
        if (this.altitudeEnd < 0.0D)
          this.polarNight = true;
        else
          this.polarDay = true;
      }
      // The parsed strings name GMT, so the Dates hold that instant whatever the device time zone.
      this.timeFormat = new SimpleDateFormat("d M yyyy HH:mm z");
      if (this.hasSunrise)
        this.sunrise = this.timeFormat.parse(this.day + " " + this.month + " " + this.year + " " + (int)this.riseHourValue + ":" + (int)this.riseMinuteValue + " GMT");
      if (this.hasSunset)
        this.sunset = this.timeFormat.parse(this.day + " " + this.month + " " + this.year + " " + (int)this.setHourValue + ":" + (int)this.setMinuteValue + " GMT");
    }
    catch (ParseException pe)
    {
      System.out.println("nCannot parse date");
      System.out.println(pe);
      System.exit(1);
    }
  }

  public final Date getSunrise()
  {
    // Returns the stored Date object itself, which shiftByMargin also mutates, or null when no
    // sunrise was found.
    if (this.hasSunrise)
      return this.sunrise;
    return null;
  }

  public final Date getSunset()
  {
    if (this.hasSunset)
      return this.sunset;
    return null;
  }

  public final boolean isDaytime()
  {
    if ((this.hasSunrise) && (this.hasSunset))
    {
      // When sunrise precedes sunset, day runs from sunrise inclusive to sunset exclusive.
      // Otherwise it runs from sunrise to the end of the date or from its start to sunset.
      // Example: with sunrise at 22:00 and sunset at 10:00 GMT, 23:00 and 09:00 count as day and
      // 12:00 as night.
      if (this.sunrise.before(this.sunset))
      {
        if ((this.date.after(this.sunrise)) || (this.date.equals(this.sunrise)))
        {
          if (this.date.before(this.sunset))
            this.daytime = true;
          else
            this.daytime = false;
        }
        else
          this.daytime = false;
      }
      else if ((this.date.after(this.sunrise)) || (this.date.equals(this.sunrise)))
      {
        this.daytime = true;
      }
      else if (this.date.before(this.sunset))
        this.daytime = true;
      else
        this.daytime = false;
    }
    else if (this.polarDay)
      this.daytime = true;
    else if (this.polarNight)
      this.daytime = false;
    else if (this.hasSunrise)
    {
      // With only a sunrise found, day begins at it; with only a sunset, day ends at it.
      if (this.date.before(this.sunrise))
        this.daytime = false;
      else
        this.daytime = true;
    }
    else if (this.hasSunset)
    {
      if (this.date.before(this.sunset))
        this.daytime = true;
      else
        this.daytime = false;
    }
    else
      this.daytime = false;
    return this.daytime;
  }

  // Widens the daytime window by 15 minutes on each side.
  public final void shiftByMargin()
  {
    // 15 minutes in milliseconds. The Dates change in place, so holders of the getters' results
    // see the shift, and every further call widens the window again.
    long shift = 900000L;
    if (this.sunset != null)
      this.sunset.setTime(this.sunset.getTime() + shift);
    if (this.sunrise != null)
      this.sunrise.setTime(this.sunrise.getTime() - shift);
  }
}
