// Stand-in for the TUN device's socket protection under Robolectric: protect(DatagramSocket) succeeds, as Robolectric's protect(Socket) does.
package tun;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

@Implements(VpnService.class)
public class ShadowVpnServiceSockets extends ShadowVpnService {

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
