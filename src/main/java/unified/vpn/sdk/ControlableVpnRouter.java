/*
 * Wraps a VpnRouter behind a switch: when disabled, bypass returns false without calling the
 * delegate.
 */
package unified.vpn.sdk;

public record ControlableVpnRouter(boolean enabled, VpnRouter vpnRouter, String name) implements VpnRouter {
  public boolean bypassSocket(int socket) { return enabled && vpnRouter.bypassSocket(socket); }
}
