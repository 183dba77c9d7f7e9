/*
 * Declares one check: whether the VPN permission is currently held.
 */
package unified.vpn.sdk;

public interface ServicePermissions {
  boolean hasVpnPermissions();
}
