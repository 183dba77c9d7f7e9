/*
 * Creates a NetworkFullProbe from the given context, router and network type source.
 */
package unified.vpn.sdk;

import android.content.*;

public class NetworkProbeFactory {
  public NetworkFullProbe createNetworkFullProbe(Context context, VpnRouter vpnRouter, NetworkTypeSource networkTypeSource) {
    return new NetworkFullProbe(context, vpnRouter, networkTypeSource);
  }
}
