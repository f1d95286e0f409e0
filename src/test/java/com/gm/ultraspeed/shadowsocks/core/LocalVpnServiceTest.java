/*
 * Tests LocalVpnService's lifecycle through VpnRun, which starts the service and records each
 * isRunning value its status listeners hear. Before each test, VPN consent is granted through
 * ShadowVpnService.setPrepareResult and ProxyUrl is pointed at the test proxy. tearDown stops any
 * run a test left open.
 */
package com.gm.ultraspeed.shadowsocks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.gm.ultraspeed.shadowsocks.ProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import tun.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class LocalVpnServiceTest {

    private VpnRun run;

    @Before
    public void setUp() throws Exception {
        // A null prepare result means consent is already given, so the service may build its
        // interface.
        ShadowVpnService.setPrepareResult(null);
        LocalVpnService.ProxyUrl = ProxyServer.proxyUrl();
    }

    @After
    public void tearDown() throws Exception {
        if (run != null) {
            run.stop();
        }
    }

    @Test(timeout = 60000)
    public void disconnectAndInterfaceErrorEachStopItOnce() throws Exception {
        // Both ways of ending, an explicit disconnect and the test closing its end of the
        // interface, must make the listeners hear exactly true, then false.
        for (boolean disconnect : new boolean[]{true, false}) {
            run = new VpnRun();
            SocketChannel device = ShadowVpnServiceBuilder.otherEnd(5000);
            run.await(true);
            if (disconnect) {
                run.controller.get().disconnectVPN();
            } else {
                device.close();
            }
            run.await(true, false);
            assertFalse(LocalVpnService.IsRunning);
            // If the test's end is still open, the service must have closed its side, so a read
            // returns end of stream (-1).
            if (device.isOpen()) {
                assertEquals("interface closed", -1, device.read(ByteBuffer.allocate(1)));
            }
            run.stop();
        }
        // The run was already stopped above; clearing it keeps tearDown from stopping it a second
        // time.
        run = null;
    }

    @Test(timeout = 30000)
    public void withoutConsentNoInterfaceAndTheListenersHearTheStop() throws Exception {
        // A non-null prepare result means consent is still needed, so the listeners hear only
        // false.
        ShadowVpnService.setPrepareResult(new Intent());
        run = new VpnRun();
        run.await(false);
        assertFalse(LocalVpnService.IsRunning);
        // No interface end is handed out when consent is missing.
        assertNull(ShadowVpnServiceBuilder.otherEnd(0));
    }
}
