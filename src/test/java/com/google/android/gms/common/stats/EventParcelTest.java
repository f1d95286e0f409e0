package com.google.android.gms.common.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.zza;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventParcelTest {

    private static Parcel written(android.os.Parcelable event) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("before");
        event.writeToParcel(parcel, 0);
        parcel.writeString("after");
        parcel.setDataPosition(0);
        assertEquals("before", parcel.readString());
        return parcel;
    }

    @Test
    public void connectionEventRoundTripsThroughItsCreator() {
        ConnectionEvent sent = new ConnectionEvent(1, 1700000000123L, 2, "proc", null, "target",
                "svc", "trace", "key", 99L, 1L << 40);
        Parcel parcel = written(sent);
        ConnectionEvent got = (ConnectionEvent) ConnectionEvent.CREATOR.createFromParcel(parcel);
        assertEquals("after", parcel.readString());

        assertEquals(1, got.a);
        assertEquals(1700000000123L, got.a());
        assertEquals(2, got.b());
        assertEquals("proc", got.c());
        assertNull(got.d());
        assertEquals(Arrays.asList("target", "svc", "trace", "key"),
                Arrays.asList(got.e(), got.f(), got.g(), got.h()));
        assertEquals(99L, got.k());
        assertEquals(1L << 40, got.j());
        parcel.recycle();
    }

    @Test
    public void wakeLockEventRoundTripsThroughItsCreator() {
        WakeLockEvent sent = new WakeLockEvent(1, 5L, 7, "tag", 3, Arrays.asList("a", "b"), "host",
                8L, 14, "name", null, 0.5F, 16L, "extra");
        Parcel parcel = written(sent);
        WakeLockEvent got = (WakeLockEvent) WakeLockEvent.CREATOR.createFromParcel(parcel);
        assertEquals("after", parcel.readString());

        assertEquals(1, got.a);
        assertEquals(5L, got.a());
        assertEquals(7, got.b());
        assertEquals("tag", got.c());
        assertEquals(3, got.f());
        assertEquals(Arrays.asList("a", "b"), got.g());
        assertEquals("host", got.h());
        assertEquals(8L, got.j());
        assertEquals(14, got.k());
        assertEquals("name", got.d());
        assertNull(got.m());
        assertEquals(0.5F, got.n(), 0F);
        assertEquals(16L, got.o());
        assertEquals("extra", got.e());
        parcel.recycle();
    }

    @Test
    public void unknownIdsAreSkippedAndOverreadsRejected() {
        Parcel parcel = Parcel.obtain();
        int start = com.google.android.gms.common.internal.safeparcel.a_2.a(parcel);
        com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 3, "unknown", false);
        com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 1, 4);
        com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, start);
        parcel.setDataPosition(0);
        ConnectionEvent got = (ConnectionEvent) ConnectionEvent.CREATOR.createFromParcel(parcel);
        assertEquals(4, got.a);
        assertNull(got.c());
        parcel.recycle();

        // An object whose stated size ends inside its last field.
        parcel = Parcel.obtain();
        start = com.google.android.gms.common.internal.safeparcel.a_2.a(parcel);
        com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 2, 5L);
        com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, start);
        parcel.setDataPosition(start - 4);
        parcel.writeInt(8);
        parcel.setDataPosition(0);
        try {
            WakeLockEvent.CREATOR.createFromParcel(parcel);
            fail("overread accepted");
        } catch (zza.zza_2 expected) {
        }
        parcel.recycle();
    }
}
