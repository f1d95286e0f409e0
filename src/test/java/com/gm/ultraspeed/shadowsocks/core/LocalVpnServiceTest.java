package com.gm.ultraspeed.shadowsocks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.internal.net.VpnConfig;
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
        ShadowVpnService.setPrepareResult(null);
        LocalVpnService.ProxyUrl = ProxyServer.proxyUrl();
    }

    @After
    public void tearDown() throws Exception {
        if (run != null) {
            run.stop();
        }
    }

    @Test(timeout = 30000)
    public void startEstablishesTheInterfaceAndClearingIsRunningStopsIt() throws Exception {
        run = new VpnRun();
        SocketChannel device = ShadowVpnServiceBuilder.otherEnd(5000);
        run.await(true);
        assertTrue(LocalVpnService.IsRunning);
        assertSame(run.controller.get(), LocalVpnService.Instance);
        assertTrue(System.currentTimeMillis() - LocalVpnService.startTimeMilles < 10000);
        VpnConfig config = ShadowVpnServiceBuilder.config();
        assertEquals(ProxyConfig.parse(LocalVpnService.ProxyUrl).host, config.session);
        assertEquals(1, config.addresses.size());
        assertEquals("0.0.0.0/0", config.routes.get(0).getDestination().toString());
        assertEquals(1, config.dnsServers.size());

        LocalVpnService.IsRunning = false;
        run.await(true, false);
        assertEquals("interface closed", -1, device.read(ByteBuffer.allocate(1)));
    }

    @Test(timeout = 60000)
    public void disconnectRevokeAndInterfaceErrorEachStopItOnce() throws Exception {
        for (int cause = 0; cause < 3; cause++) {
            run = new VpnRun();
            SocketChannel device = ShadowVpnServiceBuilder.otherEnd(5000);
            run.await(true);
            if (cause == 0) {
                run.controller.get().disconnectVPN();
            } else if (cause == 1) {
                run.controller.get().onRevoke();
            } else {
                device.close();
            }
            run.await(true, false);
            assertFalse(LocalVpnService.IsRunning);
            if (device.isOpen()) {
                assertEquals("interface closed", -1, device.read(ByteBuffer.allocate(1)));
            }
            run.stop();
        }
        run = null;
    }

    @Test(timeout = 30000)
    public void withoutConsentNoInterfaceAndTheListenersHearTheStop() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent());
        run = new VpnRun();
        run.await(false);
        assertFalse(LocalVpnService.IsRunning);
        assertNull(ShadowVpnServiceBuilder.otherEnd(0));
    }
}
