/*
 * Holds one wake lock event as immutable values and hands parceling to WakeLockEventCreator, which
 * writes the fields with SafeParcelWriter and rebuilds them through the constructor.
 * createFromParcel passes its values in the constructor's parameter order, so reordering the
 * parameters would silently swap same-typed values, such as the several strings or the ints
 * wakeLockType, eventType and deviceState. Only versionCode is public; the writer reads every
 * other field through its getter.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A wake lock event record that travels as a Parcelable through WakeLockEventCreator.
 */
public final class WakeLockEvent implements Parcelable {

  /**
   * Android finds the creator through this public static field named CREATOR when it unparcels an
   * event.
   */
  public static final WakeLockEventCreator CREATOR = new WakeLockEventCreator();

  /**
   * Written under id 1.
   */
  public final int versionCode;
  private final long timeMillis;
  private final int eventType;
  private final String wakeLockName;
  private final int wakeLockType;
  /**
   * The list is stored and returned as the same reference, so later changes made through it show
   * up in this event.
   */
  private final List<String> callingPackages;
  private final String eventKey;
  private final long elapsedRealtime;
  private final int deviceState;
  private final String secondaryWakeLockName;
  private final String hostPackage;
  /**
   * Written under id 15 as a 4-byte float; it defaults to 0.0F when the id is absent.
   */
  private final float beginPowerPercentage;
  private final long timeout;
  private final String codePackage;

  public WakeLockEvent(int versionCode, long timeMillis, int eventType, String wakeLockName,
                       int wakeLockType, List<String> callingPackages, String eventKey,
                       long elapsedRealtime, int deviceState, String secondaryWakeLockName,
                       String hostPackage, float beginPowerPercentage, long timeout,
                       String codePackage) {
    this.versionCode = versionCode;
    this.timeMillis = timeMillis;
    this.eventType = eventType;
    this.wakeLockName = wakeLockName;
    this.wakeLockType = wakeLockType;
    this.callingPackages = callingPackages;
    this.eventKey = eventKey;
    this.elapsedRealtime = elapsedRealtime;
    this.deviceState = deviceState;
    this.secondaryWakeLockName = secondaryWakeLockName;
    this.hostPackage = hostPackage;
    this.beginPowerPercentage = beginPowerPercentage;
    this.timeout = timeout;
    this.codePackage = codePackage;
  }

  public long getTimeMillis() {
    return timeMillis;
  }

  public int getEventType() {
    return eventType;
  }

  public String getWakeLockName() {
    return wakeLockName;
  }

  public String getSecondaryWakeLockName() {
    return secondaryWakeLockName;
  }

  public String getCodePackage() {
    return codePackage;
  }

  public int getWakeLockType() {
    return wakeLockType;
  }

  public List<String> getCallingPackages() {
    return callingPackages;
  }

  public String getEventKey() {
    return eventKey;
  }

  public long getElapsedRealtime() {
    return elapsedRealtime;
  }

  public int getDeviceState() {
    return deviceState;
  }

  public String getHostPackage() {
    return hostPackage;
  }

  public float getBeginPowerPercentage() {
    return beginPowerPercentage;
  }

  public long getTimeout() {
    return timeout;
  }

  @Override
  public int describeContents() {
    // 0 declares that the parceled form holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Delegates so that the id layout for writing sits in the same class as the reading code.
    WakeLockEventCreator.writeToParcel(this, dest, flags);
  }
}
