/*
 * Wraps a VpnService.Builder and passes address additions through to it.
 */
package unified.vpn.sdk;

import android.net.*;

public record VpnTunParams(VpnService.Builder builder) {
  public VpnService.Builder getBuilder() { return builder; }
  public void addAddress(String address, int prefixLength) { builder.addAddress(address, prefixLength); }
}
