// Stand-in for the TUN device under Robolectric: VpnService.Builder.establish() gives one end of a socket pair, whose other end tests and the launcher take from otherEnd().
package tun;

import android.net.LinkAddress;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The interface is a Unix stream socket pair: the service reads and writes IP packets on its end
 * (each packet whole, so the IPv4 total length splits the stream), the other end sees them. Like
 * the platform, establish() gives null while the app is not prepared (consent not given).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    private static final List<SocketChannel> appEnds = new ArrayList<>();
    private static SocketChannel otherEnd;
    private static VpnConfig config;

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        VpnService service = ReflectionHelpers.getField(realBuilder, "this$0");
        if (VpnService.prepare(service) != null) {
            return null;
        }
        VpnConfig established = ReflectionHelpers.getField(realBuilder, "mConfig");
        established.addresses = new ArrayList<LinkAddress>(ReflectionHelpers.<List<LinkAddress>>getField(realBuilder, "mAddresses"));
        established.routes = new ArrayList<RouteInfo>(ReflectionHelpers.<List<RouteInfo>>getField(realBuilder, "mRoutes"));

        Path dir = Files.createTempDirectory("tun");
        UnixDomainSocketAddress address = UnixDomainSocketAddress.of(dir.resolve("socket"));
        SocketChannel appEnd;
        SocketChannel peer;
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(address);
            peer = SocketChannel.open(address);
            appEnd = server.accept();
        } finally {
            Files.deleteIfExists(address.getPath());
            Files.deleteIfExists(dir);
        }
        synchronized (ShadowVpnServiceBuilder.class) {
            // The app's end is owned by the ParcelFileDescriptor from here on; the channel is kept
            // so that nothing else ever closes its descriptor.
            appEnds.add(appEnd);
            otherEnd = peer;
            config = established;
            ShadowVpnServiceBuilder.class.notifyAll();
        }
        return new ParcelFileDescriptor(descriptorOf(appEnd));
    }

    /** The other end of the latest interface, waiting up to timeoutMs for one; null if none. */
    public static synchronized SocketChannel otherEnd(long timeoutMs) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (otherEnd == null && System.nanoTime() < deadline) {
            ShadowVpnServiceBuilder.class.wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())));
        }
        return otherEnd;
    }

    /** What the latest establish() was given: session, addresses, routes, DNS servers. */
    public static synchronized VpnConfig config() {
        return config;
    }

    /** Forgets the latest interface (its other end is closed), so that the next one can be awaited. */
    public static synchronized void reset() {
        try {
            if (otherEnd != null) {
                otherEnd.close();
            }
        } catch (IOException ignored) {
        }
        otherEnd = null;
        config = null;
    }

    private static FileDescriptor descriptorOf(SocketChannel channel) throws IOException {
        try {
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            Field fd = channel.getClass().getDeclaredField("fd");
            return (FileDescriptor) unsafe.getObject(channel, unsafe.objectFieldOffset(fd));
        } catch (ReflectiveOperationException e) {
            throw new IOException("no descriptor for the interface", e);
        }
    }
}
