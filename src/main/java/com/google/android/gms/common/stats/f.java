package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

import java.util.ArrayList;

/**
 * Creator for WakeLockEvent. The ids written in the static method must match the cases read in
 * a(Parcel).
 */
public class f implements Parcelable.Creator {

  /**
   * Ids 3, 7 and 9 are never written and flags is not read. The value from the first call is
   * passed back in the last call, so every field write must stay between them.
   */
  static void a(WakeLockEvent event, Parcel parcel, int flags) {
    int start = com.google.android.gms.common.internal.safeparcel.a_2.a(parcel);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 1, event.a);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 2, event.a());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 4, event.c(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 5, event.f());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 6, event.g(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 8, event.j());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 10, event.d(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 11, event.b());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 12, event.h(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 13, event.m(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 14, event.k());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 15, event.n());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 16, event.o());
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 17, event.e(), false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, start);
  }

  /**
   * Ids may arrive in any order, and any id not present leaves its 0, 0.0F or null default.
   */
  public WakeLockEvent a(Parcel parcel) {
    int end = zza.b(parcel);
    int field1 = 0;
    long field2 = 0L;
    int field11 = 0;
    String field4 = null;
    int field5 = 0;
    ArrayList<String> field6 = null;
    String field12 = null;
    long field8 = 0L;
    int field14 = 0;
    String field10 = null;
    String field13 = null;
    float field15 = 0.0F;
    long field16 = 0L;
    String field17 = null;
    // Each case must read the same kind of value written under its id: int for 1, 5, 11 and 14,
    // long for 2, 8 and 16, a float for 15, a string list for 6, and strings for the rest.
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
          field5 = zza.d(parcel, header);
          break;
        case 6:
          field6 = zza.y(parcel, header);
          break;
        case 8:
          field8 = zza.e(parcel, header);
          break;
        case 10:
          field10 = zza.m(parcel, header);
          break;
        case 11:
          field11 = zza.d(parcel, header);
          break;
        case 12:
          field12 = zza.m(parcel, header);
          break;
        case 13:
          field13 = zza.m(parcel, header);
          break;
        case 14:
          field14 = zza.d(parcel, header);
          break;
        case 15:
          field15 = zza.h(parcel, header);
          break;
        case 16:
          field16 = zza.e(parcel, header);
          break;
        case 17:
          field17 = zza.m(parcel, header);
          break;
        // Ids with no case here, such as 3, 7 or 9, reach this branch.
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
    // Arguments follow the constructor's order, not id order: 1, 2, 11, 4, 5, 6, 12, 8, 14, 10,
    // 13, 15, 16, 17.
    return new WakeLockEvent(field1, field2, field11, field4, field5, field6, field12, field8, field14, field10, field13, field15, field16, field17);
  }

  /**
   * Returns an array of nulls of the requested length.
   */
  public WakeLockEvent[] a(int size) {
    return new WakeLockEvent[size];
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
