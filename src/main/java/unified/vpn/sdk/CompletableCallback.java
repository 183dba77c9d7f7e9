/*
 * One-shot result of an asynchronous VPN operation: complete on success, error carrying the
 * failure.
 */
package unified.vpn.sdk;

public interface CompletableCallback {
  void complete();
  void error(VpnException e);
}
