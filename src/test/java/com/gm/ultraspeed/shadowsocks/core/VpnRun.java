package com.gm.ultraspeed.shadowsocks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tun.ShadowVpnServiceBuilder;

/** LocalVpnService started as startService starts it, with what its listeners hear on the main thread. */
class VpnRun implements LocalVpnService.onStatusChangedListener {

    final List<Boolean> statuses = new ArrayList<>();
    final ServiceController<LocalVpnService> controller;

    VpnRun() {
        ShadowVpnServiceBuilder.reset();
        LocalVpnService.addOnStatusChangedListener(this);
        controller = Robolectric.buildService(LocalVpnService.class).create().startCommand(0, 1);
    }

    /** Waits for the listeners to have heard exactly these isRunning values, in order. */
    void await(Boolean... expected) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10000;
             statuses.size() < expected.length && System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), statuses);
    }

    /** Stops the service the way onDestroy does and waits for its end. */
    void stop() throws InterruptedException {
        controller.get().disconnectVPN();
        for (long deadline = System.currentTimeMillis() + 10000; !statuses.contains(false); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalVpnService.removeOnStatusChangedListener(this);
        controller.destroy();
    }

    @Override
    public void onStatusChanged(String status, Boolean isRunning) {
        statuses.add(isRunning);
    }

    @Override
    public void onLogReceived(String logString) {
    }
}
