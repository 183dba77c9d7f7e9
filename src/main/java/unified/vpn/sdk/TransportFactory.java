/*
 * Builds a transport from the socket protector, the two routers, the network type source, the tun
 * factory, and the error collector it reports to.
 */
package unified.vpn.sdk;

import android.content.*;

public interface TransportFactory {
  VpnTransport create(Context context, SocketProtector socketProtector, VpnRouter transportVpnRouter,
      VpnRouter probeVpnRouter, NetworkTypeSource networkTypeSource, VpnTunFactory vpnTunFactory,
      TransportErrorCollector transportErrorCollector);
}
