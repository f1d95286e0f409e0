/*
 * A reader thread splits what it reads from the interface into IPv4 packets and handles each one.
 * TCP packets get new addresses, ports and checksums and are written back, so the kernel hands
 * outgoing flows to TcpRelay and hands the relay's replies to the app as if from the real server.
 * The destination table is shared with TcpRelay's threads. Each UDP query to VPN_DNS goes to its
 * own thread, which forwards it and writes back a built UDP reply; writes from all threads are
 * serialized on the output stream.
 */
package com.gm.ultraspeed.shadowsocks.core;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries the interface's IPv4 packets. TCP: a new flow's destination goes into the address table
 * and its packets are rewritten to the relay (source: the destination address at the client's
 * port, destination: the interface address at the relay's port), which finds the destination
 * under that source; the relay's replies are rewritten back.
 * DNS queries to the interface's DNS server are forwarded from a protected socket and answered as
 * UDP packets. Other packets are dropped.
 */
class Tunnel extends Thread {

    private static final int TCP = 6;
    private static final int UDP = 17;
    private static final int DNS_PORT = 53;
    private static final int DNS_TIMEOUT_MS = 5000;
    private static final int MAX_FLOWS = 4096;

    private final VpnService service;
    private final InetSocketAddress dnsUpstream;
    /**
     * Access-ordered and capped at MAX_FLOWS, so adding the 4097th flow drops the one least
     * recently added or looked up; synchronized because relay threads read it and an
     * access-ordered get also reorders entries.
     */
    private final Map<InetSocketAddress, InetSocketAddress> destinations = Collections.synchronizedMap(
            new LinkedHashMap<InetSocketAddress, InetSocketAddress>(64, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<InetSocketAddress, InetSocketAddress> eldest) {
                    return size() > MAX_FLOWS;
                }
            });
    private final Set<DatagramSocket> dnsSockets = Collections.newSetFromMap(new ConcurrentHashMap<DatagramSocket, Boolean>());
    private final TcpRelay relay;
    private final FileChannel in;
    private final FileOutputStream out;
    private final int address = toInt(LocalVpnService.VPN_ADDRESS);
    private final int dns = toInt(LocalVpnService.VPN_DNS);
    private volatile boolean closed;

    Tunnel(VpnService service, ParcelFileDescriptor tun, ProxyConfig proxy, InetSocketAddress dnsUpstream) throws IOException {
        super("Tunnel");
        setDaemon(true);
        this.service = service;
        this.dnsUpstream = dnsUpstream;
        relay = new TcpRelay(service, proxy, destinations);
        in = new FileInputStream(tun.getFileDescriptor()).getChannel();
        out = new FileOutputStream(tun.getFileDescriptor());
    }

    @Override
    public void run() {
        relay.start();
        // 64 KiB holds the largest IPv4 packet, 65535 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(65536);
        try {
            // A TUN device gives one packet a read; the total length also splits a stream.
            while (!closed && in.read(buffer) >= 0) {
                buffer.flip();
                while (buffer.remaining() >= 20) {
                    int start = buffer.position();
                    // Bytes 2 and 3 of an IPv4 header give the total length; any other version
                    // yields 0, which drops the rest of the buffer.
                    int length = (buffer.get(start) >> 4 & 15) == 4 ? buffer.getShort(start + 2) & 0xffff : 0;
                    if (length < 20) {
                        buffer.position(buffer.limit());
                    } else if (buffer.remaining() >= length) {
                        byte[] packet = new byte[length];
                        buffer.get(packet);
                        handle(packet);
                        continue;
                    }
                    break;
                }
                buffer.compact();
            }
        } catch (IOException ignored) {
            // closed, or the interface failed
        }
    }

    private void handle(byte[] p) throws IOException {
        int ihl = (p[0] & 15) * 4;
        int protocol = p[9] & 0xff;
        // Only packets from the interface address with a full transport header (20 bytes for TCP,
        // 8 otherwise) after the IP header go on.
        if (ihl < 20 || p.length < ihl + (protocol == TCP ? 20 : 8) || getInt(p, 12) != address) {
            return;
        }
        int dst = getInt(p, 16);
        int srcPort = getShort(p, ihl);
        int dstPort = getShort(p, ihl + 2);
        if (protocol == TCP) {
            InetAddress dstAddress = toAddress(dst);
            // A packet from the relay's port is a reply: with the app at port C and the server at
            // D:P, the relay sends interface:relay port to D:C, and the stored destination turns
            // this into D:P to interface:C.
            if (srcPort == relay.port()) {
                InetSocketAddress destination = destinations.get(new InetSocketAddress(dstAddress, dstPort));
                if (destination == null) {
                    return;
                }
                putShort(p, ihl, destination.getPort());
            } else {
                InetSocketAddress flow = new InetSocketAddress(dstAddress, srcPort);
                // SYN set and ACK clear marks a new connection, whose real destination is stored;
                // any other segment of a flow missing from the table is dropped.
                if ((p[ihl + 13] & 0x12) == 0x02) {
                    destinations.put(flow, new InetSocketAddress(dstAddress, dstPort));
                } else if (destinations.get(flow) == null) {
                    return;
                }
                // The outgoing packet becomes D:C to interface:relay port, so the relay accepts a
                // peer whose address and port form the table key.
                putShort(p, ihl + 2, relay.port());
            }
            putInt(p, 12, dst);
            putInt(p, 16, address);
            updateChecksums(p, ihl);
            write(p);
        } else if (protocol == UDP && dst == dns && dstPort == DNS_PORT && dnsUpstream != null) {
            // Only the payload past the 8-byte UDP header is forwarded, under the client's source
            // port.
            forwardDns(Arrays.copyOfRange(p, ihl + 8, p.length), srcPort);
        }
    }

    private void forwardDns(final byte[] query, final int clientPort) {
        new Thread("Dns-" + clientPort) {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    // Registered before the closed check, so close() either runs first and is seen
                    // here or finds this socket to close.
                    dnsSockets.add(socket);
                    if (closed || !service.protect(socket)) {
                        return;
                    }
                    socket.setSoTimeout(DNS_TIMEOUT_MS);
                    socket.send(new DatagramPacket(query, query.length, dnsUpstream));
                    DatagramPacket reply = new DatagramPacket(new byte[65507], 65507);
                    socket.receive(reply);
                    // The answer comes from VPN_DNS port 53 to the client's own port, so the
                    // client's resolver matches it to its query.
                    write(udpPacket(dns, DNS_PORT, address, clientPort, reply.getData(), reply.getLength()));
                } catch (IOException ignored) {
                    // no answer: the client asks again
                } finally {
                    if (socket != null) {
                        socket.close();
                        dnsSockets.remove(socket);
                    }
                }
            }
        }.start();
    }

    private void write(byte[] packet) throws IOException {
        // The reader and DNS threads both write here; the lock keeps each packet a single whole
        // write.
        synchronized (out) {
            out.write(packet);
        }
    }

    void close() {
        closed = true;
        LocalVpnService.closeQuietly(in);
        LocalVpnService.closeQuietly(out);
        relay.close();
        for (DatagramSocket socket : dnsSockets) {
            socket.close();
        }
    }

    static byte[] udpPacket(int src, int srcPort, int dst, int dstPort, byte[] data, int length) {
        byte[] p = new byte[28 + length];
        // 0x45 is version 4 with a 20-byte header; 0x40 in byte 6 sets Don't Fragment and byte 8
        // is a TTL of 64. A 100-byte reply gives a 128-byte packet with UDP length 108.
        p[0] = 0x45;
        putShort(p, 2, p.length);
        p[6] = 0x40;
        p[8] = 64;
        p[9] = UDP;
        putInt(p, 12, src);
        putInt(p, 16, dst);
        putShort(p, 20, srcPort);
        putShort(p, 22, dstPort);
        putShort(p, 24, 8 + length);
        System.arraycopy(data, 0, p, 28, length);
        updateChecksums(p, 20);
        return p;
    }

    /** Recomputes the IPv4 header checksum and the TCP or UDP checksum (with its pseudo-header). */
    static void updateChecksums(byte[] p, int ihl) {
        putShort(p, 10, 0);
        putShort(p, 10, fold(sum(0, p, 0, ihl)));
        int protocol = p[9] & 0xff;
        int at = ihl + (protocol == TCP ? 16 : 6);
        putShort(p, at, 0);
        // The pseudo-header sum starts at the protocol number plus the transport length and adds
        // the source and destination addresses, bytes 12 to 19.
        int checksum = fold(sum(protocol + p.length - ihl, p, 12, 8) + sum(0, p, ihl, p.length - ihl));
        // A computed UDP checksum of 0 is sent as 0xffff, since 0 in that field means no checksum.
        putShort(p, at, protocol == UDP && checksum == 0 ? 0xffff : checksum);
    }

    private static long sum(long sum, byte[] b, int off, int len) {
        for (int i = 0; i < len; i += 2) {
            // Sums big-endian 16-bit words; an odd last byte is padded with a zero low byte.
            sum += (b[off + i] & 0xff) << 8 | (i + 1 < len ? b[off + i + 1] & 0xff : 0);
        }
        return sum;
    }

    private static int fold(long sum) {
        // Carries are added back into the low 16 bits before the complement: 0x1fffe folds to
        // 0xffff and yields 0.
        while (sum >> 16 != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return (int) ~sum & 0xffff;
    }

    static int getShort(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | b[at + 1] & 0xff;
    }

    static int getInt(byte[] b, int at) {
        return getShort(b, at) << 16 | getShort(b, at + 2);
    }

    static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 8);
        b[at + 1] = (byte) value;
    }

    static void putInt(byte[] b, int at, int value) {
        putShort(b, at, value >>> 16);
        putShort(b, at + 2, value);
    }

    static int toInt(String address) {
        try {
            // The literal addresses it is given are parsed without a lookup and returned as a
            // big-endian int.
            return ByteBuffer.wrap(InetAddress.getByName(address).getAddress()).getInt();
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static InetAddress toAddress(int address) throws UnknownHostException {
        return InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(address).array());
    }
}
