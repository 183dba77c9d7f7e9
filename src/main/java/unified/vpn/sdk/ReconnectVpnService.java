/*
 * Entry point ReconnectService uses to start the VPN; AFVpnService implements it.
 */
package unified.vpn.sdk;

public interface ReconnectVpnService {
  void startVpn(VpnStartArguments startArguments, String reason, CompletableCallback callback);
}
