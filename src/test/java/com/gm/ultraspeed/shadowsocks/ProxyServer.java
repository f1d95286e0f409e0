package com.gm.ultraspeed.shadowsocks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Debian's ss-server (aes-256-cfb) for tests and the launcher, started once per JVM with the proxy
 * settings that the backend stand-in hands out (stubs/backend/backend.properties); a shutdown hook
 * stops it. Its output goes to target/ss-server.log.
 */
public class ProxyServer {

    public static final String SETTINGS = "stubs/backend/backend.properties";
    public static final String METHOD = "aes-256-cfb";

    /**
     * Shared by all callers. It is null until the first start, and it is replaced when the earlier
     * process is no longer alive.
     */
    private static Process process;

    public static synchronized void ensureStarted() throws IOException, InterruptedException {
        if (process != null && process.isAlive()) {
            return;
        }
        Properties settings = settings();
        String host = settings.getProperty("proxy.hostname");
        int port = Integer.parseInt(settings.getProperty("proxy.port"));
        // target must exist before the output is redirected into target/ss-server.log.
        new File("target").mkdirs();
        final Process started = new ProcessBuilder("ss-server", "-s", host, "-p", String.valueOf(port),
                "-k", settings.getProperty("proxy.password"), "-m", METHOD)
                .redirectErrorStream(true).redirectOutput(new File("target", "ss-server.log")).start();
        // The hook destroys this process at JVM exit; each fresh start adds its own hook.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                started.destroy();
            }
        });
        process = started;
        // Probes every 50 ms for up to 10 s; the first connect that succeeds means the server is
        // listening.
        for (long deadline = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress(host, port), 500);
                return;
            } catch (IOException e) {
                // Gives up at once if the process has exited, rather than waiting out the
                // deadline.
                if (!started.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IOException("ss-server did not start, see target/ss-server.log", e);
                }
            }
        }
    }

    /** The ProxyUrl that MainActivity builds for the server in the settings. */
    public static String proxyUrl() throws IOException {
        Properties settings = settings();
        return "ss://" + METHOD + ":" + settings.getProperty("proxy.password") + "@"
                + settings.getProperty("proxy.hostname") + ":" + settings.getProperty("proxy.port");
    }

    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        // The relative path is resolved against the JVM's working directory.
        try (InputStream in = new FileInputStream(SETTINGS)) {
            settings.load(in);
        }
        return settings;
    }
}
