/*
 * Exempts a socket descriptor from the VPN and reports whether that succeeded.
 */
package unified.vpn.sdk;

public interface VpnRouter {
  boolean bypassSocket(int socket);
}
