/*
 * Runs LocalVpnService against the started proxy and against a local UDP socket that stands in for
 * the upstream DNS server; the socket's address goes into DNS_SERVER_PREF before the service
 * starts. setUp waits until the listeners hear true. It then takes the device end of the
 * interface, and uses the interface's first configured address as the client. The test writes raw
 * IPv4 packets from that client and reads back what the service writes to the interface.
 */
package com.gm.ultraspeed.shadowsocks.core;

import static com.gm.ultraspeed.shadowsocks.TunTraffic.assertChecksums;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.gm.ultraspeed.shadowsocks.ProxyServer;
import com.gm.ultraspeed.shadowsocks.TunTraffic;
import com.gm.ultraspeed.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import tun.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    /**
     * Bound to an ephemeral loopback port, which goes into the DNS pref so that forwarded queries
     * arrive here.
     */
    private final DatagramSocket dnsResponder = new DatagramSocket(0, loopback);
    private VpnRun run;
    private SocketChannel device;
    private InetAddress client;

    public TunnelTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        ProxyServer.ensureStarted();
        ShadowVpnService.setPrepareResult(null);
        LocalVpnService.ProxyUrl = ProxyServer.proxyUrl();
        // Written as host:port before VpnRun starts the service.
        PrefsUtils.putPref(RuntimeEnvironment.getApplication(), LocalVpnService.DNS_SERVER_PREF,
                loopback.getHostAddress() + ":" + dnsResponder.getLocalPort());
        run = new VpnRun();
        device = ShadowVpnServiceBuilder.otherEnd(5000);
        run.await(true);
        // The packets below use this address as their source, as the device would.
        client = ShadowVpnServiceBuilder.config().addresses.get(0).getAddress();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        dnsResponder.close();
    }

    @Test(timeout = 30000)
    public void dnsQueryIsForwardedAndAnsweredWhileOtherPacketsAreDropped() throws Exception {
        // The DNS address the service put in the interface config; queries to it on port 53 are
        // the ones expected to be forwarded.
        InetAddress dnsServer = InetAddress.getByName(ShadowVpnServiceBuilder.config().dnsServers.get(0));
        byte[] query = {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 4, 't', 'e', 's', 't', 0, 0, 1, 0, 1};
        // The answer is the query plus 16 appended bytes and a few changed header bytes; the test
        // compares whole payloads, so the bytes need only come back unchanged.
        byte[] answer = Arrays.copyOf(query, query.length + 16);
        answer[2] = (byte) 0x81;
        answer[3] = (byte) 0x80;
        answer[7] = 1;
        System.arraycopy(new byte[]{(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 1, 2, 3}, 0, answer, query.length, 16);
        // A one-element array lets the thread hand the received query back; responder.join() below
        // makes it visible before the assertions.
        final byte[][] received = new byte[1][];
        Thread responder = new Thread(() -> {
            try {
                DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                dnsResponder.receive(packet);
                received[0] = Arrays.copyOf(packet.getData(), packet.getLength());
                // Replies to whatever address the query came from, that is, to the service's
                // forwarding socket.
                dnsResponder.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (Exception ignored) {
            }
        });
        responder.start();

        // Sent to port 123, not 53; the test expects no reply to it.
        TunTraffic.write(device, TunTraffic.udp(client, 40000, dnsServer, 123, query));
        // A bare TCP ACK with no flow behind it; the test expects no reply to it either.
        TunTraffic.write(device, TunTraffic.tcp(client, 40001, loopback, 80, TunTraffic.ACK, new byte[0]));
        // The only packet that should be forwarded, so the first packet read back must be its
        // answer.
        TunTraffic.write(device, TunTraffic.udp(client, 40002, dnsServer, 53, query));
        // Blocks until the service writes a packet; a reply to either earlier packet would be read
        // here and fail the asserts below.
        byte[] packet = TunTraffic.read(device);
        responder.join();

        assertArrayEquals(query, received[0]);
        assertEquals(TunTraffic.UDP, packet[9]);
        assertChecksums(packet);
        // The reply must appear to come from the DNS address on port 53 and to go back to the
        // client's port 40002.
        assertEquals(new InetSocketAddress(dnsServer, 53),
                new InetSocketAddress(TunTraffic.source(packet), TunTraffic.sourcePort(packet)));
        assertEquals(new InetSocketAddress(client, 40002),
                new InetSocketAddress(TunTraffic.destination(packet), TunTraffic.destinationPort(packet)));
        assertArrayEquals(answer, TunTraffic.payload(packet));
    }
}
