/*
 * Checks that ConnectionEvent and WakeLockEvent come back intact after writeToParcel followed by
 * their CREATOR. It also checks that the safe-parcel reader skips a field id it does not know and
 * throws when an object's stated size ends partway through a field. written() places marker
 * strings around the event, so reading "after" right after the creator shows that it consumed
 * exactly the event's bytes.
 */
package com.google.android.gms.common.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventParcelTest {

    /**
     * Returns the parcel positioned at the start of the event, just past the "before" marker.
     */
    private static Parcel written(android.os.Parcelable event) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("before");
        event.writeToParcel(parcel, 0);
        parcel.writeString("after");
        // Rewinds to the start so the parcel can be read back in the order it was written.
        parcel.setDataPosition(0);
        assertEquals("before", parcel.readString());
        return parcel;
    }

    @Test
    public void connectionEventRoundTripsThroughItsCreator() {
        // The null calling service checks that a null string comes back as null, and 1L << 40
        // checks that a value above 32 bits survives in a long field.
        ConnectionEvent sent = new ConnectionEvent(1, 1700000000123L, 2, "proc", null, "target",
                "svc", "trace", "key", 99L, 1L << 40);
        Parcel parcel = written(sent);
        ConnectionEvent got = ConnectionEvent.CREATOR.createFromParcel(parcel);
        // Reading "after" here shows that the creator stopped exactly at the end of the object.
        assertEquals("after", parcel.readString());

        assertEquals(1, got.versionCode);
        assertEquals(1700000000123L, got.getTimeMillis());
        assertEquals(2, got.getEventType());
        assertEquals("proc", got.getCallingProcess());
        assertNull(got.getCallingService());
        assertEquals(Arrays.asList("target", "svc", "trace", "key"),
                Arrays.asList(got.getTargetProcess(), got.getTargetService(), got.getStackTrace(),
                        got.getConnKey()));
        assertEquals(99L, got.getElapsedRealtime());
        assertEquals(1L << 40, got.getHeapAlloc());
        parcel.recycle();
    }

    @Test
    public void wakeLockEventRoundTripsThroughItsCreator() {
        // A null host package and 0.5F check a null string and a float among the other fields.
        WakeLockEvent sent = new WakeLockEvent(1, 5L, 7, "tag", 3, Arrays.asList("a", "b"), "host",
                8L, 14, "name", null, 0.5F, 16L, "extra");
        Parcel parcel = written(sent);
        WakeLockEvent got = WakeLockEvent.CREATOR.createFromParcel(parcel);
        assertEquals("after", parcel.readString());

        assertEquals(1, got.versionCode);
        assertEquals(5L, got.getTimeMillis());
        assertEquals(7, got.getEventType());
        assertEquals("tag", got.getWakeLockName());
        assertEquals(3, got.getWakeLockType());
        assertEquals(Arrays.asList("a", "b"), got.getCallingPackages());
        assertEquals("host", got.getEventKey());
        assertEquals(8L, got.getElapsedRealtime());
        assertEquals(14, got.getDeviceState());
        assertEquals("name", got.getSecondaryWakeLockName());
        assertNull(got.getHostPackage());
        // A delta of 0 means the float must come back exactly.
        assertEquals(0.5F, got.getBeginPowerPercentage(), 0F);
        assertEquals(16L, got.getTimeout());
        assertEquals("extra", got.getCodePackage());
        parcel.recycle();
    }

    @Test
    public void unknownIdsAreSkippedAndOverreadsRejected() {
        Parcel parcel = Parcel.obtain();
        // Opens the object; finishObjectHeader later fills in its size from the bytes written in
        // between.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // A string under id 3, which the reader must pass over: callingProcess stays null below.
        SafeParcelWriter.writeString(parcel, 3, "unknown", false);
        // Written after the unknown field, to show that reading resumes correctly past it; it
        // comes back as versionCode 4.
        SafeParcelWriter.writeInt(parcel, 1, 4);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        ConnectionEvent got = ConnectionEvent.CREATOR.createFromParcel(parcel);
        assertEquals(4, got.versionCode);
        assertNull(got.getCallingProcess());
        parcel.recycle();

        // An object whose stated size ends inside its last field.
        parcel = Parcel.obtain();
        start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 2, 5L);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // The size sits in the int just before start; overwriting it with 8 produces the short
        // object without re-encoding the fields.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(8);
        parcel.setDataPosition(0);
        try {
            // The creator must throw ParseException rather than read past the stated end.
            WakeLockEvent.CREATOR.createFromParcel(parcel);
            fail("overread accepted");
        } catch (SafeParcelReader.ParseException expected) {
        }
        parcel.recycle();
    }
}
