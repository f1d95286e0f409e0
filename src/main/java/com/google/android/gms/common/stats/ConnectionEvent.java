/*
 * Holds one connection event as immutable values and hands parceling to ConnectionEventCreator,
 * which writes the fields with SafeParcelWriter and rebuilds them through the constructor.
 * createFromParcel passes its values in the constructor's parameter order, so reordering the
 * parameters would silently swap same-typed values such as the strings. Only versionCode is
 * public; the writer reads every other field through its getter.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A connection event record that travels as a Parcelable through ConnectionEventCreator.
 */
public final class ConnectionEvent implements Parcelable {

  /**
   * Android finds the creator through this public static field named CREATOR when it unparcels an
   * event.
   */
  public static final ConnectionEventCreator CREATOR = new ConnectionEventCreator();

  /**
   * Written under id 1.
   */
  public final int versionCode;
  private final long timeMillis;
  private final int eventType;
  private final String callingProcess;
  private final String callingService;
  private final String targetProcess;
  private final String targetService;
  private final String stackTrace;
  private final String connKey;
  private final long elapsedRealtime;
  private final long heapAlloc;

  public ConnectionEvent(int versionCode, long timeMillis, int eventType, String callingProcess,
                         String callingService, String targetProcess, String targetService,
                         String stackTrace, String connKey, long elapsedRealtime, long heapAlloc) {
    this.versionCode = versionCode;
    this.timeMillis = timeMillis;
    this.eventType = eventType;
    this.callingProcess = callingProcess;
    this.callingService = callingService;
    this.targetProcess = targetProcess;
    this.targetService = targetService;
    this.stackTrace = stackTrace;
    this.connKey = connKey;
    this.elapsedRealtime = elapsedRealtime;
    this.heapAlloc = heapAlloc;
  }

  public long getTimeMillis() {
    return timeMillis;
  }

  public int getEventType() {
    return eventType;
  }

  public String getCallingProcess() {
    return callingProcess;
  }

  public String getCallingService() {
    return callingService;
  }

  public String getTargetProcess() {
    return targetProcess;
  }

  public String getTargetService() {
    return targetService;
  }

  public String getStackTrace() {
    return stackTrace;
  }

  public String getConnKey() {
    return connKey;
  }

  public long getHeapAlloc() {
    return heapAlloc;
  }

  public long getElapsedRealtime() {
    return elapsedRealtime;
  }

  @Override
  public int describeContents() {
    // 0 declares that the parceled form holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Delegates so that the id layout for writing sits in the same class as the reading code.
    ConnectionEventCreator.writeToParcel(this, dest, flags);
  }
}
