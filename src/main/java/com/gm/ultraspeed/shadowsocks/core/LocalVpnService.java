/*
 * Runs the VPN: onStartCommand starts one worker thread whose run() parses ProxyUrl, establishes
 * an interface that routes all IPv4 traffic, and hands its descriptor to a Tunnel. The worker then
 * polls every 100 ms until IsRunning is cleared, a stop is requested through disconnectVPN,
 * onRevoke or onDestroy, or the Tunnel thread ends. On any of these, or on an error, it closes
 * everything and stops the service. Listeners receive status and log lines on the main thread.
 */
package com.gm.ultraspeed.shadowsocks.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.gm.ultraspeed.util.PrefsUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The VPN service: establishes the interface and carries its traffic through the shadowsocks
 * proxy that ProxyUrl names (ss://method:password@host:port) until IsRunning is cleared,
 * disconnectVPN() is called, the system revokes it or the interface fails.
 */
public class LocalVpnService extends VpnService implements Runnable {

    private static final String TAG = "LocalVpnService";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this service, so one
     * instance's teardown does not unset another.
     */
    public static LocalVpnService Instance;
    public static String ProxyUrl;
    public static volatile boolean IsRunning = false;
    public static volatile boolean ActiveCloseProtect = false;
    public static volatile long startTimeMilles;

    public interface onStatusChangedListener {
        void onStatusChanged(String status, Boolean isRunning);

        void onLogReceived(String logString);
    }

    /**
     * Used as a concurrent set whose values are ignored, so listeners can be added or removed
     * while the main thread iterates over them.
     */
    private static final ConcurrentHashMap<onStatusChangedListener, Object> listeners = new ConcurrentHashMap<>();

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        listeners.put(listener, Boolean.TRUE);
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        listeners.remove(listener);
    }

    /** The interface's own address, and the DNS server that it names (answered by the tunnel). */
    static final String VPN_ADDRESS = "10.8.0.2";
    static final String VPN_DNS = "10.8.0.1";
    /** The setting that names the DNS server to forward queries to ("host" or "host:port"). */
    static final String DNS_SERVER_PREF = "dns_server";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each stop path only sets this flag; the worker loop sees it within about 100 ms and leaves
     * teardown to run()'s finally block.
     */
    private volatile boolean stopRequested;
    private Thread worker;

    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // A worker is started only when none is alive, so repeated start commands never open a
        // second interface, and the stop flag left by an earlier stop is reset.
        if (worker == null || !worker.isAlive()) {
            stopRequested = false;
            worker = new Thread(this, "LocalVpnService");
            worker.start();
        }
        return START_NOT_STICKY;
    }

    public void disconnectVPN() {
        stopRequested = true;
    }

    @Override
    public void onRevoke() {
        stopRequested = true;
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        stopRequested = true;
        if (Instance == this) {
            Instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        ParcelFileDescriptor tun = null;
        Tunnel tunnel = null;
        try {
            ProxyConfig proxy = ProxyConfig.parse(ProxyUrl);
            writeLog("connecting to " + proxy.host + ":" + proxy.port);
            InetSocketAddress dnsUpstream = dnsUpstream();
            tun = new Builder()
                    .setSession(proxy.host)
                    .addAddress(InetAddress.getByName(VPN_ADDRESS), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .addDnsServer(InetAddress.getByName(VPN_DNS))
                    .establish();
            // establish() returns null when the service is not prepared or lacks permission;
            // throwing here sends this case through the same catch and finally as any other
            // failure.
            if (tun == null) {
                throw new IllegalStateException("the interface could not be established");
            }
            tunnel = new Tunnel(this, tun, proxy, dnsUpstream);
            tunnel.start();
            startTimeMilles = System.currentTimeMillis();
            IsRunning = true;
            postStatus("connected", true);
            while (IsRunning && !stopRequested && tunnel.isAlive()) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            Log.e(TAG, "VPN stopped", e);
            writeLog("error: " + e);
        } finally {
            if (tunnel != null) {
                tunnel.close();
            }
            // The descriptor is closed after Tunnel has closed its streams over it; closeQuietly
            // also skips the null left when establish() was never reached.
            closeQuietly(tun);
            IsRunning = false;
            postStatus("disconnected", false);
            stopSelf();
        }
    }

    /** The DNS server that the setting names, else the first one of the networks in use. */
    private InetSocketAddress dnsUpstream() {
        String setting = PrefsUtils.getPref(this, DNS_SERVER_PREF);
        if (!setting.isEmpty()) {
            int colon = setting.lastIndexOf(':');
            return colon < 0 ? new InetSocketAddress(setting, 53)
                    : new InetSocketAddress(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));
        }
        // Without a setting, the first DNS server of the first network that lists one is used; a
        // null result makes Tunnel drop DNS queries.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : manager.getAllNetworks()) {
            LinkProperties properties = manager.getLinkProperties(network);
            if (properties != null) {
                for (InetAddress server : properties.getDnsServers()) {
                    return new InetSocketAddress(server, 53);
                }
            }
        }
        return null;
    }

    void writeLog(final String text) {
        // Posting to the main looper runs every listener on the main thread, whichever thread
        // logged.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onStatusChangedListener listener : listeners.keySet()) {
                    listener.onLogReceived(text);
                }
            }
        });
    }

    private void postStatus(final String status, final boolean isRunning) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onStatusChangedListener listener : listeners.keySet()) {
                    listener.onStatusChanged(status, isRunning);
                }
            }
        });
    }

    static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }
}
