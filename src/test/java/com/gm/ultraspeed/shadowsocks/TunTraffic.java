package com.gm.ultraspeed.shadowsocks;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The device's side of the TUN stand-in (tun.ShadowVpnServiceBuilder.otherEnd): whole IPv4
 * packets written and read, their checksums checked, and one TCP request carried the way the
 * device's own TCP stack would carry it through the tunnel's address rewrite to the relay.
 */
public class TunTraffic {

    public static final int TCP = 6;
    public static final int UDP = 17;
    public static final int SYN = 0x02;
    public static final int ACK = 0x10;
    public static final int PSH_ACK = 0x18;

    public static byte[] tcp(InetAddress src, int srcPort, InetAddress dst, int dstPort, int flags, byte[] data) {
        ByteBuffer segment = ByteBuffer.allocate(20 + data.length);
        segment.putShort((short) srcPort).putShort((short) dstPort).putInt(1).putInt(flags == SYN ? 0 : 1)
                .put((byte) 0x50).put((byte) flags).putShort((short) 0xffff).putInt(0).put(data);
        return ip(src, dst, TCP, segment.array(), 16);
    }

    public static byte[] udp(InetAddress src, int srcPort, InetAddress dst, int dstPort, byte[] data) {
        ByteBuffer datagram = ByteBuffer.allocate(8 + data.length);
        datagram.putShort((short) srcPort).putShort((short) dstPort).putShort((short) (8 + data.length)).putShort((short) 0).put(data);
        return ip(src, dst, UDP, datagram.array(), 6);
    }

    private static byte[] ip(InetAddress src, InetAddress dst, int protocol, byte[] segment, int checksumAt) {
        ByteBuffer p = ByteBuffer.allocate(20 + segment.length);
        p.put((byte) 0x45).put((byte) 0).putShort((short) (20 + segment.length)).putInt(0)
                .put((byte) 64).put((byte) protocol).putShort((short) 0).put(src.getAddress()).put(dst.getAddress()).put(segment);
        byte[] b = p.array();
        ByteBuffer.wrap(b).putShort(10, (short) ~sum(b, 0, 20, 0));
        ByteBuffer.wrap(b).putShort(20 + checksumAt, (short) ~sum(b, 20, segment.length, pseudoHeader(b)));
        return b;
    }

    /** Asserts that the IPv4 header checksum and the TCP/UDP checksum of a packet hold. */
    public static void assertChecksums(byte[] p) {
        int ihl = (p[0] & 15) * 4;
        assertEquals("IPv4 header checksum", 0xffff, sum(p, 0, ihl, 0));
        assertEquals("TCP/UDP checksum", 0xffff, sum(p, ihl, p.length - ihl, pseudoHeader(p)));
    }

    private static int pseudoHeader(byte[] p) {
        int ihl = (p[0] & 15) * 4;
        return sum(p, 12, 8, (p[9] & 0xff) + p.length - ihl);
    }

    /** The one's complement sum of 16-bit words, folded to 16 bits. */
    private static int sum(byte[] b, int off, int len, int initial) {
        long sum = initial;
        for (int i = 0; i < len; i += 2) {
            sum += (b[off + i] & 0xff) << 8 | (i + 1 < len ? b[off + i + 1] & 0xff : 0);
        }
        while (sum > 0xffff) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return (int) sum;
    }

    public static InetAddress source(byte[] p) throws IOException {
        return InetAddress.getByAddress(Arrays.copyOfRange(p, 12, 16));
    }

    public static InetAddress destination(byte[] p) throws IOException {
        return InetAddress.getByAddress(Arrays.copyOfRange(p, 16, 20));
    }

    public static int sourcePort(byte[] p) {
        return ByteBuffer.wrap(p).getShort((p[0] & 15) * 4) & 0xffff;
    }

    public static int destinationPort(byte[] p) {
        return ByteBuffer.wrap(p).getShort((p[0] & 15) * 4 + 2) & 0xffff;
    }

    public static byte[] payload(byte[] p) {
        int ihl = (p[0] & 15) * 4;
        return Arrays.copyOfRange(p, ihl + (p[9] == TCP ? (p[ihl + 12] >> 4 & 15) * 4 : 8), p.length);
    }

    public static void write(SocketChannel device, byte[] packet) throws IOException {
        device.write(ByteBuffer.wrap(packet));
    }

    /** The next packet that the service writes to the interface. */
    public static byte[] read(SocketChannel device) throws IOException {
        DataInputStream in = new DataInputStream(Channels.newInputStream(device));
        byte[] header = new byte[4];
        in.readFully(header);
        byte[] packet = Arrays.copyOf(header, ByteBuffer.wrap(header).getShort(2) & 0xffff);
        in.readFully(packet, 4, packet.length - 4);
        return packet;
    }

    /**
     * Sends a request from the interface's address to destination as the device would: the SYN and
     * the data go in as packets; the rewritten SYN names the relay, which the device reaches on
     * loopback from the flow's own port; the relay's reply goes in as packets from the relay, and
     * comes back rewritten as from destination. Checks the addresses and checksums on the way.
     */
    public static byte[] request(SocketChannel device, InetAddress client, InetSocketAddress destination, byte[] request)
            throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, loopback)) {
            port = free.getLocalPort();
        }
        write(device, tcp(client, port, destination.getAddress(), destination.getPort(), SYN, new byte[0]));
        byte[] syn = read(device);
        assertChecksums(syn);
        assertEquals(destination.getAddress(), source(syn));
        assertEquals(client, destination(syn));
        assertEquals(port, sourcePort(syn));
        int relayPort = destinationPort(syn);

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (Socket toRelay = new Socket()) {
            toRelay.setSoTimeout(10000);
            toRelay.bind(new InetSocketAddress(loopback, port));
            toRelay.connect(new InetSocketAddress(loopback, relayPort));
            write(device, tcp(client, port, destination.getAddress(), destination.getPort(), PSH_ACK, request));
            byte[] data = read(device);
            assertChecksums(data);
            assertEquals(relayPort, destinationPort(data));
            toRelay.getOutputStream().write(payload(data));

            InputStream fromRelay = toRelay.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = fromRelay.read(buffer)) > 0; ) {
                write(device, tcp(client, relayPort, destination.getAddress(), port, PSH_ACK, Arrays.copyOf(buffer, n)));
                byte[] back = read(device);
                assertChecksums(back);
                assertEquals(destination, new InetSocketAddress(source(back), sourcePort(back)));
                assertEquals(new InetSocketAddress(client, port), new InetSocketAddress(destination(back), destinationPort(back)));
                reply.write(payload(back));
            }
        }
        return reply.toByteArray();
    }

    /** Serves one text on a loopback HTTP server and fetches it through the tunnel; returns the reply. */
    public static String httpThroughTunnel(SocketChannel device, InetAddress client, String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        try {
            return new String(request(device, client, http.getAddress(),
                    "GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII);
        } finally {
            http.stop(0);
        }
    }
}
