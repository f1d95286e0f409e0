package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Reads the field layout that SafeParcelWriter writes: a header int (field id in the low 16 bits,
 * size in the high 16 bits, or 0xFFFF and the size in the next int), then the value. A field of
 * size 0 is a null value.
 */
public class SafeParcelReader {

  /**
   * Thrown when the data does not fit the layout.
   */
  public static class ParseException extends RuntimeException {
    public ParseException(String message, Parcel parcel) {
      super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
  }

  /**
   * Reads the next field header.
   */
  public static int readHeader(Parcel parcel) {
    return parcel.readInt();
  }

  /**
   * The field id of a header.
   */
  public static int getFieldId(int header) {
    return header & 0xFFFF;
  }

  /**
   * Reads an object's header and returns the position where its data ends.
   */
  public static int validateObjectHeader(Parcel parcel) {
    int header = readHeader(parcel);
    int size = size(parcel, header);
    int start = parcel.dataPosition();
    if (getFieldId(header) != SafeParcelWriter.OBJECT_ID) {
      throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header),
              parcel);
    }
    int end = start + size;
    if (end < start || end > parcel.dataSize()) {
      throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
    }
    return end;
  }

  /**
   * Skips a field this reader has no case for.
   */
  public static void skipUnknownField(Parcel parcel, int header) {
    int size = size(parcel, header);
    parcel.setDataPosition(parcel.dataPosition() + size);
  }

  public static int readInt(Parcel parcel, int header) {
    checkSize(parcel, header, 4);
    return parcel.readInt();
  }

  public static long readLong(Parcel parcel, int header) {
    checkSize(parcel, header, 8);
    return parcel.readLong();
  }

  public static float readFloat(Parcel parcel, int header) {
    checkSize(parcel, header, 4);
    return parcel.readFloat();
  }

  public static String createString(Parcel parcel, int header) {
    int size = size(parcel, header);
    int start = parcel.dataPosition();
    if (size == 0) {
      return null;
    }
    String value = parcel.readString();
    parcel.setDataPosition(start + size);
    return value;
  }

  public static ArrayList<String> createStringList(Parcel parcel, int header) {
    int size = size(parcel, header);
    int start = parcel.dataPosition();
    if (size == 0) {
      return null;
    }
    ArrayList<String> value = parcel.createStringArrayList();
    parcel.setDataPosition(start + size);
    return value;
  }

  private static int size(Parcel parcel, int header) {
    if ((header & SafeParcelWriter.SIZE_FOLLOWS) == SafeParcelWriter.SIZE_FOLLOWS) {
      return parcel.readInt();
    }
    return header >>> 16;
  }

  private static void checkSize(Parcel parcel, int header, int expected) {
    int size = size(parcel, header);
    if (size != expected) {
      throw new ParseException("Expected size " + expected + " got " + size + " (0x"
              + Integer.toHexString(size) + ")", parcel);
    }
  }
}
