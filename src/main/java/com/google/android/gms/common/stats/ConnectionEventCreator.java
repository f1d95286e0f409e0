/*
 * Turns ConnectionEvent objects into the SafeParcel field layout and back. The static
 * writeToParcel writes each field under an id inside one object header. createFromParcel walks
 * those fields up to the object's end and builds the event. The two methods share only the id
 * numbering, so an added field needs the same id in both.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Creator for ConnectionEvent. The ids written in the static method must match the cases read in
 * createFromParcel(Parcel).
 */
public class ConnectionEventCreator implements Parcelable.Creator<ConnectionEvent> {

  static void writeToParcel(ConnectionEvent event, Parcel parcel, int flags) {
    // beginObjectHeader writes the object header with a 0 size and returns the position after it,
    // which finishObjectHeader needs to go back and fill in the size of everything written in
    // between.
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    // A fixed-size header carries its size in the high bits: id 1 with 4 bytes gives 0x00040001,
    // which the reader splits back into id 1 and size 4.
    SafeParcelWriter.writeInt(parcel, 1, event.versionCode);
    SafeParcelWriter.writeLong(parcel, 2, event.getTimeMillis());
    // With writeNull false a null string writes nothing at all, so the reader never meets id 4 and
    // callingProcess keeps its null default.
    SafeParcelWriter.writeString(parcel, 4, event.getCallingProcess(), false);
    SafeParcelWriter.writeString(parcel, 5, event.getCallingService(), false);
    SafeParcelWriter.writeString(parcel, 6, event.getTargetProcess(), false);
    SafeParcelWriter.writeString(parcel, 7, event.getTargetService(), false);
    SafeParcelWriter.writeString(parcel, 8, event.getStackTrace(), false);
    SafeParcelWriter.writeLong(parcel, 10, event.getElapsedRealtime());
    SafeParcelWriter.writeLong(parcel, 11, event.getHeapAlloc());
    SafeParcelWriter.writeInt(parcel, 12, event.getEventType());
    SafeParcelWriter.writeString(parcel, 13, event.getConnKey(), false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public ConnectionEvent createFromParcel(Parcel parcel) {
    // end is the position just past the object's data; the loop reads field headers until it
    // reaches it.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // These defaults hold for any field the parcel lacks, such as a null string the writer left
    // out.
    int versionCode = 0;
    long timeMillis = 0L;
    int eventType = 0;
    String callingProcess = null;
    String callingService = null;
    String targetProcess = null;
    String targetService = null;
    String stackTrace = null;
    String connKey = null;
    long elapsedRealtime = 0L;
    long heapAlloc = 0L;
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
          callingProcess = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          callingService = SafeParcelReader.createString(parcel, header);
          break;
        case 6:
          targetProcess = SafeParcelReader.createString(parcel, header);
          break;
        case 7:
          targetService = SafeParcelReader.createString(parcel, header);
          break;
        case 8:
          stackTrace = SafeParcelReader.createString(parcel, header);
          break;
        case 10:
          elapsedRealtime = SafeParcelReader.readLong(parcel, header);
          break;
        case 11:
          heapAlloc = SafeParcelReader.readLong(parcel, header);
          break;
        case 12:
          eventType = SafeParcelReader.readInt(parcel, header);
          break;
        case 13:
          connKey = SafeParcelReader.createString(parcel, header);
          break;
        // Skipping by the header's size leaves the position on the next header, so ids with no
        // case here do not stop the read.
        default:
          // unknown field
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    // Ending past end means a field's size ran over the object's bounds.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new ConnectionEvent(versionCode, timeMillis, eventType, callingProcess, callingService, targetProcess, targetService, stackTrace, connKey, elapsedRealtime, heapAlloc);
  }

  @Override
  public ConnectionEvent[] newArray(int size) {
    return new ConnectionEvent[size];
  }
}
