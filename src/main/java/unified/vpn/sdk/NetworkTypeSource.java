/*
 * Supplies the current network type name as text.
 */
package unified.vpn.sdk;

public interface NetworkTypeSource {
  String getNetworkType();
}
