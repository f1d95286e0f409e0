/*
 * Turns WakeLockEvent objects into the SafeParcel field layout and back, the same way as the other
 * event creators. writeToParcel frames ints, longs, a float, strings and a string list under their
 * ids in one object header. createFromParcel reads headers until the object's end, dispatching on
 * each id to the matching reader call. Each id's reader call must fit its writer call, since
 * fixed-size reads check the size in the header. Fields the writer omits keep their defaults, and
 * unknown ids are skipped.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * Creator for WakeLockEvent. The ids written in the static method must match the cases read in
 * createFromParcel(Parcel).
 */
public class WakeLockEventCreator implements Parcelable.Creator<WakeLockEvent> {

  static void writeToParcel(WakeLockEvent event, Parcel parcel, int flags) {
    // The returned start must reach finishObjectHeader below, which writes the object's total size
    // back into the header.
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, event.versionCode);
    SafeParcelWriter.writeLong(parcel, 2, event.getTimeMillis());
    SafeParcelWriter.writeString(parcel, 4, event.getWakeLockName(), false);
    SafeParcelWriter.writeInt(parcel, 5, event.getWakeLockType());
    // A null callingPackages list is left out under writeNull false, so id 6 never appears and the
    // reader's list stays null.
    SafeParcelWriter.writeStringList(parcel, 6, event.getCallingPackages(), false);
    SafeParcelWriter.writeLong(parcel, 8, event.getElapsedRealtime());
    SafeParcelWriter.writeString(parcel, 10, event.getSecondaryWakeLockName(), false);
    SafeParcelWriter.writeInt(parcel, 11, event.getEventType());
    SafeParcelWriter.writeString(parcel, 12, event.getEventKey(), false);
    SafeParcelWriter.writeString(parcel, 13, event.getHostPackage(), false);
    SafeParcelWriter.writeInt(parcel, 14, event.getDeviceState());
    // The float goes out with size 4 in its header, the size that readFloat's check demands; any
    // other size makes the reader throw ParseException.
    SafeParcelWriter.writeFloat(parcel, 15, event.getBeginPowerPercentage());
    SafeParcelWriter.writeLong(parcel, 16, event.getTimeout());
    SafeParcelWriter.writeString(parcel, 17, event.getCodePackage(), false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public WakeLockEvent createFromParcel(Parcel parcel) {
    // end marks where this object's data stops; every field read below must finish by then.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Each local starts at the value the event gets when its id is missing from the parcel.
    int versionCode = 0;
    long timeMillis = 0L;
    int eventType = 0;
    String wakeLockName = null;
    int wakeLockType = 0;
    ArrayList<String> callingPackages = null;
    String eventKey = null;
    long elapsedRealtime = 0L;
    int deviceState = 0;
    String secondaryWakeLockName = null;
    String hostPackage = null;
    float beginPowerPercentage = 0.0F;
    long timeout = 0L;
    String codePackage = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          versionCode = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          timeMillis = SafeParcelReader.readLong(parcel, header);
          break;
        case 4:
          wakeLockName = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          wakeLockType = SafeParcelReader.readInt(parcel, header);
          break;
        case 6:
          callingPackages = SafeParcelReader.createStringList(parcel, header);
          break;
        case 8:
          elapsedRealtime = SafeParcelReader.readLong(parcel, header);
          break;
        case 10:
          secondaryWakeLockName = SafeParcelReader.createString(parcel, header);
          break;
        case 11:
          eventType = SafeParcelReader.readInt(parcel, header);
          break;
        case 12:
          eventKey = SafeParcelReader.createString(parcel, header);
          break;
        case 13:
          hostPackage = SafeParcelReader.createString(parcel, header);
          break;
        case 14:
          deviceState = SafeParcelReader.readInt(parcel, header);
          break;
        case 15:
          beginPowerPercentage = SafeParcelReader.readFloat(parcel, header);
          break;
        case 16:
          timeout = SafeParcelReader.readLong(parcel, header);
          break;
        case 17:
          codePackage = SafeParcelReader.createString(parcel, header);
          break;
        // Moving past the field by its size keeps the reader aligned on the next header.
        default:
          // unknown field
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    // A position past end means some field's size ran beyond the object, so the parcel is rejected
    // rather than read further.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    // The constructor takes its arguments in its own order, not in field-id order, so an added
    // field must be placed by position here.
    return new WakeLockEvent(versionCode, timeMillis, eventType, wakeLockName, wakeLockType, callingPackages, eventKey, elapsedRealtime, deviceState, secondaryWakeLockName, hostPackage, beginPowerPercentage, timeout, codePackage);
  }

  @Override
  public WakeLockEvent[] newArray(int size) {
    return new WakeLockEvent[size];
  }
}
