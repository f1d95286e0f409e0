package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A connection event record that travels as a Parcelable through a_2. Fields are named by the id
 * they are written under.
 */
public final class ConnectionEvent implements Parcelable {

  public static final a_2 CREATOR = new a_2();

  /**
   * Written under id 1.
   */
  public final int a;
  private final long field2;
  private final int field12;
  private final String field4;
  private final String field5;
  private final String field6;
  private final String field7;
  private final String field8;
  private final String field13;
  private final long field10;
  private final long field11;

  public ConnectionEvent(int field1, long field2, int field12, String field4, String field5,
                         String field6, String field7, String field8, String field13,
                         long field10, long field11) {
    this.a = field1;
    this.field2 = field2;
    this.field12 = field12;
    this.field4 = field4;
    this.field5 = field5;
    this.field6 = field6;
    this.field7 = field7;
    this.field8 = field8;
    this.field13 = field13;
    this.field10 = field10;
    this.field11 = field11;
  }

  public long a() {
    return field2;
  }

  public int b() {
    return field12;
  }

  public String c() {
    return field4;
  }

  public String d() {
    return field5;
  }

  public String e() {
    return field6;
  }

  public String f() {
    return field7;
  }

  public String g() {
    return field8;
  }

  public String h() {
    return field13;
  }

  public long j() {
    return field11;
  }

  public long k() {
    return field10;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    a_2.a(this, dest, flags);
  }
}
