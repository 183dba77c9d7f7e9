/*
 * Builds a one-line network report: the current network type followed by each registered probe's
 * result, comma-separated, for example "WIFI, r1, r2". With no probes, only the type is returned.
 */
package unified.vpn.sdk;

import android.content.*;
import java.util.*;
import java.util.concurrent.*;

public class NetworkFullProbe {
  private final NetworkTypeSource networkTypeSource;
  /**
   * Copy-on-write, so probes can be added while probe() iterates.
   */
  private final List<NetworkProbe> probes = new CopyOnWriteArrayList<>();

  public NetworkFullProbe(Context context, VpnRouter vpnRouter, NetworkTypeSource networkTypeSource) {
    this.networkTypeSource = networkTypeSource;
  }

  public void addNetworkProbes(List<NetworkProbe> networkProbes) { probes.addAll(networkProbes); }

  public String probe() {
    StringBuilder result = new StringBuilder(networkTypeSource.getNetworkType());
    for (NetworkProbe probe : probes) {
      result.append(", ").append(probe.probe());
    }
    return result.toString();
  }
}
