/*
 * Sends a socket descriptor to the router to exempt it from the VPN, and reads the current network
 * from the network source.
 */
package unified.vpn.sdk;

import android.net.*;

public record SocketProtector(VpnRouter vpnRouter, NetworkSource networkSource) {
  public boolean protect(int socket) { return vpnRouter.bypassSocket(socket); }
  public Network getNetwork() { return networkSource.getNetwork(); }
}
