package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Creator for ConnectionEvent. The ids written in the static method must match the cases read in
 * a(Parcel).
 */
public class a_2 implements Parcelable.Creator {

  /**
   * Ids 3 and 9 are never written and flags is not read. The value from the first call is passed
   * back in the last call, so every field write must stay between them.
   */
  static void a(ConnectionEvent event, Parcel parcel, int flags) {
    int start = com.google.android.gms.common.internal.safeparcel.a_2.a(parcel);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 1, event.a);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 2, event.a());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 4, event.c(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 5, event.d(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 6, event.e(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 7, event.f(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 8, event.g(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 10, event.k());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 11, event.j());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 12, event.b());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 13, event.h(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, start);
  }

  /**
   * Ids may arrive in any order, and any id not present leaves its 0 or null default.
   */
  public ConnectionEvent a(Parcel parcel) {
    int end = zza.b(parcel);
    int field1 = 0;
    long field2 = 0L;
    int field12 = 0;
    String field4 = null;
    String field5 = null;
    String field6 = null;
    String field7 = null;
    String field8 = null;
    String field13 = null;
    long field10 = 0L;
    long field11 = 0L;
    // Each case must read the same kind of value written under its id: int for 1 and 12, long for
    // 2, 10 and 11, and strings for the rest.
    while (parcel.dataPosition() < end) {
      int header = zza.a(parcel);
      switch (zza.a(header)) {
        case 1:
          field1 = zza.d(parcel, header);
          break;
        case 2:
          field2 = zza.e(parcel, header);
          break;
        case 4:
          field4 = zza.m(parcel, header);
          break;
        case 5:
          field5 = zza.m(parcel, header);
          break;
        case 6:
          field6 = zza.m(parcel, header);
          break;
        case 7:
          field7 = zza.m(parcel, header);
          break;
        case 8:
          field8 = zza.m(parcel, header);
          break;
        case 10:
          field10 = zza.e(parcel, header);
          break;
        case 11:
          field11 = zza.e(parcel, header);
          break;
        case 12:
          field12 = zza.d(parcel, header);
          break;
        case 13:
          field13 = zza.m(parcel, header);
          break;
        // Ids with no case here, such as 3 or 9, reach this branch.
        default:
          // unknown field
          zza.b(parcel, header);
          break;
      }
    }
    // A position past end means a field ran beyond this object's data, so it throws instead of
    // returning a partly read event.
    if (parcel.dataPosition() != end)
      throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    // Arguments follow the constructor's order, not id order: id 12 comes third and id 13 ninth,
    // ahead of 10 and 11.
    return new ConnectionEvent(field1, field2, field12, field4, field5, field6, field7, field8, field13, field10, field11);
  }

  /**
   * Returns an array of nulls of the requested length.
   */
  public ConnectionEvent[] a(int size) {
    return new ConnectionEvent[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    return a(parcel);
  }

  @Override
  public Object[] newArray(int size) {
    return a(size);
  }
}
