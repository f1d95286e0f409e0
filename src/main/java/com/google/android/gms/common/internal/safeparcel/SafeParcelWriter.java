package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.List;

/**
 * Writes objects in the field layout that SafeParcelReader reads. Every field starts with an int
 * header whose low 16 bits are the field id and whose high 16 bits are the field's size in bytes.
 * Variable-size fields put 0xFFFF there and the size in the next int. An object is the same, under
 * id 0x4F45.
 */
public class SafeParcelWriter {

  static final int OBJECT_ID = 0x4F45;
  static final int SIZE_FOLLOWS = 0xFFFF0000;

  /**
   * Starts an object and returns the position that the closing call
   * finishObjectHeader(parcel, start) takes.
   */
  public static int beginObjectHeader(Parcel parcel) {
    return beginField(parcel, OBJECT_ID);
  }

  /**
   * Ends the object that beginObjectHeader(parcel) started at start, writing its size.
   */
  public static void finishObjectHeader(Parcel parcel, int start) {
    endField(parcel, start);
  }

  public static void writeInt(Parcel parcel, int id, int value) {
    parcel.writeInt(4 << 16 | id);
    parcel.writeInt(value);
  }

  public static void writeLong(Parcel parcel, int id, long value) {
    parcel.writeInt(8 << 16 | id);
    parcel.writeLong(value);
  }

  public static void writeFloat(Parcel parcel, int id, float value) {
    parcel.writeInt(4 << 16 | id);
    parcel.writeFloat(value);
  }

  /**
   * A null value is left out, or written as an empty field when writeNull is set.
   */
  public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
    if (value == null) {
      writeNull(parcel, id, writeNull);
      return;
    }
    int start = beginField(parcel, id);
    parcel.writeString(value);
    endField(parcel, start);
  }

  public static void writeStringList(Parcel parcel, int id, List<String> value, boolean writeNull) {
    if (value == null) {
      writeNull(parcel, id, writeNull);
      return;
    }
    int start = beginField(parcel, id);
    parcel.writeStringList(value);
    endField(parcel, start);
  }

  private static void writeNull(Parcel parcel, int id, boolean writeNull) {
    if (writeNull) {
      parcel.writeInt(id);
    }
  }

  private static int beginField(Parcel parcel, int id) {
    parcel.writeInt(SIZE_FOLLOWS | id);
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  private static void endField(Parcel parcel, int start) {
    int end = parcel.dataPosition();
    parcel.setDataPosition(start - 4);
    parcel.writeInt(end - start);
    parcel.setDataPosition(end);
  }
}
