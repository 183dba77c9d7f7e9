/*
 * Turns credentials into parameters for building the tun interface.
 */
package unified.vpn.sdk;

public interface VpnTunFactory {
  VpnTunParams createVpnTunParams(VpnServiceCredentials credentials);
}
