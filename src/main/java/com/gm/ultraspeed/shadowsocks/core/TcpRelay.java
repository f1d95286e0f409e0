/*
 * Listens on an ephemeral local port and serves each accepted connection on its own thread. Each
 * connection's real destination is looked up in the table Tunnel fills, a protected socket
 * connects to the proxy, and bytes are pumped both ways through a ShadowsocksStream. Every open
 * socket is tracked so that close() can shut the listener and all live connections together.
 */
package com.gm.ultraspeed.shadowsocks.core;

import android.net.VpnService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local relay that the tunnel redirects TCP flows to: it takes each flow's real destination
 * from the address table (under the flow's source as the relay sees it) and carries the flow
 * through the proxy.
 */
class TcpRelay extends Thread {

    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final VpnService service;
    private final ProxyConfig proxy;
    private final Map<InetSocketAddress, InetSocketAddress> destinations;
    private final ServerSocket server;
    private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());

    TcpRelay(VpnService service, ProxyConfig proxy, Map<InetSocketAddress, InetSocketAddress> destinations) throws IOException {
        super("TcpRelay");
        setDaemon(true);
        this.service = service;
        this.proxy = proxy;
        this.destinations = destinations;
        // Port 0 picks a free port; Tunnel reads it through port() to redirect flows here and to
        // recognise the relay's replies.
        this.server = new ServerSocket(0);
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                sockets.add(client);
                new Thread("TcpRelay-" + client.getPort()) {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }.start();
            } catch (IOException e) {
                // accept() fails once close() has closed the listener, which ends this loop.
                return;
            }
        }
    }

    private void serve(final Socket client) {
        final Socket remote = new Socket();
        sockets.add(remote);
        try {
            // After Tunnel's rewrite, the peer appears as the original destination address at the
            // app's source port, the same key under which Tunnel stored the real destination.
            InetSocketAddress target = destinations.get(new InetSocketAddress(client.getInetAddress(), client.getPort()));
            // protect() makes this socket bypass the VPN, so its traffic to the proxy does not
            // route back into the interface; with no destination or no protection the flow is just
            // closed.
            if (target == null || !service.protect(remote)) {
                return;
            }
            remote.connect(new InetSocketAddress(proxy.host, proxy.port), CONNECT_TIMEOUT_MS);
            final ShadowsocksStream stream = new ShadowsocksStream(remote, proxy, target);
            final InputStream clientIn = client.getInputStream();
            Thread upstream = new Thread("TcpRelay-up-" + client.getPort()) {
                @Override
                public void run() {
                    pipe(clientIn, stream.out, remote, client);
                }
            };
            upstream.start();
            // Downstream runs on this thread and upstream on its own; join waits for both before
            // the finally block closes the sockets.
            pipe(stream.in, client.getOutputStream(), client, remote);
            upstream.join();
        } catch (Exception ignored) {
        } finally {
            close(client);
            close(remote);
        }
    }

    /** Copies one way until the end of the input, then ends the output; an error ends both. */
    private void pipe(InputStream in, OutputStream out, Socket to, Socket from) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            // End of input half-closes the receiving socket, so its peer sees end of stream while
            // the other direction keeps flowing.
            to.shutdownOutput();
        } catch (IOException e) {
            close(from);
            close(to);
        }
    }

    private void close(Socket socket) {
        LocalVpnService.closeQuietly(socket);
        sockets.remove(socket);
    }

    void close() {
        LocalVpnService.closeQuietly(server);
        for (Socket socket : sockets) {
            close(socket);
        }
    }
}
